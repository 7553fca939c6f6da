/*
 * Completes MainActivity by filling its services, reading the card number from the "mCardNo" extra
 * and restoring the current tab from saved state under "mCurrentTab". onCreate installs this
 * instance's notifier around init_ and the parent onCreate, then sets the main layout. That fires
 * onViewChanged, which binds the views and the settings icon and ends with setupViews. logout runs
 * in the background, while dialogs and progress run on the UI thread. The nested builder starts
 * this screen with an optional card number.
 */
package ir.lorvilor.www.meb_otp.ui.mainscreen;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import app.session.SessionPrefs;
import app.session.SessionTimerHolder;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.service.network.SingletonApiClient;
import ir.lorvilor.www.meb_otp.service.network.model.BaseResponse;
import ir.lorvilor.www.meb_otp.util.PrefsFactory;

import java.util.HashMap;

import org.springframework.web.client.RestClientException;

/**
 * Implements HasViews so the notifier can pass this activity back into onViewChanged for view
 * lookups.
 */
public final class MainActivity_ extends MainActivity
    implements HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    public MainActivity_() {
        new HashMap<>();
    }

    /**
     * Entry point for starting this screen; the builder targets MainActivity_ itself.
     */
    public static MainActivityIntentBuilder newIntentBuilder(Context context) {
        return new MainActivityIntentBuilder(context);
    }

    /**
     * Posted to the UI thread so calls from the background logout task can touch views.
     */
    protected void showProgress() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MainActivity_.super.showProgress();
            }

        }
        , 0L);
    }

    public void showErrorDialog(final RestClientException e, final android.content.DialogInterface.OnClickListener onYesClick, final android.content.DialogInterface.OnClickListener onNoClick) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MainActivity_.super.showErrorDialog(e, onYesClick, onNoClick);
            }

        }
        , 0L);
    }

    protected void hideProgress() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MainActivity_.super.hideProgress();
            }

        }
        , 0L);
    }

    /**
     * MainActivity.logout calls showErrorDialog on a background thread, and dynamic dispatch
     * brings the call here so the dialog is built on the UI thread.
     */
    protected void showErrorDialog(final BaseResponse response) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MainActivity_.super.showErrorDialog(response);
            }

        }
        , 0L);
    }

    /**
     * logout runs as a BackgroundExecutor task; any Throwable from the parent is passed to the default
     * uncaught-exception handler.
     */
    void logout() {
        // The parent logout blocks on the network, so it runs as a background task.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    MainActivity_.super.logout();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    /**
     * Same order as the login screen: injection and parent onCreate first, then setContentView,
     * which triggers onViewChanged and setupViews.
     */
    public void onCreate(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so cardNo and currentTab are already set by
        // then.
        setContentView(R.layout.activity_main);
    }

    private void init_(Bundle savedInstanceState) {
        hintProvider = new SessionPrefs(this);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        localeManager = PrefsFactory.create(this, null);
        sessionTimer = SessionTimerHolder.getInstance(this);
        authService = SingletonApiClient.getInstance(this);
        // Reading the extra before the layout is set lets setupViews see cardNo when it decides
        // whether to freeze the screen.
        readCardNoFromIntent();
        // A restored currentTab stops setupViews from selecting the cards tab by default.
        restoreCurrentTab(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // afterInject runs after all injected fields and the intent extra are in place.
        afterInject();
    }

    private void readCardNoFromIntent() {
        // getExtras returns null when the intent has no extras, and then cardNo keeps its current
        // value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // If the key is missing, cardNo is left unchanged rather than cleared.
            if (extras_.containsKey("mCardNo")) {
                cardNo = extras_.getString("mCardNo");
            }
        }
    }

    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reading the extra again keeps cardNo in step with the latest intent; views already shown
        // are not redrawn here.
        readCardNoFromIntent();
    }

    public void onViewChanged(HasViews hasViews) {
        // The casts throw ClassCastException if a view under that id has another class.
        bottomNavigation = ((BottomNavigationViewEx) hasViews.internalFindViewById(R.id.bottom_navigation_bar));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        logoImage = ((ImageView) hasViews.internalFindViewById(R.id.image_view_logo));
        freezeScreenView = hasViews.internalFindViewById(R.id.view_freeze_screen);
        notifyLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.notify));
        {
            View view = hasViews.internalFindViewById(R.id.image_view_setting);
            // The settings icon gets a listener only if the layout contains it.
            if (view!= null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {


                    public void onClick(View view) {
                        MainActivity_.this.openSettings();
                    }

                }
);
            }
        }
        // setupViews runs after every view field is assigned, because it uses bottomNavigation,
        // toolbar, freezeScreenView and notifyLayout.
        setupViews();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow runs the same path as the back key, so it pops within the
                // current tab.
                onBackPressed();
                return true;
            case R.id.menu_exit:
                // The exit item only asks for confirmation; logging out waits for the yes button.
                confirmExit();
                return true;
            default:
                // Any other item goes to the parent unchanged.
                return super.onOptionsItemSelected(item);
        }
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong T fails only where the caller uses the result.
        return ((T)(findViewById(id)));
    }

    private void restoreCurrentTab(Bundle savedInstanceState) {
        // Without saved state, currentTab stays as it is, null on a fresh start.
        if (savedInstanceState == null) {
            return;
        }
        currentTab = savedInstanceState.getString("mCurrentTab");
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the key lets restoreCurrentTab bring the same tab back after the activity is
        // recreated.
        outState.putString("mCurrentTab", currentTab);
    }

    public static class MainActivityIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<MainActivityIntentBuilder>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public MainActivityIntentBuilder(Context context) {
            super(context, MainActivity_.class);
        }

        public PostActivityStarter startForResult(int requestCode) {
            // Picks the starter in a fixed order: support fragment, then platform fragment, then
            // Activity context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if ((context instanceof Activity)) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is not used on this path.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public MainActivityIntentBuilder withCardNo(String cardNo) {
            // Stored under "mCardNo", the same key readCardNoFromIntent looks for.
            super.extra("mCardNo", cardNo);
            return this;
        }

    }

}
