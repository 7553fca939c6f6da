/*
 * Runs an OTP fragment's lifecycle, view lookup and threading around its superclass. onCreate
 * makes eventBinder current, sets preferences, appController, apiService and cryptoManager, and
 * registers this fragment with eventBinder. onCreateView stores rootView, and onViewCreated then
 * has eventBinder call onViewChanged, which finds views through rootView, attaches click handlers
 * and ends with setupListeners. View-updating methods run their superclass code on the main thread
 * through UiThreadExecutor, while requestActivation runs on BackgroundExecutor. onDestroyView
 * clears rootView and every view field so the fragment stops referencing the old layout.
 */
package ir.lorvilor.www.meb_otp.ui.mainscreen.ibotp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.session.SessionPrefs;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.cryptography.OtpCryptoImpl;
import ir.lorvilor.www.meb_otp.service.network.SingletonApiClient;
import ir.lorvilor.www.meb_otp.service.network.model.BaseResponse;
import ir.lorvilor.www.meb_otp.ui.AppController_;

import java.util.HashMap;

import org.springframework.web.client.RestClientException;

/**
 * Wraps the base OTP fragment. Each UI and request method passes its superclass call to a helper
 * instead of running it directly, and onViewChanged binds views and click listeners.
 */
public final class IbOtpFragment_ extends IbOtpFragment
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * The same instance is made current in onCreate and has this fragment passed to it in onViewCreated.
     */
    private final OnViewChangedNotifier eventBinder = new OnViewChangedNotifier();
    /**
     * Layout returned by onCreateView; internalFindViewById searches only inside it.
     */
    private View rootView;

    public IbOtpFragment_()
    {
        new HashMap<>();
    }

    /**
     * Called from onCreate before super.onCreate, so preferences, appController and apiService are already set
     * when the superclass code runs.
     */
    private void initialize(Bundle savedInstanceState)
    {
        preferences = new SessionPrefs(getActivity());
        // Registers with whichever notifier is current, which is eventBinder because onCreate
        // swaps it in before calling initialize.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        appController = AppController_.getInstance();
        apiService = SingletonApiClient.getInstance(getActivity());
        // The crypto object is given this fragment as well as the activity.
        cryptoManager = OtpCryptoImpl.create(getActivity(), this);
        // Without this flag onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    void showLoading(final boolean mMode)
    {
        // The superclass call runs on the main thread with no delay, whichever thread calls
        // showLoading, so a BackgroundExecutor task like requestActivation can call it.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                IbOtpFragment_.super.showLoading(mMode);
            }

        }, 0L);
    }

    @Override
    void showRegenerateDialog()
    {
        // Same main-thread hand-off as showLoading, applied to the regenerate dialog.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                IbOtpFragment_.super.showRegenerateDialog();
            }

        }, 0L);
    }

    @Override
    void showPasswordLayout()
    {
        // Same main-thread hand-off, so switching to the password layout works from any thread.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                IbOtpFragment_.super.showPasswordLayout();
            }

        }, 0L);
    }

    @Override
    void displayPassword(final String _otp)
    {
        // _otp is final so the Runnable can carry it to the superclass call on the main thread.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                IbOtpFragment_.super.displayPassword(_otp);
            }

        }, 0L);
    }

    @Override
    void onCodeScanned(final String _code)
    {
        // The scanned code reaches the superclass on the main thread, whichever thread delivers
        // it.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                IbOtpFragment_.super.onCodeScanned(_code);
            }

        }, 0L);
    }

    @Override
    void showRequestLayout()
    {
        // Same main-thread hand-off, for switching back to the request layout.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                IbOtpFragment_.super.showRequestLayout();
            }

        }, 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // replaceNotifier returns the previously current binder, which is put back after super.onCreate, so
        // eventBinder is current only during this setup.
        OnViewChangedNotifier previousEventBinder = OnViewChangedNotifier.replaceNotifier(eventBinder);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousEventBinder);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflated before super.onCreateOptionsMenu, so the superclass sees these menu items.
        inflater.inflate(R.menu.main_fragment_toolbar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The superclass view is preferred, with fragment_ib_otp as the fallback. rootView must be
        // assigned here because internalFindViewById() looks up views only inside it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if(rootView == null)
            rootView = inflater.inflate(R.layout.fragment_ib_otp, container, false);
        return rootView;
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder)
    {
        // A field stays null where the layout lacks its id, and the null checks below then skip
        // attaching a listener.
        passwordLayout = (RelativeLayout)finder.internalFindViewById(R.id.ll_activate_ib_otp);
        requestLayout = (ConstraintLayout)finder.internalFindViewById(R.id.ll_generateCode);
        codeInput = (TextInputEditText)finder.internalFindViewById(R.id.edt_code);
        generateButton = (Button)finder.internalFindViewById(R.id.btn_generate_password);
        passwordText = (TextView)finder.internalFindViewById(R.id.txtPin2);
        clearIcon = (ImageView)finder.internalFindViewById(R.id.img_clear);
        passwordCard = (CardView)finder.internalFindViewById(R.id.cvPin2);
        codeInputLayout = (TextInputLayout)finder.internalFindViewById(R.id.til_code);
        copyIcon = (ImageView)finder.internalFindViewById(R.id.img_qr_reader);
        // These views are needed only for their click handlers, so they stay in locals rather than
        // fields.
        View v0_ibTtn = finder.internalFindViewById(R.id.btnActivateIbOtp);
        View v1_imgRegenerate = finder.internalFindViewById(R.id.imgRegenerateKeyIbOTP);
        View v2_rlClearPass = finder.internalFindViewById(R.id.rl_clear);
        View v3_imgCopy = finder.internalFindViewById(R.id.img_copy);
        if(v0_ibTtn != null)
            v0_ibTtn.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onActivateClicked();
                }

            });
        if(generateButton != null)
            generateButton.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onGenerateClicked();
                }

            });
        if(v1_imgRegenerate != null)
            v1_imgRegenerate.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    onTitleTapped();
                }

            });
        if(clearIcon != null)
            clearIcon.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    resetFields();
                }

            });
        // The rl_clear container and clearIcon both call resetFields, so either tap clears the
        // input.
        if(v2_rlClearPass != null)
            v2_rlClearPass.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    resetFields();
                }

            });
        // copyIcon, found by img_qr_reader, opens the scanner, while img_copy below copies the
        // password.
        if(copyIcon != null)
            copyIcon.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    openScanner();
                }

            });
        if(v3_imgCopy != null)
            v3_imgCopy.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    copyPassword();
                }

            });
        // Called last so the superclass code sees every view field already assigned.
        setupListeners();
    }

    @Override
    public void onDestroyView()
    {
        // View references are dropped after super.onDestroyView. With rootView null, internalFindViewById() returns null for
        // every id.
        super.onDestroyView();
        rootView = null;
        passwordLayout = null;
        requestLayout = null;
        codeInput = null;
        generateButton = null;
        passwordText = null;
        clearIcon = null;
        passwordCard = null;
        codeInputLayout = null;
        copyIcon = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // Returns null before onCreateView has run or after onDestroyView has cleared the view.
        if(this.rootView != null) {
        	return rootView.findViewById(id);
        } else {
        	return null;
        }
    }

    @Override
    protected void showResponseError(final BaseResponse response)
    {
        // The error display is moved to the main thread, so a request failing in a background task
        // can still report it.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                IbOtpFragment_.super.showResponseError(response);
            }

        }, 0L);
    }

    @Override
    protected void showRequestError(final RestClientException e, final View v)
    {
        // e and v are final so the Runnable can pass both on to the superclass.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                IbOtpFragment_.super.showRequestError(e, v);
            }

        }, 0L);
    }

    @Override
    void requestActivation()
    {
        // The superclass request runs inside a task handed to BackgroundExecutor.execute. Any Throwable is passed
        // to the default uncaught handler rather than ending inside the task.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    IbOtpFragment_.super.requestActivation();
                }
                catch(Throwable e)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated has handled the created view.
        eventBinder.notifyViewChanged(this);
    }
}
