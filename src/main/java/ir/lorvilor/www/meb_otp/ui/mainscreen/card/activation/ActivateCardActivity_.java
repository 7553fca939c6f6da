/*
 * Opens the activation screen for one card: the card number comes in through the intent, the API
 * client and session helpers are attached before the parent's onCreate, and the layout is set
 * afterwards. Setting the layout fires onViewChangedNotifier_, which calls onViewChanged to bind
 * the number text, code input and two buttons, then setupViews. The parent's view and dialog
 * methods are posted to the main thread, while requestSms and activateCard run on background
 * tasks, so either side may call the other. IntentBuilder_ lets a support Fragment start the
 * screen and get its result back.
 */
package ir.lorvilor.www.meb_otp.ui.mainscreen.card.activation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.session.SessionTimerHolder;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.service.network.SingletonApiClient;
import ir.lorvilor.www.meb_otp.service.network.model.BaseResponse;
import ir.lorvilor.www.meb_otp.util.PrefsFactory;

import org.springframework.web.client.RestClientException;

/**
 * Subclass of ActivateCardActivity that reads the "cardNo" extra, binds the views, runs the two
 * server calls on a background thread and sends view work back to the main thread.
 */
public final class ActivateCardActivity_ extends ActivateCardActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The same key is written by IntentBuilder_.cardNo and read in injectDependencies, so the two
     * always match.
     */
    public static final String CARD_NO_EXTRA = "cardNo";

    /**
     * Belongs to this activity alone; each setContentView overload fires it, and it calls back
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs before super.onCreate, so cardNo and apiClient are set when onViewChanged calls
     * setupViews.
     */
    private void injectDependencies(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        localeManager = PrefsFactory.create(this, null);
        sessionTimer = SessionTimerHolder.getInstance(this);
        apiClient = SingletonApiClient.getInstance(this);
        // With no extras, or no cardNo key, cardNo keeps its previous value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null && extras_.containsKey(CARD_NO_EXTRA)) {
            cardNo = extras_.getString(CARD_NO_EXTRA);
        }
        // afterInject runs last, once every field above is set.
        afterInject();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before; it is put back right after
        // super.onCreate, so this activity's notifier is current only during injection.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate and the notifier restore; this call goes
        // through the override below, which triggers view binding.
        setContentView(R.layout.activity_activate_card);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView means the inflated views already exist when
        // onViewChanged looks them up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // onViewChanged looks up views through this method, so lookups search the activity's
        // content; an id missing from the layout gives null.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        cardNumberText = ((TextView) hasViews.internalFindViewById(R.id.text_view_card_number));
        codeInput = ((EditText) hasViews.internalFindViewById(R.id.pin_view_activation_code));
        activateButton = ((Button) hasViews.internalFindViewById(R.id.button_activation));
        View backButton = hasViews.internalFindViewById(R.id.imgBack);
        // A view absent from the layout stays null and gets no listener.
        if (activateButton != null) {
            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivateCardActivity_.this.onActivateClicked();
                }
            });
        }
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivateCardActivity_.this.goBack();
                }
            });
        }
        // setupViews runs after all three fields are bound, so it can use them.
        setupViews();
    }

    @Override
    protected void showProgress() {
        // The parent's method runs inside the Runnable on the main thread, so background code such
        // as requestSms may call showProgress.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivateCardActivity_.super.showProgress();
            }
        }, 0L);
    }

    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivateCardActivity_.super.hideProgress();
            }
        }, 0L);
    }

    @Override
    public void showErrorDialog(final RestClientException e, final DialogInterface.OnClickListener positive, final DialogInterface.OnClickListener negative) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivateCardActivity_.super.showErrorDialog(e, positive, negative);
            }
        }, 0L);
    }

    @Override
    void showErrorDialog(final BaseResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivateCardActivity_.super.showErrorDialog(response);
            }
        }, 0L);
    }

    @Override
    void onCardActivated() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivateCardActivity_.super.onCardActivated();
            }
        }, 0L);
    }

    /**
     * requestSms and activateCard run as BackgroundExecutor tasks; any Throwable from the parent is
     * passed to the default uncaught-exception handler.
     */
    @Override
    void requestSms() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivateCardActivity_.super.requestSms();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void activateCard(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivateCardActivity_.super.activateCard(code);
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    /**
     * Usage: intent(fragment).cardNo(number).startForResult(requestCode).
     */
    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The intent's context is the fragment's activity, so the fragment must be attached
            // when the builder is made.
            super(fragment.getActivity(), ActivateCardActivity_.class);
            supportFragment = fragment;
        }

        /**
         * The result goes to the fragment that started the screen.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starting through the fragment sends the result to the fragment's onActivityResult
            // with this requestCode.
            supportFragment.startActivityForResult(intent, requestCode);
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ cardNo(String cardNo) {
            // extra returns this builder, so calls can be chained.
            return super.extra(CARD_NO_EXTRA, cardNo);
        }
    }
}
