/*
 * Wires the language screen at runtime: onCreate makes this class's view notifier current, injects
 * the locale manager, session timer and API client, runs the base onCreate, restores the previous
 * notifier and loads the layout. Every setContentView overload then fires the notifier, which
 * calls onViewChanged to find the two language buttons and attach their click handlers. Progress
 * and error-dialog calls are re-posted to the UI thread through the AndroidAnnotations executor
 * before they reach the base implementations. A nested intent builder starts the screen for a
 * result from a fragment, an Activity or a plain Context.
 */
package ir.lorvilor.www.meb_otp.ui.changelanguagescreen;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ir.lorvilor.www.meb_otp.R;

import java.util.HashMap;

import org.springframework.web.client.RestClientException;

public final class ChangeLanguageActivity_
    extends ChangeLanguageActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; listeners registered while it is the current scope receive
     * onViewChanged when the content view is set.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public ChangeLanguageActivity_() {
        super();
        new HashMap<>();
    }

    /**
     * Dependency injection initialization
     */
    private void injectDependencies(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has set to viewInjector
        // just before this call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        localeManager = ir.lorvilor.www.meb_otp.util.PrefsFactory.create(this, null);
        sessionTimer = app.session.SessionTimerHolder.getInstance(this);
        networkService = ir.lorvilor.www.meb_otp.service.network.SingletonApiClient.getInstance(this);
        // Called last so it sees every field above already assigned.
        afterInject();
    }

    public static ChangeLanguageIntentBuilder intentBuilder(Context context) {
        return new ChangeLanguageIntentBuilder(context);
    }

    @Override
    protected void showProgress() {
        // Posted to the UI thread with an empty id and zero delay, so the base method runs on the
        // main thread even when called from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChangeLanguageActivity_.super.showProgress();
            }
        }
        , 0);
    }

    @Override
    public void showErrorDialog(final RestClientException e, final DialogInterface.OnClickListener positive, final DialogInterface.OnClickListener negative) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChangeLanguageActivity_.super.showErrorDialog(e, positive, negative);
            }
        }
        , 0);
    }

    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChangeLanguageActivity_.super.hideProgress();
            }
        }
        , 0);
    }

    @Override
    public void onViewChanged(HasViews ___equiviewFinder) {
        // Either lookup may return null when the layout lacks that id; the checks below then skip
        // binding that button.
        View view_button_persian = (___equiviewFinder.internalFindViewById(R.id.button_persian));
        View view_button_english = (___equiviewFinder.internalFindViewById(R.id.button_english));
        if (view_button_persian!= null) {
            view_button_persian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChangeLanguageActivity_.this.selectPersian();
                }
            });
        }
        if (view_button_english!= null) {
            view_button_english.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChangeLanguageActivity_.this.selectEnglish();
                }
            });
        }
    }

    @Override
    public<T extends android.view.View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the notifier must be current before injectDependencies registers this
        // listener, and the fields are injected before the superclass onCreate runs.
        OnViewChangedNotifier previousScope = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the outer scope so later registrations elsewhere do not land on this activity's
        // notifier.
        OnViewChangedNotifier.replaceNotifier(previousScope);
        // Goes through the overridden setContentView, which fires onViewChanged and binds the
        // buttons.
        setContentView(R.layout.activity_change_language);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notified after the base call, so findViewById can already see the new views.
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    /**
     * Builds the intent for this screen; startForResult picks the launcher in order: support
     * fragment, framework fragment, Activity context, then any other Context.
     */
    public static class ChangeLanguageIntentBuilder
        extends ActivityIntentBuilder<ChangeLanguageIntentBuilder>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public ChangeLanguageIntentBuilder(Context context) {
            super(context, ChangeLanguageActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        androidx.core.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so this plain start
                        // ignores requestCode.
                        context .startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
