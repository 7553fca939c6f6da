/*
 * Holds a screen whose title text is set to a FAQ string resource and whose back action defers to
 * onBackPressed; its subclass binds the views and calls both.
 */
package ir.lorvilor.www.meb_otp.ui.ib_faq;

import android.os.Bundle;
import android.widget.TextView;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.ui.BaseActivity;

public class FAQIbActivity extends BaseActivity {

    TextView titleView;

    void setFaqText() {
        titleView.setText(getResources().getString(R.string.faq_ib_otp));
    }

    void goBack() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
