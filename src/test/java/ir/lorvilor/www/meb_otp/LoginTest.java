/*
 * Tests the login paths after a registration made in setUp: splash to login, wrong passwords and
 * the reset they lead to, forced updates, a registration lost on the server, offline login,
 * fingerprint, session expiry and timeouts, and calls from another app for a card's code. setUp
 * registers customer 1001, waits for the background executor to go idle, clears the
 * started-activity queue and marks the app logged out. Each test therefore starts registered but
 * logged out. openLogin, type and started form the usual path: splash to login, enter the app
 * password, then poll for the next started intent.
 */
package ir.lorvilor.www.meb_otp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.session.SessionPrefs;
import ir.lorvilor.www.meb_otp.cryptography.OtpCrypto;
import ir.lorvilor.www.meb_otp.cryptography.cipher.AesCipher;
import ir.lorvilor.www.meb_otp.cryptography.cipher.BytesCodec;
import ir.lorvilor.www.meb_otp.ui.loginscreen.LoginActivity_;
import ir.lorvilor.www.meb_otp.ui.mainscreen.MainActivity_;
import ir.lorvilor.www.meb_otp.ui.registerscreen.RegisterActivity_;
import ir.lorvilor.www.meb_otp.ui.splashscreen.SplashScreenActivity_;
import ir.lorvilor.www.meb_otp.util.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends Host {

    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        app = RuntimeEnvironment.getApplication();
        Host.register(server);
        // The main screen reached by the registration loads its cards; let that end first.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        // Both counts must reach zero: an empty queue alone would miss a task that is already
        // running.
        Host.waitFor(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
        // Drops the main screen started by the registration, so started sees only this test's
        // activities.
        shadowOf(app).clearNextStartedActivities();
        // register leaves the app logged in; the tests start logged out instead.
        AppConfig.loggedIn = false;
    }

    @Test
    public void unlockAndLoginFromLauncher() throws Exception {
        Activity login = openLogin();

        type(login, "abc123");

        // The right app password opens MainActivity_, sets loggedIn and finishes the login screen.
        assertEquals(MainActivity_.class, Host.next().getClass());
        assertTrue(AppConfig.loggedIn);
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsErrorThenOffersResetThatWipesAllButLocale() throws Exception {
        // A locale is stored first so the test can check that the reset keeps it.
        new SessionPrefs(app).locale().put("en");
        Activity login = openLogin();
        Dialog dialog = null;
        for (int i = 1; i <= 3; i++) {
            type(login, "wrong" + i);
            // Passing the previous dialog makes awaitDialog wait for a new one, so one answer is
            // never read twice.
            dialog = awaitDialog(dialog);
            assertEquals(login.getString(R.string.error_04), message(dialog));
            button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // After three wrong tries the registration is still kept.
        assertTrue(new SessionPrefs(app).registered().get());

        type(login, "wrong4");
        dialog = awaitDialog(dialog);
        // The fourth wrong try offers a reset instead of the error.
        assertEquals(login.getString(R.string.reset_app_password_alert), message(dialog));
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();

        // Accepting the reset opens registration and clears the registered flag, uuid and
        // en_OTP_APP, but keeps the locale.
        assertEquals(RegisterActivity_.class.getName(), started().getComponent().getClassName());
        SessionPrefs prefs = new SessionPrefs(app);
        assertFalse(prefs.registered().get());
        assertEquals("", prefs.uuid().get());
        assertEquals("", prefs.en_OTP_APP().get());
        assertEquals("en", prefs.locale().get());
    }

    /** The splash keeps the version of a forced update; a later version, of any dotted form, clears it. */
    @Test
    public void updateSinceForcedUpdateClearsTheFlag() throws Exception {
        SessionPrefs prefs = new SessionPrefs(app);
        prefs.isForceToUpdate().put(true);
        prefs.catchedVersionName().put("3.1");
        Robolectric.buildActivity(LoginActivity_.class).setup();
        // With the force flag set and 3.1 stored, the login screen shows force_update_message.
        assertEquals(app.getString(R.string.force_update_message), message(awaitDialog(null)));

        prefs.catchedVersionName().put("3.0.1");
        Robolectric.buildActivity(LoginActivity_.class).setup();
        // With 3.0.1 stored instead, the next start clears the flag.
        assertFalse(prefs.isForceToUpdate().get());
    }

    @Test
    public void registrationGoneOnServerWipesFromErrorDialog() throws Exception {
        Activity login = openLogin();
        // The server forgets the registration, so the next login is answered with error_1070.
        server.reset();

        type(login, "abc123");
        Dialog dialog = awaitDialog(null);
        assertEquals(login.getString(R.string.error_1070), message(dialog));
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();

        // Accepting that error opens registration and leaves the app unregistered and logged out.
        assertEquals(RegisterActivity_.class.getName(), started().getComponent().getClassName());
        assertFalse(new SessionPrefs(app).registered().get());
        assertFalse(AppConfig.loggedIn);
    }

    @Test
    public void offlineChecksLocallyAndOpensMainNotLoggedIn() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No network, and the server is stopped as well.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.stop();
        Activity login = openLogin();

        // A wrong password still asks the server, which can not be reached.
        type(login, "wrong1");
        Dialog dialog = awaitDialog(null);
        assertEquals(login.getString(R.string.error_04), message(dialog));
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();

        type(login, "abc123");
        // The right password is accepted without the server and main opens, but AppConfig.loggedIn
        // stays false.
        assertEquals(MainActivity_.class.getName(), started().getComponent().getClassName());
        assertFalse(AppConfig.loggedIn);
    }

    @Test
    public void fingerprintFailureVibratesAndSuccessLogsIn() throws Exception {
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        // The device reports fingerprint hardware with one enrolled finger, and the preference
        // turns fingerprint login on.
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        new SessionPrefs(app).fingerPrintLogin().put(true);
        openLogin();

        fingerprints.authenticationFails();
        // A failed scan makes the device vibrate and does not log in. A later success opens main
        // and logs in.
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertFalse(AppConfig.loggedIn);
        fingerprints.authenticationSucceeds();

        assertEquals(MainActivity_.class.getName(), started().getComponent().getClassName());
        assertTrue(AppConfig.loggedIn);
    }

    @Test
    public void expiredSessionRestartsAtSplashAndLoginSaysSo() throws Exception {
        type(openLogin(), "abc123");
        Intent main = started();
        // With the server's sessions expired, rebuilding the main screen sends the app back to the
        // splash.
        server.expireSessions();
        Robolectric.buildActivity(MainActivity_.class, main).setup();

        Intent splash = started();
        assertEquals(SplashScreenActivity_.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(SplashScreenActivity_.class, splash).setup();
        Activity login = Host.next();
        assertEquals(LoginActivity_.class, login.getClass());
        // The splash leads to login, which shows the expired-session text.
        Host.waitFor(() -> Host.texts(login.findViewById(android.R.id.content))
                .contains(login.getString(R.string.error_description_expired_session)));
    }

    @Test
    public void callFromAnotherAppOpensCardPickerAndReturnsTheCode() throws Exception {
        // The caller encrypts the card number with the login's OTP key (its first 32 characters).
        String key = server.otpKey("1001").substring(0, 32);
        // AES in ECB mode with PKCS5 padding over the card number's UTF-8 bytes, then Base64.
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        String code = Base64.getEncoder().encodeToString(aes.doFinal("6037991111111111".getBytes(StandardCharsets.UTF_8)));
        Intent call = new Intent(app, LoginActivity_.class).setData(Uri.parse("otp://" + Uri.encode(code)));
        Activity login = Robolectric.buildActivity(LoginActivity_.class, call).setup().get();

        type(login, "abc123");
        Intent main = started();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        // Login decrypts the card number and passes it to main as mCardNo. Login stays open to
        // await the result.
        assertEquals("6037991111111111", main.getStringExtra("mCardNo"));
        assertFalse(login.isFinishing());

        shadowOf(login).receiveResult(main, Activity.RESULT_OK,
                new Intent().putExtra("ir.lorvilor.www.meb_otp.ui.mainscreen.card.CODE", "123456"));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("content://123456", shadowOf(login).getResultIntent().getDataString());
    }

    /** SessionTimer reads System.currentTimeMillis; instrumenting its package lets the test move that clock. */
    @Test
    @Config(instrumentedPackages = "app.session")
    public void comingBackAfterLogoutTimeoutLandsOnSplash() throws Exception {
        Properties config = new Properties();
        try (InputStream in = app.getAssets().open("config.properties")) {
            config.load(in);
        }
        // The timeout in minutes comes from config.properties in the app's assets, the same value
        // the app reads.
        long minutes = Long.parseLong(config.getProperty("log_out_timeout"));
        type(openLogin(), "abc123");
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class, started()).setup();

        main.pause();
        // Away for five seconds less than the timeout, so resuming keeps the main screen.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes).minusSeconds(5));
        main.resume();
        // A condition that always holds runs the main looper once, so anything posted by resume
        // has run before the assertion.
        Host.waitFor(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(main.get().isFinishing());

        main.pause();
        // This absence alone is five seconds longer than the timeout: main finishes and the splash
        // is started.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes).plusSeconds(5));
        main.resume();
        assertEquals(SplashScreenActivity_.class.getName(), started().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }

    /** Short absences, but log_out_timeout minutes since the online login: the session ends at the splash. */
    @Test
    @Config(instrumentedPackages = "app.session")
    public void sessionEndsLogOutTimeoutAfterLogin() throws Exception {
        type(openLogin(), "abc123");
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class, started()).setup();

        main.pause();
        // Each three-minute absence is short on its own, but the second resume comes six minutes
        // after the online login. The test expects that to reach log_out_timeout and send main to
        // the splash.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        main.resume();
        Host.waitFor(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());

        main.pause();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        main.resume();
        assertEquals(SplashScreenActivity_.class.getName(), started().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }

    /** From the launcher: the splash checks the version and opens the login screen. */
    private Activity openLogin() throws Exception {
        // The splash checks the version and starts login, which Host.next builds.
        Robolectric.buildActivity(SplashScreenActivity_.class).setup();
        Activity login = Host.next();
        assertEquals(LoginActivity_.class, login.getClass());
        return login;
    }

    private static void type(Activity login, String password) {
        ((TextView) login.findViewById(R.id.input_mobile)).setText(password);
        // The password goes in the input_mobile field, and the login button submits it.
        login.findViewById(R.id.login).performClick();
    }

    private Intent started() throws InterruptedException {
        final Intent[] intent = new Intent[1];
        // Polls the application's started-activity queue; each call consumes the intent it
        // returns.
        Host.waitFor(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return intent[0];
    }

    @Test
    public void otpKeyOfExactly32CharactersOpensTheCallersCode() throws Exception {
        OtpCrypto crypto = new OtpCrypto();
        String key = server.otpKey("1001").substring(0, 32);
        // The same encryption is done with the app's AesCipher and BytesCodec. OtpCrypto must open
        // it with a key of exactly 32 characters.
        String code = BytesCodec.encode(AesCipher.encrypt("6037991111111111".getBytes(StandardCharsets.UTF_8), key.getBytes()));
        assertEquals("6037991111111111", crypto.decryptAesWithKey(code, key));
    }
}
