/*
 * Host screen for registration. setupViews shows the current language's flag on the
 * change-language button, stores a fresh random UUID in the session and opens
 * RegisterGetUserPassFragment; later steps swap fragments through showFragment. openChangeLanguage
 * starts ChangeLanguageActivity_ with request code 1, and a RESULT_OK answer restarts this screen
 * so it is rebuilt under the new setting.
 */
package ir.lorvilor.www.meb_otp.ui.registerscreen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.session.SessionPrefs;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.ui.BaseActivity;
import ir.lorvilor.www.meb_otp.ui.changelanguagescreen.ChangeLanguageActivity_;
import ir.lorvilor.www.meb_otp.util.LanguageManager;

import java.util.UUID;

public class RegisterActivity extends BaseActivity {

    SessionPrefs sessionStore;

    protected LanguageManager languageManager;

    Button changeLangButton;

    ProgressBar progressBar;

    void setupViews() {
        changeLangButton.setCompoundDrawablesWithIntrinsicBounds(
                languageManager.getFlagResource(), 0, 0, 0
        );
        // RegisterFragment puts this UUID into the captcha URL, so each run of setupViews gives
        // the captcha request a new identifier.
        sessionStore.uuid().put(UUID.randomUUID().toString());
        showFragment(new RegisterGetUserPassFragment());
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    protected void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    void onLanguageChanged(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            startActivity(new Intent(this, RegisterActivity_.class));
            finish();
        }
    }

    void openChangeLanguage() {
        startActivityForResult(
                new Intent(this, ChangeLanguageActivity_.class),
                1
        );
    }

    protected void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

}
