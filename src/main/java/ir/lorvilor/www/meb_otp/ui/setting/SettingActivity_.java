/*
 * Subclass of SettingActivity, built on AndroidAnnotations, that fills in its dependencies, binds
 * its views and connects its clicks. onCreate injects the preferences, managers and password
 * dialog before super.onCreate and then sets the activity_setting layout. Every setContentView
 * variant fires the notifier, whose onViewChanged looks up the views, attaches the listeners and
 * finally calls updateViews. Progress and error-dialog calls are moved to the UI thread, request
 * code 1 results go to handleLanguageResult, and IntentBuilder_ starts this screen from a
 * fragment, an activity or a plain context.
 */
package ir.lorvilor.www.meb_otp.ui.setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.app.ActivityCompat;

import app.session.SessionPrefs;
import app.session.SessionTimerHolder;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.components.ChangePassDialogAsync;
import ir.lorvilor.www.meb_otp.util.PrefsFactory;

import java.util.HashMap;

import org.springframework.web.client.RestClientException;

public final class SettingActivity_ extends SettingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier: injectDependencies registers this activity on it, and setContentView
     * fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SettingActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The process-wide current notifier is swapped for this instance's one, so the
        // registerOnViewChangedListener call inside injectDependencies lands here. The old one is
        // put back after super.onCreate.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
        // The layout is set only after the old notifier is restored. onViewChanged still runs
        // because setContentView fires onViewChangedNotifier_ directly.
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Re-binding on every content change keeps the view fields pointing at the current layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams layoutparams) {
        super.setContentView(view, layoutparams);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns a new builder bound to the given context; IntentBuilder_ decides how the activity is
     * launched.
     */
    public static IntentBuilder_ intentBuilder(Context context) {
        return new IntentBuilder_(context);
    }


    private void injectDependencies(Bundle bundle) {
        // updateViews and openPasswordScreen read preferences, popupDialog and languageManager, so
        // these must be set before the layout is bound in onCreate.
        preferences = new SessionPrefs(this);
        // Registers with whichever notifier is current, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        localeManager = PrefsFactory.create(this, null);
        sessionTimer = SessionTimerHolder.getInstance(this);
        popupDialog = ChangePassDialogAsync.create(this, null);
        languageManager = PrefsFactory.create(this, null);
        // afterInject runs only once every field above has been assigned.
        afterInject();

    }

    @Override
    protected void showProgress() {
        // Forwarded to the UI thread so it can be called from any thread. showErrorDialog and
        // hideProgress below do the same.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                SettingActivity_.super.showProgress();
            }

        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    public void showErrorDialog(final RestClientException restError, final android.content.DialogInterface.OnClickListener onPositiveButtonClickListener, final android.content.DialogInterface.OnClickListener onNegativeButtonClickListener) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                SettingActivity_.super.showErrorDialog(restError, onPositiveButtonClickListener, onNegativeButtonClickListener);
            }

        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }


    @Override
    protected void hideProgress() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                SettingActivity_.super.hideProgress();
            }

        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up by id on each layout change. An id missing from the layout yields
        // null, and the null checks below then skip wiring that view.
        fingerprintSwitch = hasViews.internalFindViewById(R.id.switch_fingerprint);
        separatorView = hasViews.internalFindViewById(R.id.separator1);
        languageText = hasViews.internalFindViewById(R.id.text_view_language);
        flagImage = hasViews.internalFindViewById(R.id.image_view_flag);
        versionText = hasViews.internalFindViewById(R.id.text_view_version);
        updateText = hasViews.internalFindViewById(R.id.text_view_update);
        updateImage = hasViews.internalFindViewById(R.id.image_view_update);
        updateSeparator = hasViews.internalFindViewById(R.id.separator4);
        notifLayout = hasViews.internalFindViewById(R.id.notifx);
        notifText = hasViews.internalFindViewById(R.id.txt_notifx);
        titleText = hasViews.internalFindViewById(R.id.txtTitle);
        // These four views are needed only for their click listeners, so they stay local instead
        // of becoming fields.
        View backButton = hasViews.internalFindViewById(R.id.imgBack);
        View languageImage = hasViews.internalFindViewById(R.id.image_view_language);
        View passwordText = hasViews.internalFindViewById(R.id.text_view_password);
        View passwordImage = hasViews.internalFindViewById(R.id.image_view_password);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.goBack();
                }
            });
        }
        // The text and icon of the update, language and password rows share one handler per row,
        // so tapping either part of a row does the same thing.
        if (updateText != null) {
            updateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.openUpdateApp();
                }
            });
        }
        if (updateImage != null) {
            updateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.openUpdateApp();
                }
            });
        }
        if (languageText != null) {
            languageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.openLanguageScreen();
                }
            });
        }
        if (languageImage != null) {
            languageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.openLanguageScreen();
                }
            });
        }
        if (passwordText != null) {
            passwordText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.openPasswordScreen();
                }
            });
        }
        if (passwordImage != null) {
            passwordImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.openPasswordScreen();
                }
            });
        }
        // The listener is attached before updateViews runs, so the state that updateViews sets on
        // the switch already reaches onFingerprintToggled.
        if (fingerprintSwitch != null) {
            fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    SettingActivity_.this.onFingerprintToggled(button, isChecked);
                }
            });
        }
        // Called last, so every field it touches has already been looked up.
        updateViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Satisfies HasViews with the activity's own lookup. The generic return type spares
        // callers a cast.
        return findViewById(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 1, the one openLanguageScreen uses, is handled; other codes get just the base
        // handling.
        switch (requestCode) {
            case 1:
                handleLanguageResult(resultCode);
        }
    }


    /**
     * Builder for intents that open this activity; startForResult picks who launches it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The order is support fragment, then framework fragment, then activity. A
            // support-fragment launch passes no options bundle. A context that isn't an activity
            // can't receive results, so it gets a plain startActivity and requestCode is dropped.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else
            if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            // The returned starter is bound to the builder's context, whichever branch did the
            // launch.
            return new PostActivityStarter(context);
        }

        public IntentBuilder_(Context context) {
            super(context, SettingActivity_.class);
        }
    }

}
