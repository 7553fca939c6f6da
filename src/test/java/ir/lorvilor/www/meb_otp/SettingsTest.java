/*
 * Tests the settings screen and the screens it opens: language change, the fingerprint switch, the
 * update row, the FAQ and the mobile password change popup. AppConfig.updateAvailable and
 * AppConfig.loggedIn are static flags, so they are reset before every test. The password tests
 * build a registered and logged-in session through loggedInSettings against Host's fake server,
 * and follow activities that a click starts with Host.next. Each awaitDialog call is given the
 * dialog from the step before it, and message and button read the dialog that comes back.
 */
package ir.lorvilor.www.meb_otp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import app.session.SessionPrefs;
import ir.lorvilor.www.meb_otp.ui.changelanguagescreen.ChangeLanguageActivity_;
import ir.lorvilor.www.meb_otp.ui.dialog.AlertDialogs;
import ir.lorvilor.www.meb_otp.ui.ib_faq.FAQIbActivity_;
import ir.lorvilor.www.meb_otp.ui.loginscreen.LoginActivity_;
import ir.lorvilor.www.meb_otp.ui.mainscreen.MainActivity_;
import ir.lorvilor.www.meb_otp.ui.setting.SettingActivity_;
import ir.lorvilor.www.meb_otp.ui.splashscreen.SplashScreenActivity_;
import ir.lorvilor.www.meb_otp.ui.updateapp.UpdateAppActivity_;
import ir.lorvilor.www.meb_otp.util.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends Host {


    @Before
    public void setUp() throws Exception {
        // These static flags outlive a test within the same JVM; clearing them keeps the update
        // row hidden and makes the password row require a login.
        AppConfig.updateAvailable = false;
        AppConfig.loggedIn = false;
    }

    private static int flag(Activity screen) {
        // Resource id that the flag drawable was created from, so the image can be compared with
        // the R.drawable constants.
        return shadowOf(((ImageView) screen.findViewById(R.id.image_view_flag)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void languageSwitchStoresLocaleAndRestartsMain() throws Exception {
        SettingActivity_ settings = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        // The default locale is Farsi: a Farsi title, flag_fa and the version written in Farsi
        // digits.
        assertTrue(Host.texts(settings.getWindow().getDecorView()).contains("تنظیمات"));
        assertEquals(R.drawable.flag_fa, flag(settings));
        assertEquals("۳.۱", ((TextView) settings.findViewById(R.id.text_view_version)).getText().toString());

        settings.findViewById(R.id.text_view_language).performClick();
        Intent request = shadowOf(settings).getNextStartedActivity();
        ChangeLanguageActivity_ language = Robolectric.buildActivity(ChangeLanguageActivity_.class, request).setup().get();
        // The English button stores "en" and finishes the language screen; its result code is then
        // passed back to settings through receiveResult.
        language.findViewById(R.id.button_english).performClick();
        assertTrue(language.isFinishing());
        assertEquals("en", new SessionPrefs(language).locale().get());

        shadowOf(settings).receiveResult(request, shadowOf(language).getResultCode(), null);
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        // Settings restarts the main screen with CLEAR_TOP and finishes itself; a settings screen
        // built afterwards reads the stored locale, giving English text, flag_en and Latin digits.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(settings.isFinishing());

        SettingActivity_ again = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        assertTrue(Host.texts(again.getWindow().getDecorView()).contains("Settings"));
        assertEquals(R.drawable.flag_en, flag(again));
        assertEquals("3.1", ((TextView) again.findViewById(R.id.text_view_version)).getText().toString());
    }

    @Test
    public void fingerprintSwitchHiddenWithoutHardwareAndStoresEachChange() throws Exception {
        SettingActivity_ bare = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        // Before the hardware is faked, both the switch and its separator are hidden.
        assertEquals(View.GONE, bare.findViewById(R.id.switch_fingerprint).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.separator1).getVisibility());
        bare.findViewById(R.id.imgBack).performClick();
        assertTrue(bare.isFinishing());

        ShadowFingerprintManager reader = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        SettingActivity_ settings = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        Switch toggle = settings.findViewById(R.id.switch_fingerprint);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertFalse(toggle.isChecked());
        SessionPrefs prefs = new SessionPrefs(settings);

        // Each click flips the switch and writes the preference at once; turning it on also
        // requests USE_FINGERPRINT.
        toggle.performClick();
        assertTrue(prefs.fingerPrintLogin().get());
        assertEquals(android.Manifest.permission.USE_FINGERPRINT, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        toggle.performClick();
        assertFalse(prefs.fingerPrintLogin().get());
        // The third click leaves it on, and a newly built settings screen shows it checked, so the
        // switch is initialised from the stored value.
        toggle.performClick();
        assertTrue(Robolectric.buildActivity(SettingActivity_.class).setup().get()
                .<Switch>findViewById(R.id.switch_fingerprint).isChecked());
    }

    @Test
    public void updateRowOpensUpdateScreenWhichOpensDownloadAddress() throws Exception {
        server = Host.server();
        SettingActivity_ noUpdate = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        assertEquals(View.GONE, noUpdate.findViewById(R.id.text_view_update).getVisibility());

        // The server now reports version 3.2, and the splash screen shows the optional update
        // offer. Declining it continues to the next screen and leaves the update marked as
        // available, so the new settings screen shows the notifx badge and the update row.
        server.setAppVersion("3.2", false);
        Robolectric.buildActivity(SplashScreenActivity_.class).setup();
        Dialog offer = awaitDialog(null);
        assertEquals(noUpdate.getString(R.string.optional_update_message), message(offer));
        button(offer, DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.next();
        SettingActivity_ settings = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.notifx).getVisibility());
        settings.findViewById(R.id.text_view_update).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        // The update screen is started with the extra parent set to "SettingFragment".
        assertEquals("SettingFragment", started.getStringExtra("parent"));
        UpdateAppActivity_ update = Robolectric.buildActivity(UpdateAppActivity_.class, started).setup().get();
        assertTrue(Host.texts(update.getWindow().getDecorView()).contains(update.getString(R.string.update_app_message)));

        update.findViewById(R.id.button_update).performClick();
        // The update button opens the download address with an ACTION_VIEW intent.
        Intent browser = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://otp.example/download/otp.apk", browser.getDataString());
    }

    @Test
    public void faqScreenShowsTextAndBackCloses() throws Exception {
        FAQIbActivity_ faq = Robolectric.buildActivity(FAQIbActivity_.class).setup().get();
        assertEquals(faq.getString(R.string.faq_ib_otp), ((TextView) faq.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(Host.texts(faq.getWindow().getDecorView()).contains("پرسش‌های متداول"));
        faq.findViewById(R.id.imgBack).performClick();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void passwordChangeThenOnlyTheNewPasswordUnlocks() throws Exception {
        View popup = openPopup(loggedInSettings());
        submit(popup, "abc123", "xyz789", "xyz789");
        Dialog done = awaitDialog(null);
        assertEquals(popup.getContext().getString(R.string.info_local_pass_changed), message(done));
        button(done, DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming the success dialog leads to login, where the old password abc123 is refused
        // with error_04, no activity is started, and xyz789 reaches the main screen.
        Activity login = Host.next();
        assertEquals(LoginActivity_.class, login.getClass());
        type(login, "abc123");
        Dialog refused = awaitDialog(done);
        assertEquals(login.getString(R.string.error_04), message(refused));
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
        button(refused, DialogInterface.BUTTON_POSITIVE).performClick();
        type(login, "xyz789");
        assertEquals(MainActivity_.class, Host.next().getClass());
    }

    @Test
    public void newPasswordNotStoredSaysSo() throws Exception {
        View popup = openPopup(loggedInSettings());
        submit(popup, "abc123", "xyz789", "xyz789");
        // the keystore fails after the server has taken the change
        java.security.Security.removeProvider(stubs.keystore.AndroidKeyStoreProvider.NAME);
        // The finally block puts the keystore provider back for the tests that follow.
        try {
            assertEquals(popup.getContext().getString(R.string.error_unknown), message(awaitDialog(null)));
        } finally {
            stubs.keystore.AndroidKeyStoreProvider.install();
        }
    }

    @Test
    public void dialogWithoutTitleShows() {
        SettingActivity_ settings = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        // The builder is given no title, and the message must still appear in the dialog.
        new AlertDialogs.AlertDialogBuilder(settings).setMessageRes(R.string.error_unknown).setPositiveButton(R.string.button_confirm, null).create();
        assertEquals(settings.getString(R.string.error_unknown), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void changePopupRulesEachShowTheirMessage() throws Exception {
        SettingActivity_ settings = loggedInSettings();
        View popup = openPopup(settings);
        // Each row holds the old password, the new password, the repeat and the name of the
        // expected string resource. Wrong old passwords are counted across the rows in between,
        // even though those rows use the right old password: wrong1, wrong2 and wrong3 each give
        // error_invalid_pass, and wrong4, the fourth wrong one, gives the info message that forces
        // a new login.
        String[][] cases = {
                {"", "xyz789", "xyz789", "error_enter_old_mobile_pass"},
                {"wrong1", "xyz789", "xyz789", "error_invalid_pass"},
                {"abc123", "", "", "msg_set_new_pass"},
                {"abc123", "abc123", "abc123", "error_equal_old_new_pass"},
                {"abc123", "abcdef", "abcdef", "password_invalid"},
                {"abc123", "xyz789", "xyz788", "msg_check_renew_pass"},
                {"wrong2", "xyz789", "xyz789", "error_invalid_pass"},
                {"wrong3", "xyz789", "xyz789", "error_invalid_pass"},
                {"wrong4", "xyz789", "xyz789", "info_should_login_again_change_pass_mobile"}};
        Dialog dialog = null;
        for (String[] c : cases) {
            submit(popup, c[0], c[1], c[2]);
            dialog = awaitDialog(dialog);
            // The resource id is looked up by name at run time so that the table can hold plain
            // names.
            int id = settings.getResources().getIdentifier(c[3], "string", settings.getPackageName());
            assertEquals(c[0] + "/" + c[1], settings.getString(id), message(dialog));
            // Info dialogs are left open in the loop; the last one, which is an info dialog, is
            // confirmed after the loop and sends the app to login.
            if (!c[3].startsWith("info"))
                button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
        }
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the posted start of the login screen run before the
        // assertion.
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity_.class.getName(), shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the password row shows error_01 inline and starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SettingActivity_ offline = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        offline.findViewById(R.id.text_view_password).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Host.texts(offline.getWindow().getDecorView()).contains(offline.getString(R.string.error_01)));
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Registers; as after an offline login the password row opens login, and logging in online comes back to settings. */
    private SettingActivity_ loggedInSettings() throws Exception {
        server = Host.server();
        Activity main = Host.register(server);
        // Activities started during registration are cleared so that later checks of
        // getNextStartedActivity see only new starts.
        shadowOf((Application) RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // loggedIn is set to false as after an offline login, so the password row first opens the
        // login screen.
        AppConfig.loggedIn = false;
        SettingActivity_ settings = openSettings(main);
        settings.findViewById(R.id.text_view_password).performClick();
        Activity login = Host.next();
        assertEquals(LoginActivity_.class, login.getClass());
        type(login, "abc123");
        // After a successful login, the next activity must be the main screen, from which settings
        // is opened again.
        return openSettings(Host.next());
    }

    private static SettingActivity_ openSettings(Activity main) throws Exception {
        assertEquals(MainActivity_.class, main.getClass());
        main.findViewById(R.id.image_view_setting).performClick();
        return Host.next();
    }

    private static View openPopup(SettingActivity_ settings) {
        settings.findViewById(R.id.text_view_password).performClick();
        // The change form lives in a popup window rather than a dialog; its content view is what
        // submit fills in.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void submit(View popup, String old, String pass, String repeat) {
        ((TextView) popup.findViewById(R.id.input_mobile_old_pass)).setText(old);
        ((TextView) popup.findViewById(R.id.input_mobile_pass)).setText(pass);
        ((TextView) popup.findViewById(R.id.input_mobile_repass)).setText(repeat);
        popup.findViewById(R.id.button_submit).performClick();
    }

    private static void type(Activity login, String password) {
        ((TextView) login.findViewById(R.id.input_mobile)).setText(password);
        // The login screen takes the password in input_mobile and checks it when login is clicked.
        login.findViewById(R.id.login).performClick();
    }
}
