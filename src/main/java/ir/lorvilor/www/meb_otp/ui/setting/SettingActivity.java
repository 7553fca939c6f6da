/*
 * Settings screen that shows the app version, the current language flag, a fingerprint-login
 * switch and an update entry, and sends taps on to the language, password and update screens.
 * SettingActivity_ fills in its view fields, preferences, languageManager and popupDialog, wires
 * the click listeners and calls updateViews once the layout is bound, so every method here assumes
 * that binding has already happened. The update entry and its badge read state that
 * SplashScreenActivity leaves in UserSession and AppConfig. A successful language change comes
 * back through request code 1 and restarts MainActivity_.
 */
package ir.lorvilor.www.meb_otp.ui.setting;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.res.DeviceChecks;
import app.session.SessionPrefs;
import app.session.UserSession;

import org.androidannotations.api.builder.IntentBuilder;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.components.ChangePassDialog;
import ir.lorvilor.www.meb_otp.ui.BaseActivity;
import ir.lorvilor.www.meb_otp.ui.changelanguagescreen.ChangeLanguageActivity_;
import ir.lorvilor.www.meb_otp.ui.dialog.AlertDialogs.AlertDialogBuilder;
import ir.lorvilor.www.meb_otp.ui.loginscreen.LoginActivity_;
import ir.lorvilor.www.meb_otp.ui.mainscreen.MainActivity_;
import ir.lorvilor.www.meb_otp.ui.updateapp.UpdateAppActivity_;
import ir.lorvilor.www.meb_otp.util.AppConfig;
import ir.lorvilor.www.meb_otp.util.AppUtils;
import ir.lorvilor.www.meb_otp.util.CardNumberFormatter;
import ir.lorvilor.www.meb_otp.util.LanguageManager;
import ir.lorvilor.www.meb_otp.util.SnackbarUtils;

public class SettingActivity extends BaseActivity {
    TextView titleText;
    Switch fingerprintSwitch;
    TextView languageText;
    ImageView flagImage;
    View separatorView;
    protected LanguageManager languageManager;
    TextView versionText;
    ImageView updateImage;
    View updateSeparator;
    TextView updateText;
    RelativeLayout notifLayout;
    TextView notifText;
    SessionPrefs preferences;
    public ChangePassDialog popupDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * This runs after the views are bound. SettingActivity_ attaches the switch listener first, so
     * setChecked(true) here fires onFingerprintToggled, which writes the same preference again and
     * may start the permission check. setChecked(false) on a switch that is already unchecked
     * fires nothing.
     */
    void updateViews() {
        titleText.setText(getResources().getString(R.string.setting));
        versionText.setText(CardNumberFormatter.localize("3.1"));
        flagImage.setImageResource(languageManager.getFlagResource());
        // Without fingerprint hardware, the switch and its separator are hidden instead of set.
        // getOr(false) supplies false as the fallback value.
        if (DeviceChecks.hasFingerprintHardware(this))
            if (preferences.fingerPrintLogin().getOr(false))
                fingerprintSwitch.setChecked(true);
            else
                fingerprintSwitch.setChecked(false);
        else {
            fingerprintSwitch.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }
        // In the shown code, only SplashScreenActivity.checkVersion sets the update URL, and only
        // when it finds a forced or newer version. A null URL therefore hides the update label,
        // icon and separator together.
        if (UserSession.getInstance().getUpdateUrl() == null) {
            updateText.setVisibility(View.GONE);
            updateImage.setVisibility(View.GONE);
            updateSeparator.setVisibility(View.GONE);
        }
        // The badge is only ever made visible here and never hidden, so its layout default decides
        // what shows when no update is flagged.
        if (AppConfig.updateAvailable)
            notifLayout.setVisibility(View.VISIBLE);
        notifText.setText(CardNumberFormatter.localize("1"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden whenever this window takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void openLanguageScreen() {
        // SettingActivity_.onActivityResult matches request code 1 and passes the result to
        // handleLanguageResult.
        startActivityForResult(new Intent(this, ChangeLanguageActivity_.class), 1);
    }

    void openPasswordScreen() {
        // An offline tap only shows the error_01 snackbar. Online, a user who isn't logged in goes
        // to LoginActivity_, and a logged-in user gets the change-password popup, with its layout
        // inflated again on every tap.
        if (AppUtils.isConnected(this)) {
            if (!AppConfig.loggedIn)
                startActivity(new Intent(this, LoginActivity_.class));
            else
                popupDialog.showChangePassPopup(this, getLayoutInflater().inflate(R.layout.pop_up_change_password, null));

        } else
            SnackbarUtils.showInView(titleText, getResources().getString(R.string.error_01), 0);

    }

    void onFingerprintToggled(CompoundButton button, boolean isChecked) {
        // The choice is stored before any permission check, so the preference reads true even if
        // the permission is never granted.
        preferences.fingerPrintLogin().put(isChecked);

        // Turning the switch off needs no permission, so the method stops here.
        if (!isChecked) {
            return;
        }
        // When USE_FINGERPRINT is not granted, a rationale dialog is built if the system says one
        // should be shown; otherwise the permission is requested with code 1. When the permission
        // is already granted, nothing more happens.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT)
                != PackageManager.PERMISSION_GRANTED)
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.USE_FINGERPRINT)) {
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                builder.setTitleRes(R.string.fingerprint_permission_title);
                builder.setMessageRes(R.string.fingerprint_permission_text);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.create();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.USE_FINGERPRINT}, 1);
            }
    }

    void goBack() {
        onBackPressed();
    }

    void handleLanguageResult(int resultCode) {
        // Any result other than RESULT_OK leaves this screen as it is. On success, CLEAR_TOP
        // removes the activities above an existing MainActivity_ in the task, and this activity
        // finishes.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(this, MainActivity_.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    void openUpdateApp() {
        IntentBuilder<?> builder = UpdateAppActivity_.intent(this);
        // Tells the update screen which screen opened it.
        builder.extra("parent", "SettingFragment");
        ((UpdateAppActivity_.IntentBuilder_) builder).start();
    }
}
