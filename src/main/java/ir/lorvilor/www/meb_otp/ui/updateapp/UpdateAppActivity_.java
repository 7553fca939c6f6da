/*
 * Prepares UpdateAppActivity: preferences, the locale manager and the session timer are set before
 * the parent's onCreate, then the update layout is set. Setting the layout fires viewInjector, and
 * onViewChanged binds the title and message texts, attaches goBack and openDownload to the back
 * and update buttons, and fills the texts through updateViews. The progress and error dialog
 * methods are posted to the main thread. IntentBuilder_ starts the screen from any Context, asking
 * for a result only when that Context is an Activity.
 */
package ir.lorvilor.www.meb_otp.ui.updateapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.session.SessionPrefs;
import app.session.SessionTimerHolder;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.util.PrefsFactory;

import org.springframework.web.client.RestClientException;

/**
 * Wires dependency injection, view binding and the buttons for UpdateAppActivity, started from the
 * splash, login and setting screens through intent(context). The layout is set in onCreate.
 */
public final class UpdateAppActivity_
    extends UpdateAppActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this activity; each setContentView overload fires it so that onViewChanged runs.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    private void injectDependencies(Bundle savedInstanceState) {
        // Registers with the notifier made current by onCreate just before this call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // openDownload reads updateUrl from these preferences when the session holds no address.
        preferences = new SessionPrefs(this);
        localeManager = PrefsFactory.create(this, null);
        sessionTimer = SessionTimerHolder.getInstance(this);
        // afterInject runs only after every field above is set.
        afterInject();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so viewInjector is current only
        // while injecting.
        OnViewChangedNotifier previousScope = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousScope);
        // Set after super.onCreate; this goes through the override below and so binds the views.
        setContentView(R.layout.activity_update_app);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fired after the layout is in place, so onViewChanged finds the new views.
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
     * Usage: intent(context).start(), or startForResult(requestCode) from an Activity.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    protected void showProgress() {
        // The int 0 is widened to long, so this asks for no delay, like the other post calls.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UpdateAppActivity_.super.showProgress();
            }
        }
        , 0);
    }

    @Override
    public void showErrorDialog(final RestClientException e, final DialogInterface.OnClickListener positive, final DialogInterface.OnClickListener negative) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UpdateAppActivity_.super.showErrorDialog(e, positive, negative);
            }
        }
        , 0);
    }

    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UpdateAppActivity_.super.hideProgress();
            }
        }
        , 0);
    }

    @Override
    public void onViewChanged(HasViews ___equiviewFinder) {
        this.titleText = ((TextView) ___equiviewFinder.internalFindViewById(R.id.txtTitle));
        this.messageText = ((TextView) ___equiviewFinder.internalFindViewById(R.id.text_view_update_message));
        View view_imgBack = (___equiviewFinder.internalFindViewById(R.id.imgBack));
        View view_button_update = (___equiviewFinder.internalFindViewById(R.id.button_update));
        // Views missing from the layout are null and get no listener.
        if (view_imgBack!= null) {
            view_imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UpdateAppActivity_.this.goBack();
                }
            });
        }
        if (view_button_update!= null) {
            view_button_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UpdateAppActivity_.this.openDownload();
                }
            });
        }
        // updateViews writes to titleText and messageText, so it must come after they are bound.
        updateViews();
    }

    @Override
    public<T extends android.view.View> T internalFindViewById(int id) {
        // The cast to T is unchecked; the caller's cast decides the type, and a wrong one fails at
        // that call.
        return ((T)findViewById(id));
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, UpdateAppActivity_.class);
        }

        /**
         * A context that is not an Activity cannot receive a result, so it gets a plain
         * startActivity and requestCode is dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                // The result goes back to this Activity's onActivityResult with requestCode.
                androidx.core.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            // Returned so the caller can chain further calls after the start.
            return new PostActivityStarter(context);
        }
    }
}
