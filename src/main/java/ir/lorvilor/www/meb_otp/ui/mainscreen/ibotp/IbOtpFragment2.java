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

import h.a.a.e.c_2;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.cryptography.OtpCryptoImpl;
import ir.lorvilor.www.meb_otp.service.network.SingletonApiClient;
import ir.lorvilor.www.meb_otp.service.network.model.BaseResponse;
import ir.lorvilor.www.meb_otp.ui.AppController_;

import java.util.HashMap;

import org.springframework.web.client.RestClientException;

/**
 * Wraps the base OTP fragment. Each UI and request method passes its superclass call to a helper
 * instead of running it directly, and f binds views and click listeners.
 */
public final class IbOtpFragment2 extends IbOtpFragment
    implements h.a.a.e.a, h.a.a.e.b_2
{

    /**
     * The same instance is made current in Z and has this fragment passed to it in x0.
     */
    private final c_2 eventBinder = new c_2();
    private View rootView;

    public IbOtpFragment2()
    {
        new HashMap<>();
    }

    /**
     * Called from Z before super.Z, so preferences, appController and apiService are already set
     * when the superclass code runs.
     */
    private void initialize(Bundle savedInstanceState)
    {
        preferences = new SessionPrefs(g());
        c_2.b(this);
        appController = AppController_.getInstance();
        apiService = SingletonApiClient.getInstance(g());
        OtpCryptoImpl.create(g(), this);
        b1(true);
    }

    @Override
    void showLoading(final boolean mMode)
    {
        // mMode is final so the anonymous Runnable can capture it; the superclass method runs
        // inside the Runnable, not in this call.
        h.a.a.b_2.d("", new Runnable() {

            public void run()
            {
                IbOtpFragment2.super.showLoading(mMode);
            }

        }, 0L);
    }

    @Override
    void showRegenerateDialog()
    {
        h.a.a.b_2.d("", new Runnable() {

            public void run()
            {
                IbOtpFragment2.super.showRegenerateDialog();
            }

        }, 0L);
    }

    @Override
    void showPasswordLayout()
    {
        h.a.a.b_2.d("", new Runnable() {

            public void run()
            {
                IbOtpFragment2.super.showPasswordLayout();
            }

        }, 0L);
    }

    @Override
    void displayPassword(final String _otp)
    {
        h.a.a.b_2.d("", new Runnable() {

            public void run()
            {
                IbOtpFragment2.super.displayPassword(_otp);
            }

        }, 0L);
    }

    @Override
    void onCodeScanned(final String _code)
    {
        h.a.a.b_2.d("", new Runnable() {

            public void run()
            {
                IbOtpFragment2.super.onCodeScanned(_code);
            }

        }, 0L);
    }

    @Override
    void showRequestLayout()
    {
        h.a.a.b_2.d("", new Runnable() {

            public void run()
            {
                IbOtpFragment2.super.showRequestLayout();
            }

        }, 0L);
    }

    @Override
    public void Z(Bundle savedInstanceState)
    {
        // c_2.c returns the previously current binder, which is put back after super.Z, so
        // eventBinder is current only during this setup.
        c_2 previousEventBinder = c_2.c(eventBinder);
        initialize(savedInstanceState);
        super.Z(savedInstanceState);
        c_2.c(previousEventBinder);
    }

    @Override
    public void c0(Menu menu, MenuInflater inflater)
    {
        // Inflated before super.c0, so the superclass sees these menu items.
        inflater.inflate(R.menu.main_fragment_toolbar, menu);
        super.c0(menu, inflater);
    }

    @Override
    public View d0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The superclass view is preferred, with fragment_ib_otp as the fallback. rootView must be
        // assigned here because i() looks up views only inside it.
        rootView = super.d0(inflater, container, savedInstanceState);
        if(rootView == null)
            rootView = inflater.inflate(R.layout.fragment_ib_otp, container, false);
        return rootView;
    }

    @Override
    public void f(h.a.a.e.a finder)
    {
        // Any id absent from the layout yields null, and listeners below are attached only to
        // views that were found.
        passwordLayout = (RelativeLayout)finder.i(R.id.ll_activate_ib_otp);
        requestLayout = (ConstraintLayout)finder.i(R.id.ll_generateCode);
        codeInput = (TextInputEditText)finder.i(R.id.edt_code);
        generateButton = (Button)finder.i(R.id.btn_generate_password);
        passwordText = (TextView)finder.i(R.id.txtPin2);
        clearIcon = (ImageView)finder.i(R.id.img_clear);
        passwordCard = (CardView)finder.i(R.id.cvPin2);
        codeInputLayout = (TextInputLayout)finder.i(R.id.til_code);
        copyIcon = (ImageView)finder.i(R.id.img_qr_reader);
        // These four are kept only as locals because only their click handlers are needed.
        View v0_ibTtn = finder.i(R.id.btnActivateIbOtp);
        View v1_imgRegenerate = finder.i(R.id.imgRegenerateKeyIbOTP);
        View v2_rlClearPass = finder.i(R.id.rl_clear);
        View v3_imgCopy = finder.i(R.id.img_copy);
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
        // clearIcon and rl_clear both reset the fields.
        if(clearIcon != null)
            clearIcon.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    resetFields();
                }

            });
        if(v2_rlClearPass != null)
            v2_rlClearPass.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    resetFields();
                }

            });
        // The view held in copyIcon (img_qr_reader) opens the scanner; copying the password is
        // wired to img_copy below.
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
        // Runs after every field above is bound, so it can use them.
        setupListeners();
    }

    @Override
    public void g0()
    {
        // View references are dropped after super.g0. With rootView null, i() returns null for
        // every id.
        super.g0();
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
    public <T extends View> T i(int id)
    {
        // Returns null before d0 has run or after g0 has cleared the view.
        if(this.rootView != null) {
        	return rootView.findViewById(id);
        } else {
        	return null;
        }
    }

    @Override
    protected void showResponse(final BaseResponse response)
    {
        h.a.a.b_2.d("", new Runnable() {

            public void run()
            {
                IbOtpFragment2.super.showResponse(response);
            }

        }, 0L);
    }

    @Override
    protected void onRequestError(final RestClientException e, final View v)
    {
        h.a.a.b_2.d("", new Runnable() {

            public void run()
            {
                IbOtpFragment2.super.onRequestError(e, v);
            }

        }, 0L);
    }

    @Override
    void requestActivation()
    {
        // The superclass request runs inside a task handed to h.a.a.a.e. Any Throwable is passed
        // to the default uncaught handler rather than ending inside the task.
        h.a.a.a.e(new h.a.a.a.b_2("", 0L, "") {

            public void g()
            {
                try
                {
                    IbOtpFragment2.super.requestActivation();
                }
                catch(Throwable e)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void x0(View view, Bundle savedInstanceState)
    {
        super.x0(view, savedInstanceState);
        // Runs after super.x0 has handled the created view.
        eventBinder.a(this);
    }
}
