/*
 * Drives the registration screen end to end under Robolectric against the fake server that Host
 * provides. open, toAppPassword and toActivationCode build on each other: open launches the
 * register activity and waits for the captcha issued for the device uuid, the next adds valid
 * credentials, and the last also sets the app password. The server's state (captcha per uuid, last
 * SMS per customer, stop and reset) and the app's SessionPrefs are what the assertions read.
 * Background work is awaited with Host.waitFor on shown text or dialogs, and activateHolding
 * pauses activation so a failure can be injected between the server accepting the code and the app
 * storing its keys.
 */
package ir.lorvilor.www.meb_otp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.security.Security;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import app.session.SessionPrefs;
import app.session.UserSession;
import ir.lorvilor.www.meb_otp.cryptography.OtpCryptoImpl;
import ir.lorvilor.www.meb_otp.ui.AppController;
import ir.lorvilor.www.meb_otp.ui.AppController_;
import ir.lorvilor.www.meb_otp.ui.changelanguagescreen.ChangeLanguageActivity_;
import ir.lorvilor.www.meb_otp.ui.mainscreen.MainActivity_;
import ir.lorvilor.www.meb_otp.ui.registerscreen.RegisterActivity_;
import stubs.keystore.AndroidKeyStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends Host {

    /**
     * Activity built by open; every helper reads its views from here, so open (directly or through
     * the step helpers) must run before them.
     */
    private Activity screen;
    /**
     * Device id that the app keeps in SessionPrefs; the fake server files the captcha text under
     * it, which lets tests type the right or a deliberately wrong answer.
     */
    private String uuid;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server in the field inherited from Host, which the helpers and
        // lambdas below share.
        server = Host.server();
    }

    @Test
    public void newInstallRegistersAndReachesTheMainScreen() throws Exception {
        Activity main = Host.register(server);

        assertEquals(MainActivity_.class, main.getClass());
        SessionPrefs prefs = new SessionPrefs(main);
        assertTrue(prefs.registered().get());
        assertFalse(prefs.fingerPrintLogin().get());
        assertFalse(prefs.en_CLIENT_PRIVATE_KEY().get().isEmpty());
        // The OTP_APP slots open to the app password signed by the client key kept in the CLIENT_PRIVATE_KEY slots.
        AppController app = AppController_.getInstance();
        // Ciphertext and IV are both read from prefs and opened with the keystore AES-GCM key
        // named by app.appTag; the expected value is recomputed with a new OtpCryptoImpl, so the
        // test fails if either the stored bytes or the signing key differ.
        String stored = app.getKeyStore().decryptAesGcm(app.appTag,
                app.getCipher().decodeCipherText(prefs.en_OTP_APP()), app.getCipher().decodeIv(prefs.iv_OTP_APP()));
        assertEquals(OtpCryptoImpl.create(main, null).sign("abc123"), stored);
    }

    @Test
    public void emptyFieldsShowTheirMessageAndSendNothing() throws Exception {
        open();
        // Validation stops at the first failing field, so each later submit fills one more field
        // to bring up the next message: no customer id gives error_1002, no password gives
        // error_1003, and an empty captcha gives error_1001.
        submitExpecting(R.string.error_1002);
        type(R.id.input_customer_id, "1001");
        submitExpecting(R.string.error_1003);
        type(R.id.input_password, "Pass1001");
        submitExpecting(R.string.error_1001);

        // The legal id field stays hidden until the legal checkbox is ticked, and ticking it also
        // changes the customer id hint; unticking restores both.
        View legalId = screen.findViewById(R.id.input_layout_userId);
        assertEquals(View.GONE, legalId.getVisibility());
        screen.findViewById(R.id.checkbox_legal).performClick();
        assertEquals(View.VISIBLE, legalId.getVisibility());
        assertEquals(screen.getString(R.string.username_hint_legal), ((TextView) screen.findViewById(R.id.input_customer_id)).getHint().toString());
        // The right captcha is typed but the legal id is still empty, so error_1004 is raised by
        // the screen's own check.
        type(R.id.pin_view_captcha, server.captchaText(uuid));
        submitExpecting(R.string.error_1004);

        screen.findViewById(R.id.checkbox_legal).performClick();
        assertEquals(View.GONE, legalId.getVisibility());
        assertEquals(screen.getString(R.string.username_hint), ((TextView) screen.findViewById(R.id.input_customer_id)).getHint().toString());
        assertNotNull("the captcha was never checked: nothing was sent", server.captchaText(uuid));
    }

    @Test
    public void serverErrorsReloadTheCaptchaOrGoBackToTheCredentials() throws Exception {
        open();
        // Appending "9" makes the answer always differ from the real captcha, so the server
        // answers with error_1001.
        fill("1001", "Pass1001", server.captchaText(uuid) + "9");
        answer(R.string.error_1001).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog makes the app load a new captcha. Waiting for it keeps the next
        // fill from using stale text, and the checks below show that the captcha field is cleared
        // while the customer id is kept.
        Host.waitFor(() -> server.captchaText(uuid) != null);
        captchaShown();
        assertEquals("", ((TextView) screen.findViewById(R.id.pin_view_captcha)).getText().toString());
        assertEquals("1001", ((TextView) screen.findViewById(R.id.input_customer_id)).getText().toString());

        // Unknown customer 9999 with a correct captcha gives error_1006; after it the customer id
        // field is cleared too, so the wait checks for both a new captcha and the empty field.
        fill("9999", "Pass1001", server.captchaText(uuid));
        answer(R.string.error_1006).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> server.captchaText(uuid) != null
                && ((TextView) screen.findViewById(R.id.input_customer_id)).getText().length() == 0);
        captchaShown();

        // The legal customer is known only with its legal id, which goes encrypted.
        screen.findViewById(R.id.checkbox_legal).performClick();
        // Customer 2002 reaches the app password step, where input_mobile_pass appears, only when
        // the legal id is filled in.
        type(R.id.input_userId, "10320456789");
        fill("2002", "Pass2002", server.captchaText(uuid));
        Host.waitFor(() -> screen.findViewById(R.id.input_mobile_pass) != null);
    }

    @Test
    public void appPasswordRules() throws Exception {
        toAppPassword();
        // appPasswordExpecting reads the dialog right after the click, so these rules are checked
        // on the device: empty fields give error_1003, an all-digit password and one with a space
        // give password_invalid, and a mismatched repeat gives error_03.
        appPasswordExpecting("", "", screen.getString(R.string.error_1003));
        appPasswordExpecting("123456", "123456", screen.getString(R.string.password_invalid));
        appPasswordExpecting("abc 123", "abc 123", screen.getString(R.string.password_invalid));
        appPasswordExpecting("abc123", "abc124", screen.getString(R.string.error_03));
        // None of the attempts passed, so the activation code step never appeared.
        assertEquals(null, screen.findViewById(R.id.pin_view_activation_code));
    }

    @Test
    public void wrongActivationCodeThenFingerprintOffer() throws Exception {
        toActivationCode();
        String code = server.lastSms("1001");
        // Adding one modulo 1000000 and zero-padding to six digits always gives a different
        // six-digit code: "012345" becomes "012346" and "999999" wraps to "000000".
        type(R.id.pin_view_activation_code, String.format(Locale.US, "%06d", (Integer.parseInt(code) + 1) % 1000000));
        screen.findViewById(R.id.button_register).performClick();
        Host.waitFor(() -> texts().contains(screen.getString(R.string.error_1008)));
        SessionPrefs prefs = new SessionPrefs(screen);
        // A rejected code leaves the device unregistered.
        assertFalse(prefs.registered().get());

        // The fingerprint hardware and one enrolled finger are faked only before the retry, so the
        // successful activation is what brings up the fingerprint login offer.
        ShadowFingerprintManager fingerprint = Shadow.extract(screen.getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setDefaultFingerprints(1);
        type(R.id.pin_view_activation_code, code);
        screen.findViewById(R.id.button_register).performClick();
        Host.waitFor(() -> shownAlert() != null);
        AlertDialog offer = shownAlert();
        assertEquals(screen.getString(R.string.finger_print_title), ((TextView) offer.findViewById(R.id.alertTitle)).getText().toString());
        // Accepting the offer opens the main screen with both registered and fingerprint login
        // stored as true.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(MainActivity_.class, Host.next().getClass());
        assertTrue(prefs.registered().get());
        assertTrue(prefs.fingerPrintLogin().get());
    }

    @Test
    public void keyThatCannotBeStoredIsShownAndLeavesTheDeviceUnregistered() throws Exception {
        toActivationCode();
        SessionPrefs prefs = new SessionPrefs(screen);
        try {
            // The keystore goes away once the server has accepted the code, before the app key is stored.
            activateHolding(() -> Security.removeProvider(AndroidKeyStoreProvider.NAME));
            Host.waitFor(() -> texts().contains(screen.getString(R.string.error_unknown)));
        } finally {
            AndroidKeyStoreProvider.install();
        }
        assertFalse(prefs.registered().get());
    }

    @Test
    public void lostConnectionWhenSettingTheLocalPassIsShown() throws Exception {
        toActivationCode();
        // The server stops after it has accepted the code, so the app's next request fails with
        // the connection error error_01.
        activateHolding(server::stop);
        Host.waitFor(() -> texts().contains(screen.getString(R.string.error_01)));
    }

    @Test
    public void refusedLoginAfterTheFingerprintChoiceIsShown() throws Exception {
        AlertDialog offer = fingerprintOffer();
        // The server is reset before the offer is declined, so the login that the app performs
        // after the choice is refused with error_1070.
        server.reset();
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> texts().contains(screen.getString(R.string.error_1070)));
    }

    @Test
    public void lostConnectionAtTheLoginAfterTheFingerprintChoiceIsShown() throws Exception {
        AlertDialog offer = fingerprintOffer();
        // With the server stopped, the login that follows the declined offer fails with error_01.
        server.stop();
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> texts().contains(screen.getString(R.string.error_01)));
    }

    @Test
    public void changeLanguageButtonRebuildsTheScreen() throws Exception {
        open();
        screen.findViewById(R.id.button_change_lang).performClick();
        Intent change = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChangeLanguageActivity_.class.getName(), change.getComponent().getClassName());

        // An OK result from the language screen makes the register screen finish and start itself
        // again; Host.next returns the new instance.
        shadowOf(screen).receiveResult(change, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertEquals(RegisterActivity_.class, Host.next().getClass());
    }

    private void open() throws Exception {
        // setup() takes the activity through create, start and resume, which makes it load its
        // first captcha.
        screen = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
        uuid = new SessionPrefs(screen).uuid().get();
        // The captcha is fetched in the background; the server holds text for this uuid once it
        // has issued one.
        Host.waitFor(() -> server.captchaText(uuid) != null);
        captchaShown();
    }

    /** Lets the clock run until Picasso has put the captcha image in place of its placeholder (past its batch delay). */
    private void captchaShown() throws Exception {
        // Each poll moves the main looper on by 50 ms. The drawable is null before anything is set
        // and of another class while the placeholder shows, so only the loaded image ends the
        // wait.
        Host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Drawable image = ((ImageView) screen.findViewById(R.id.image_view_captcha)).getDrawable();
            return image != null && image.getClass().getSimpleName().equals("PicassoDrawable");
        });
    }

    private void toAppPassword() throws Exception {
        open();
        // Customer 1001 with password Pass1001 and the right captcha passes, and the screen moves
        // on to the app password form.
        fill("1001", "Pass1001", server.captchaText(uuid));
        Host.waitFor(() -> screen.findViewById(R.id.input_mobile_pass) != null);
    }

    private void toActivationCode() throws Exception {
        toAppPassword();
        // "abc123" passes the app password rules, so the activation code form appears.
        type(R.id.input_mobile_pass, "abc123");
        type(R.id.input_mobile_repass, "abc123");
        screen.findViewById(R.id.button_register).performClick();
        Host.waitFor(() -> screen.findViewById(R.id.pin_view_activation_code) != null);
    }

    /**
     * Sends the right code and runs the step once the server's answer is read: the app then waits
     * here, at UserSession.getInstance (synchronized on its class), until the step is done.
     */
    private void activateHolding(Runnable step) throws Exception {
        SessionPrefs prefs = new SessionPrefs(screen);
        type(R.id.pin_view_activation_code, server.lastSms("1001"));
        synchronized (UserSession.class) {
            screen.findViewById(R.id.button_register).performClick();
            // clientId becomes non-empty once the server's answer has been stored, and the step
            // runs while the click's work is still held on the UserSession class monitor; leaving
            // the block lets the app go on.
            Host.waitFor(() -> !prefs.clientId().get().isEmpty());
            step.run();
        }
    }

    /** Activates on a device with a fingerprint and returns the offer of fingerprint login. */
    private AlertDialog fingerprintOffer() throws Exception {
        toActivationCode();
        // Same path as wrongActivationCodeThenFingerprintOffer but with the right code at once,
        // stopping at the offer so each test can choose its own button.
        ShadowFingerprintManager fingerprint = Shadow.extract(screen.getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setDefaultFingerprints(1);
        type(R.id.pin_view_activation_code, server.lastSms("1001"));
        screen.findViewById(R.id.button_register).performClick();
        Host.waitFor(() -> shownAlert() != null);
        return shownAlert();
    }

    private void fill(String customerId, String password, String captcha) {
        type(R.id.input_customer_id, customerId);
        type(R.id.input_password, password);
        type(R.id.pin_view_captcha, captcha);
        // Nothing is awaited here; each caller waits for the result it expects.
        screen.findViewById(R.id.button_submit).performClick();
    }

    private void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private List<String> texts() {
        // Gathers every text under the content view, so inline error messages can be found without
        // knowing which view shows them.
        return Host.texts(screen.findViewById(android.R.id.content));
    }

    private void submitExpecting(int message) throws Exception {
        screen.findViewById(R.id.button_submit).performClick();
        Host.waitFor(() -> texts().contains(screen.getString(message)));
    }

    private AlertDialog answer(int message) throws Exception {
        Host.waitFor(() -> shownAlert() != null
                && ((TextView) shownAlert().findViewById(android.R.id.message)).getText().toString().equals(screen.getString(message)));
        return shownAlert();
    }

    private static AlertDialog shownAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is an AlertDialog that is still showing, so waits stay
        // false once a dialog has been dismissed.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private void appPasswordExpecting(String password, String repeat, String message) throws Exception {
        type(R.id.input_mobile_pass, password);
        type(R.id.input_mobile_repass, repeat);
        screen.findViewById(R.id.button_register).performClick();
        // No wait: local validation shows its dialog before performClick returns, and the cast
        // fails if the latest dialog is not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming dismisses the dialog so that the next case starts clean.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
