/*
 * Applies a language choice: each button handler passes a fixed locale code to setLanguage, which
 * closes the screen after reporting whether the locale manager accepted it.
 */
package ir.lorvilor.www.meb_otp.ui.changelanguagescreen;

import android.app.Activity;

import ir.lorvilor.www.meb_otp.service.network.ApiClient;
import ir.lorvilor.www.meb_otp.ui.BaseActivity;

public class ChangeLanguageActivity extends BaseActivity {
    public void selectPersian() {
        setLanguage("fa");
    }

    public void selectEnglish() {
        setLanguage("en");
    }
    ApiClient networkService;

    public void setLanguage(String languageCode) {
        if (localeManager.setLocale(languageCode)) {
            setResult(Activity.RESULT_OK);
            // Runs only after a successful change; a refused change returns RESULT_CANCELED and
            // keeps the cards.
            networkService.clearCards();
        }
        else
            setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
