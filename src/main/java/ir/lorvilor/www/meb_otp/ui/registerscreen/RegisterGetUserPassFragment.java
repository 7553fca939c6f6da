/*
 * Concrete registration form built on RegisterFragment. onCreate supplies the session preferences,
 * the API client and the config holder, and onCreateView inflates the user-and-password layout.
 * onViewChanged binds the customer, password, legal-id and captcha fields, the legal checkbox, the
 * submit button and a tappable captcha image, then runs the inherited setupForm.
 * sendRegisterRequest runs the inherited request in a background task. onRegisterSuccess,
 * showErrorDialog and both error displays are posted to the UI thread, so whatever the request
 * triggers is handled there.
 */
package ir.lorvilor.www.meb_otp.ui.registerscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.service.network.SingletonApiClient;
import ir.lorvilor.www.meb_otp.service.network.model.BaseResponse;
import ir.lorvilor.www.meb_otp.service.network.model.RegisterResponse;

import java.util.HashMap;

import org.springframework.web.client.RestClientException;

import app.config.AppConfigHolder;
import app.session.SessionPrefs;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The type Get user password fragment.
 */
public final class RegisterGetUserPassFragment extends RegisterFragment implements HasViews, OnViewChangedListener {

  /**
   * The inflated root view. internalFindViewById searches only inside it, so lookups return null
   * before inflation and after onDestroyView clears it.
   */
  private View contentView;
  private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

  public RegisterGetUserPassFragment() {
    new HashMap<>();
  }

  /**
   * Assigns the inherited sessionStore, apiService and configStore before super.onCreate runs. It
   * also registers this fragment with the notifier that onCreate has just installed.
   */
  private void init(Bundle savedInstanceState) {
    sessionStore = new SessionPrefs(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    apiService = SingletonApiClient.getInstance(getActivity());
    configStore = AppConfigHolder.getInstance(getActivity());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in around init and super.onCreate and then put back, so listeners
    // registered by anything created in between do not attach to this fragment.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
    init(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A non-null view from the superclass is used as it is. Otherwise the registration layout is
    // inflated without attaching it to the container.
    if ((contentView = super.onCreateView(inflater, container, savedInstanceState)) == null) {
      contentView = inflater.inflate(R.layout.fragment_register_getuserpass, container, false);
    }
    return contentView;
  }

  /**
   * Any field stays null when its id is absent from the layout, which is why the two click targets
   * are null-checked. setupForm runs last so it sees every bound field.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    customerIdLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.input_layout_customer_id);
    passwordLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.input_layout_password);
    legalLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.input_layout_userId);
    customerIdInput = (TextInputEditText) hasViews.internalFindViewById(R.id.input_customer_id);
    passwordInput = (TextInputEditText) hasViews.internalFindViewById(R.id.input_password);
    legalIdInput = (TextInputEditText) hasViews.internalFindViewById(R.id.input_userId);
    this.captchaView = (ImageView) hasViews.internalFindViewById(R.id.image_view_captcha);
    captchaInput = (TextInputEditText) hasViews.internalFindViewById(R.id.pin_view_captcha);
    legalCheckBox = (CheckBox) hasViews.internalFindViewById(R.id.checkbox_legal);
    View view = hasViews.internalFindViewById(R.id.button_submit);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          RegisterGetUserPassFragment.this.submitForm();
        }
      });
    }
    // Tapping the captcha image calls the inherited reloadCaptcha.
    ImageView captchaView = this.captchaView;
    if (captchaView != null) {
      captchaView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          RegisterGetUserPassFragment.this.reloadCaptcha();
        }
      });
    }
    setupForm();
  }

  @Override
  public void onDestroyView() {
    // Every bound field is cleared so that none of them holds the destroyed views. onViewChanged
    // binds them again when a new view is created.
    super.onDestroyView();
    contentView = null;
    customerIdLayout = null;
    passwordLayout = null;
    legalLayout = null;
    customerIdInput = null;
    passwordInput = null;
    legalIdInput = null;
    captchaView = null;
    captchaInput = null;
    legalCheckBox = null;
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    View contentView = this.contentView;
    return contentView == null ? null : contentView.findViewById(id);
  }

  @Override
  protected void showResponseError(BaseResponse response) {
    // Posted to the UI thread with no delay, because the inherited request logic that reports
    // errors runs in a background task.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        RegisterGetUserPassFragment.super.showResponseError(response);
      }
    }, 0L);
  }

  @Override
  protected void showRequestError(RestClientException e, View view) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        RegisterGetUserPassFragment.super.showRequestError(e, view);
      }
    }, 0L);
  }

  @Override
  void onRegisterSuccess(RegisterResponse response) {
    // The inherited success handling runs on the UI thread even when it is called from the
    // background request task.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        RegisterGetUserPassFragment.super.onRegisterSuccess(response);
      }
    }, 0L);
  }

  @Override
  void showErrorDialog(RegisterResponse response) {
    // The error dialog for a registration reply is posted to the UI thread in the same way.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        RegisterGetUserPassFragment.super.showErrorDialog(response);
      }
    }, 0L);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Views are bound only after super.onViewCreated, once contentView exists and lookups can succeed.
    onViewChangedNotifier.notifyViewChanged(this);
  }

  // The request is sent on a background thread.
  @Override
  void sendRegisterRequest() {
    // A throwable from the inherited request goes to the default uncaught-exception handler rather
    // than being dropped by the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          RegisterGetUserPassFragment.super.sendRegisterRequest();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
}
