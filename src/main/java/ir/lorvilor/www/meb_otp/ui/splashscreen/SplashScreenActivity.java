/*
 * Startup gate that decides where the app goes first. beginFlow installs a TLS 1.2 OkHttp client
 * as Picasso's downloader. routeAfterChecks then stops insecure devices, skips the version check
 * when offline, and otherwise asks the server for the current version. Depending on the answer it
 * forces an update, offers an optional one at most once per configured period, or goes on to login
 * or registration. Along the way it records the update URL in UserSession, the force-update state
 * in sessionStore and AppConfig.updateAvailable, all of which the settings screen later reads.
 */
package ir.lorvilor.www.meb_otp.ui.splashscreen;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import app.session.SessionPrefs;
import app.session.UserSession;

import okhttp3.OkHttpClient;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.service.network.ApiClient;
import ir.lorvilor.www.meb_otp.service.network.TlsSocketFactory;
import ir.lorvilor.www.meb_otp.service.network.model.AppVerResponse;
import ir.lorvilor.www.meb_otp.ui.BaseActivity;
import ir.lorvilor.www.meb_otp.ui.dialog.AlertDialogs.AlertDialogBuilder;
import ir.lorvilor.www.meb_otp.ui.loginscreen.LoginActivity_;
import ir.lorvilor.www.meb_otp.ui.registerscreen.RegisterActivity_;
import ir.lorvilor.www.meb_otp.ui.updateapp.UpdateAppActivity_;
import ir.lorvilor.www.meb_otp.util.AppConfig;
import ir.lorvilor.www.meb_otp.util.AppUtils;
import ir.lorvilor.www.meb_otp.util.AppVersion;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.springframework.web.client.RestClientException;

public class SplashScreenActivity extends BaseActivity {
    public final static String TAG = SplashScreenActivity.class.getSimpleName();
    ApiClient versionService;
    /**
     * Remote configuration holding update_question_not_asked_period, the number of days an
     * optional-update refusal is respected.
     */
    app.config.AppConfig remoteConfig;
    /**
     * Copied from the IS_UNAUTHORIZED launch extra and passed on to the login screen.
     */
    private boolean isUnauthorized;
    SessionPrefs sessionStore;

    /**
     * Entry point, called by SplashScreenActivity_ at the end of dependency injection.
     */
    void beginFlow() {
        prepareAndRoute();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Also the retry action of the network error dialog. The checks run in order: an insecure
     * device stops with a dialog, an offline device goes straight to login or registration with no
     * update flagged, and only a connected device asks the server.
     */
    private void routeAfterChecks() {
        if (!AppUtils.isDeviceSecure(this)) {
            showRootedDeviceDialog();
        } else if (!AppUtils.isConnected(this)) {
            goToLoginOrRegister();
            AppConfig.updateAvailable = false;
        } else {
            checkVersion();
        }
    }

    private void setupTls() {
        //*** TLS1.2 for pre-lollipop devices ***
        try {
            // Passing nulls to init uses the default key managers, trust managers and random
            // source.
            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            sc.init(null, null, null);
            // API 19 (KitKat) and older get the TlsSocketFactory wrapper; newer versions use the
            // context's factory directly.
            SSLSocketFactory factory = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ?
                    new TlsSocketFactory(sc.getSocketFactory()) : sc.getSocketFactory();

            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            // OkHttp needs a trust manager alongside a custom socket factory. getTrustManager
            // returns the platform default one, or null if it can't be obtained.
            httpClientBuilder.sslSocketFactory(factory, getTrustManager());
            OkHttpClient okHttpClient = httpClientBuilder.build();

            Picasso.Builder picassoBuilder = new Picasso.Builder(this);
            picassoBuilder.downloader(new OkHttp3Downloader(okHttpClient));
            // Picasso accepts a singleton only once per process and throws IllegalStateException
            // after that. The last catch below logs that case, and the first instance stays in
            // place.
            Picasso.setSingletonInstance(picassoBuilder.build());

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Error in setup TLS1.2 for picasso, NoSuchAlgorithmException!");
        } catch (KeyManagementException e) {
            Log.e(TAG, "Error in setup TLS1.2 for picasso, KeyManagementException!");
        } catch (Exception e) {
            Log.e(TAG, "Error in e, KeyManagementException!");
        }

    }

    /**
     * Blocking network call. SplashScreenActivity_ runs it on a background thread and posts the
     * dialog and navigation methods it calls back to the UI thread.
     */
    void checkVersion() {
        try {
            AppVerResponse info = versionService.checkAppVersion();
            // A response with no version string counts as no update, so the user goes straight to
            // login or registration.
            if (info.getVer() != null) {
                // For a forced update, the URL and the current version name go to UserSession and
                // to the persistent prefs. isForceToUpdate stays true, since goToLoginOrRegister,
                // which clears it, is not called on this path.
                if (info.getForceUpdate()) {
                    showForceUpdateDialog();
                    //save download url
                    UserSession.getInstance().setUpdateUrl(info.getUrl());
                    UserSession.getInstance().setRemembered(true);
                    sessionStore.isForceToUpdate().put(true);
                    sessionStore.updateUrl().put(info.getUrl());
                    sessionStore.catchedVersionName().put(AppVersion.getVersionName());
                } else {
                    // Versions are compared part by part as numbers, for example "3.2" > "3.1",
                    // "3.10" > "3.9" and "3.1.1" > "3.1".
                    if (AppVersion.isNewer(info.getVer(), AppVersion.getVersionName())) {
                        // Example: a configured value of "7" gives 7 × 24 × 60 × 60 × 1000 =
                        // 604,800,000 ms. With no refusal stored the fallback is 0, so any current
                        // time passes and the dialog appears. After a refusal, the dialog returns
                        // only once 7 days have elapsed; until then the user goes on to login. A
                        // value that isn't a whole number makes Long.valueOf throw
                        // NumberFormatException, which the RestClientException catch below does
                        // not take.
                        long notAskedForDays = Long.valueOf(remoteConfig.getConfig("update_question_not_asked_period"));
                        notAskedForDays = notAskedForDays * 24 * 60 * 60 * 1000;
                        if (System.currentTimeMillis() > sessionStore.lastUpdateReject().getOr(0L) + notAskedForDays)
                            showOptionalUpdateDialog();
                        else
                            goToLoginOrRegister();
                        // updateAvailable and the URL are set on both branches, so the settings
                        // screen shows its update entry and badge even after the user declines.
                        AppConfig.updateAvailable = true;
                        //save download url
                        UserSession.getInstance().setUpdateUrl(info.getUrl());
                    } else {
                        goToLoginOrRegister();
                        AppConfig.updateAvailable = false;
                    }
                }
            } else {
                goToLoginOrRegister();
                AppConfig.updateAvailable = false;
            }
        } catch (RestClientException restError) {
            try {
                // The positive button reruns the whole route, rechecking security and
                // connectivity; the negative button closes the splash screen. If showing the
                // dialog itself throws, only the original network error is printed.
                showErrorDialog(restError, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        routeAfterChecks();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SplashScreenActivity.this.finish();
                    }
                });
            } catch (Exception e) {
                restError.printStackTrace();
            }
        }
    }

    void showForceUpdateDialog() {
        try {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            // Not cancelable, so the user must choose update or close, and both choices leave this
            // screen.
            builder.setCancelable(false);
            builder.setIconRes(1);
            builder.setTitleRes(R.string.update_title);
            builder.setMessageRes(R.string.force_update_message);
            builder.setPositiveButton(R.string.update_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openUpdateAndExit();
                }
            });
            builder.setNegativeButton(R.string.force_update_close_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SplashScreenActivity.this.finish();
                }
            });
            builder.create();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void openUpdateAndExit() {
        // Unlike the settings screen, this launch passes no parent extra. finish keeps back
        // navigation from returning to the splash.
        UpdateAppActivity_.intent(this).start();
        finish();
    }

    void prepareAndRoute() {
        // TLS setup comes before routing so that images loaded afterwards go through the TLS 1.2
        // client.
        setupTls();
        routeAfterChecks();

        // Defaults to false when the launch intent has no IS_UNAUTHORIZED extra.
        isUnauthorized = getIntent().getBooleanExtra("IS_UNAUTHORIZED", false);
    }

    public X509TrustManager getTrustManager() {
        // Platform default trust manager for the TLS 1.2 HTTP client
        try {
            // A null KeyStore makes the factory use the system's default trusted certificates. The
            // first manager returned is cast to X509TrustManager, and null is returned when the
            // lookup throws.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            return (X509TrustManager) trustManagers[0];
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            Log.e(this.getClass().getSimpleName(), "not trust manager available", noSuchAlgorithmException);
        } catch (KeyStoreException keyStoreException) {
            Log.e(this.getClass().getSimpleName(), "not trust manager available", keyStoreException);
        }
        return null;
    }

    void goToLoginOrRegister() {
        // Leaving through login or registration always clears the stored force-update flag.
        sessionStore.isForceToUpdate().put(false);
        // Registered users go to login, which carries IS_UNAUTHORIZED only when it was set;
        // everyone else goes to registration. finish removes the splash screen from the back stack
        // either way.
        if (sessionStore.registered().get()) {
            Intent loginIntent = new Intent(SplashScreenActivity.this, LoginActivity_.class);
            if (isUnauthorized)
                loginIntent.putExtra("IS_UNAUTHORIZED", true);
            startActivity(loginIntent);
        } else {
            startActivity(new Intent(SplashScreenActivity.this, RegisterActivity_.class));
        }
        finish();
    }

    void showRootedDeviceDialog() {
        try {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setTitleRes(R.string.unsecured_device_title);
            builder.setMessageRes(R.string.unsecured_device_message);
            // The dialog's only button closes the splash screen.
            builder.setPositiveButton(R.string.root_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.create();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void showOptionalUpdateDialog() {
        try {
            AlertDialogBuilder builder = new AlertDialogBuilder(SplashScreenActivity.this);
            builder.setTitleRes(R.string.update_title);
            builder.setMessageRes(R.string.optional_update_message);
            builder.setPositiveButton(R.string.update_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openUpdateAndExit();
                }
            });
            builder.setNegativeButton(R.string.update_close_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The refusal time feeds the period check in checkVersion and postpones the
                    // next prompt.
                    sessionStore.lastUpdateReject().put(System.currentTimeMillis());
                    goToLoginOrRegister();
                }
            });
            builder.create();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
