/*
 * Concrete activation screen built on ActivationBaseFragment. In onCreate it wires the
 * dependencies and the passed registration reply, it inflates the SMS-confirm layout, and it binds
 * the PIN view and register button once the view exists. activate, setLocalPass and storeCryptoKey
 * each run the base logic in a background task. The error displays and goToMainScreen are posted
 * to the UI thread. The base methods call one another through these overrides, so each step of the
 * chain runs on the thread chosen here no matter where it was called from. Instances come from the
 * nested builder, which stores the reply under "mResponse".
 */
package ir.lorvilor.www.meb_otp.ui.registerscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chaos.view.PinView;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.cryptography.OtpCryptoImpl;
import ir.lorvilor.www.meb_otp.service.network.SingletonApiClient;
import ir.lorvilor.www.meb_otp.service.network.model.BaseResponse;
import ir.lorvilor.www.meb_otp.service.network.model.RegisterResponse;
import ir.lorvilor.www.meb_otp.ui.AppController_;

import app.session.SessionPrefs;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

import org.springframework.web.client.RestClientException;

/**
 * Fragment to display Sms confirmation page.
 */
public final class ActivationCodeFragment extends ActivationBaseFragment implements HasViews, OnViewChangedListener {

  private View contentView;
  private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

  public ActivationCodeFragment() {
    new HashMap<>();
  }

  /**
   * Callers use this builder so that the reply lands in the arguments that loadResponseArgument
   * reads during onCreate.
   */
  public static ActivationCodeFragmentBuilder builder() {
    return new ActivationCodeFragmentBuilder();
  }

  /**
   * Dependencies and the response argument are set here, before super.onCreate, so they are ready by the
   * time the PIN can be submitted.
   */
  private void init(Bundle savedInstanceState) {

    appSettings = new SessionPrefs(getActivity());
    // Registers with the notifier that onCreate has just installed, so notifyViewChanged in
    // onViewCreated reaches onViewChanged.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    loadResponseArgument();

    appController = AppController_.getInstance();

    cryptoHelper = OtpCryptoImpl.create(getActivity(), this);
    networkService = SingletonApiClient.getInstance(getActivity());
  }

  /**
   * With no arguments or no "mResponse" key, response keeps whatever value it already had.
   */
  private void loadResponseArgument() {

    Bundle arguments = getArguments();
    if (arguments != null && arguments.containsKey("mResponse")) {
      response = (RegisterResponse) arguments.getSerializable("mResponse");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This fragment's notifier is active only during init and super.onCreate and is then restored.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
    init(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A non-null view from the superclass is used as it is. Otherwise the SMS-confirm layout is
    // inflated, with attach set to false so the fragment manager adds it itself.
    if ((contentView = super.onCreateView(inflater, container, savedInstanceState)) == null) {
      contentView = inflater.inflate(R.layout.fragment_register_smsconfirm, container, false);
    }
    return contentView;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // The button listener and the keyboard action set up in setupPinView both lead to
    // onPinSubmitted. setupPinView runs after pinView is bound because it uses it.
    pinView = (PinView) hasViews.internalFindViewById(R.id.pin_view_activation_code);
    View view = hasViews.internalFindViewById(R.id.button_register);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ActivationCodeFragment.this.onPinSubmitted();
        }
      });
    }
    setupPinView();
  }

  @Override
  public void onDestroyView() {
    // Clearing these references lets the old view hierarchy be released while the fragment lives
    // on. Lookups return null until onCreateView runs again.
    super.onDestroyView();
    contentView = null;
    pinView = null;
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    View contentView = this.contentView;
    return contentView == null ? null : contentView.findViewById(id);
  }

  @Override
  protected void showResponseError(BaseResponse response) {
    // Posted to the UI thread with no delay, because the base steps that call this run in
    // background tasks.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ActivationCodeFragment.super.showResponseError(response);
      }
    }, 0L);
  }

  @Override
  protected void showRequestError(RestClientException e, View view) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ActivationCodeFragment.super.showRequestError(e, view);
      }
    }, 0L);
  }

  // Network and key work runs on a background thread.
  @Override
  void activate(String activationCode) {
    // The base activate runs inside the task. Any throwable is passed to the default
    // uncaught-exception handler rather than being lost in the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          ActivationCodeFragment.super.activate(activationCode);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  void setLocalPass() {
    // activate calls this from its own background task, yet it still posts a separate task instead
    // of running inline.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          ActivationCodeFragment.super.setLocalPass();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  void storeCryptoKey() {
    // storeCryptoKey can be reached from a dialog button on the UI thread. This override moves its
    // network login off that thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          ActivationCodeFragment.super.storeCryptoKey();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Views are bound only after super.onViewCreated has run.
    onViewChangedNotifier.notifyViewChanged(this);
  }

  @Override
  void goToMainScreen() {
    // Posted to the UI thread because storeCryptoKey calls this from a background task and it
    // starts an activity.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ActivationCodeFragment.super.goToMainScreen();
      }
    }, 0L);
  }

  /**
   * Builder for the activation code fragment.
   */
  public static class ActivationCodeFragmentBuilder extends FragmentBuilder<ActivationCodeFragmentBuilder, ActivationBaseFragment> {

    @Override
    public ActivationBaseFragment build() {
      // Each call creates a new fragment that carries the collected args, including "mResponse"
      // when setResponse was used.
      ActivationCodeFragment fragment = new ActivationCodeFragment();

      fragment.setArguments(args);
      return fragment;
    }

    /**
     * Sets the register response argument.
     *
     * @param response the response
     * @return the activation code fragment builder
     */
    public ActivationCodeFragmentBuilder setResponse(RegisterResponse response) {
      args.putSerializable("mResponse", response);
      return this;
    }
  }
}
