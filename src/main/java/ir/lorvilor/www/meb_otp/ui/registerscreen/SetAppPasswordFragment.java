/*
 * Concrete password-setting screen built on PasswordBaseFragment. onCreate reads the registration
 * reply from the "mResponse" argument, and onCreateView inflates the set-password layout. Once the
 * view is created, onViewChanged binds the two layouts, the two fields and the register button,
 * then calls setupViews. The button and the confirm field's done action both go through the
 * inherited validateAndSubmit, which passes the reply on to the activation fragment. Error
 * displays are posted to the UI thread, and instances are made through the nested builder.
 */
package ir.lorvilor.www.meb_otp.ui.registerscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.service.network.model.BaseResponse;
import ir.lorvilor.www.meb_otp.service.network.model.RegisterResponse;

import java.util.HashMap;

import org.springframework.web.client.RestClientException;

import app.session.SessionPrefs;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The type Set app password fragment.
 */
public final class SetAppPasswordFragment extends PasswordBaseFragment implements HasViews, OnViewChangedListener {

  /**
   * This is the only root that internalFindViewById searches. It is null before inflation and
   * after onDestroyView.
   */
  private View contentView;
  private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

  public SetAppPasswordFragment() {
    new HashMap<>();
  }

  public static SetAppPasswordBuilder builder() {
    return new SetAppPasswordBuilder();
  }

  /**
   * Registers this fragment with the notifier that onCreate installed and loads the reply
   * argument, both before super.onCreate runs.
   */
  private void init(Bundle savedInstanceState) {
    new SessionPrefs(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    loadResponseArgument();
  }

  /**
   * With no arguments or no "mResponse" key, response keeps its current value, and submitPassword
   * later passes that value to the activation builder.
   */
  private void loadResponseArgument() {
    Bundle arguments = getArguments();
    if (arguments != null && arguments.containsKey("mResponse")) {
      response = (RegisterResponse) arguments.getSerializable("mResponse");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This fragment's notifier is installed only for init and super.onCreate and is then restored, so
    // only listeners registered here are attached to it.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
    init(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A non-null view from the superclass is used as it is. Otherwise the set-password layout is
    // inflated without attaching it to the container.
    if ((contentView = super.onCreateView(inflater, container, savedInstanceState)) == null) {
      contentView = inflater.inflate(R.layout.fragment_register_setapppassword, container, false);
    }
    return contentView;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A lookup yields null when its id is absent from the layout. setupViews runs only after all
    // four fields are bound because it uses each one. The button listener is attached only when
    // the button is found.
    passwordLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.input_layout_mobile_pass);
    confirmLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.input_layout_mobile_repass);
    passwordInput = (TextInputEditText) hasViews.internalFindViewById(R.id.input_mobile_pass);
    confirmInput = (TextInputEditText) hasViews.internalFindViewById(R.id.input_mobile_repass);
    View view = hasViews.internalFindViewById(R.id.button_register);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SetAppPasswordFragment.this.validateAndSubmit();
        }
      });
    }
    setupViews();
  }

  @Override
  public void onDestroyView() {
    // The four bound fields are cleared so they do not hold the destroyed views. onViewChanged
    // rebinds them for the next view.
    super.onDestroyView();
    contentView = null;
    passwordLayout = null;
    confirmLayout = null;
    passwordInput = null;
    confirmInput = null;
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    View contentView = this.contentView;
    return contentView == null ? null : contentView.findViewById(id);
  }

  @Override
  protected void showResponseError(BaseResponse response) {
    // Posts the inherited error display to the UI thread with no delay, so callers on any thread
    // get it shown there.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SetAppPasswordFragment.super.showResponseError(response);
      }
    }, 0L);
  }

  @Override
  protected void showRequestError(RestClientException e, View view) {
    // Request errors are posted to the UI thread in the same way.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SetAppPasswordFragment.super.showRequestError(e, view);
      }
    }, 0L);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binding waits until after super.onViewCreated, when the view exists.
    onViewChangedNotifier.notifyViewChanged(this);
  }

  /**
   * Builder for the set app password fragment.
   */
  public static class SetAppPasswordBuilder extends FragmentBuilder<SetAppPasswordBuilder, PasswordBaseFragment> {

    @Override
    public PasswordBaseFragment build() {
      // Each build makes a new fragment that carries this builder's args. A reply set with
      // setResponse reaches the fragment through loadResponseArgument.
      SetAppPasswordFragment fragment = new SetAppPasswordFragment();

      fragment.setArguments(args);
      return fragment;
    }

    /**
     * Sets the register response argument.
     *
     * @param response the response
     * @return this builder
     */
    public SetAppPasswordBuilder setResponse(RegisterResponse response) {
      args.putSerializable("mResponse", response);
      return this;
    }
  }
}
