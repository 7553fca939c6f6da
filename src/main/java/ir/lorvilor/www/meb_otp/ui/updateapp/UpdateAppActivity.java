package ir.lorvilor.www.meb_otp.ui.updateapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import app.session.SessionPrefs;
import app.session.UserSession;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.ui.BaseActivity;

/**
 * The update screen: the update message and a button that opens the download address in the
 * browser. The splash keeps that address as the session username, and on a forced update also in
 * SessionPrefs.updateUrl(), which outlives the process.
 */
public class UpdateAppActivity extends BaseActivity {

    TextView titleText;
    TextView messageText;
    SessionPrefs preferences;

    /**
     * Called from onViewChanged once the views are bound.
     */
    void updateViews() {
        titleText.setText(getResources().getString(R.string.update_title));
        messageText.setText(getResources().getString(R.string.update_app_message));
    }

    void openDownload() {
        String url = UserSession.getInstance().getUpdateUrl();
        if (url == null)
            url = preferences.updateUrl().get();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    void goBack() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
