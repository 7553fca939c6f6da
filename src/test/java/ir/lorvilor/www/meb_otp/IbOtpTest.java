/*
 * Tests the internet-bank OTP tab. After Host.register logs customer 1001 in, a test opens the
 * tab, activates it and generates passwords from a typed or scanned code. Each password is checked
 * against what OtpGenerator.generateHotp computes from the key the server issued last. The helpers
 * run in the order openTab, activate, generate, each polling with Host.waitFor until the panel it
 * needs is visible. A restarted MainActivity_ and a key regeneration show that the stored key is
 * reused until it is replaced.
 */
package ir.lorvilor.www.meb_otp;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.session.SessionPrefs;
import ir.lorvilor.www.meb_otp.cryptography.OtpGenerator;
import ir.lorvilor.www.meb_otp.ui.mainscreen.MainActivity_;
import ir.lorvilor.www.meb_otp.ui.mainscreen.ibotp.IbOtpFragment;
import ir.lorvilor.www.meb_otp.util.CardNumberFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IbOtpTest extends Host {


    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, which Host stops after the test.
        server = Host.server();
    }

    /** Opens the internet-bank tab and waits for its panels. */
    private static void openTab(Activity main) throws Exception {
        main.findViewById(R.id.menu_ib).performClick();
        // The wait is for the panel to exist in the tree, not for it to be visible.
        Host.waitFor(() -> main.findViewById(R.id.ll_generateCode) != null);
    }

    private static boolean shown(Activity main, int id) {
        // A missing view makes this throw NullPointerException, so it is only called after
        // openTab.
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void activate(Activity main) throws Exception {
        main.findViewById(R.id.btnActivateIbOtp).performClick();
        // Activation has succeeded once the generate panel replaces the activate panel.
        Host.waitFor(() -> shown(main, R.id.ll_generateCode) && !shown(main, R.id.ll_activate_ib_otp));
    }

    /** The password the bank expects for a code, with the key it issued last. */
    private String expected(String code) {
        // The key is read from the server on each call, so after regeneration this uses the new
        // key. It asks for six digits with no check digit.
        return OtpGenerator.generateHotp(server.ibOtpKey("1001"), code, 6, false);
    }

    /** Types a code, taps generate and returns the password shown in its card, in Latin digits. */
    private static String generate(Activity main, String code) throws Exception {
        ((TextView) main.findViewById(R.id.edt_code)).setText(code);
        main.findViewById(R.id.btn_generate_password).performClick();
        Host.waitFor(() -> shown(main, R.id.cvPin2));
        // The card shows localized digits, and format turns them back into Latin ones.
        return CardNumberFormatter.format(((TextView) main.findViewById(R.id.txtPin2)).getText().toString());
    }

    @Test
    public void activateThenGenerateFromAScannedCode() throws Exception {
        Activity main = Host.register(server);
        openTab(main);
        // Before activation only the activate panel is shown.
        assertTrue(shown(main, R.id.ll_activate_ib_otp));
        assertFalse(shown(main, R.id.ll_generateCode));

        activate(main);
        assertTrue(new SessionPrefs(main).ibOtpRegistered().get());

        main.findViewById(R.id.img_qr_reader).performClick();
        // The QR button starts a scan for a result with SCAN_ACTION. The scanned value comes back
        // in SCAN_RESULT and fills the code field.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IbOtpFragment.SCAN_ACTION, scan.intent.getAction());
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(IbOtpFragment.SCAN_RESULT, "4711"));
        Host.waitFor(() -> "4711".equals(((TextView) main.findViewById(R.id.edt_code)).getText().toString()));
        main.findViewById(R.id.btn_generate_password).performClick();
        Host.waitFor(() -> shown(main, R.id.cvPin2));
        String password = expected("4711");
        // The password is compared in the view's localized form.
        assertEquals(CardNumberFormatter.localize(password), ((TextView) main.findViewById(R.id.txtPin2)).getText().toString());

        main.findViewById(R.id.img_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button copies the Latin form. Clear then empties the field and hides the
        // password card.
        assertEquals(password, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        main.findViewById(R.id.rl_clear).performClick();
        assertEquals("", ((TextView) main.findViewById(R.id.edt_code)).getText().toString());
        assertFalse(shown(main, R.id.cvPin2));
    }

    @Test
    public void keptKeyGivesTheSamePasswordUntilRegenerated() throws Exception {
        Activity main = Host.register(server);
        openTab(main);
        activate(main);

        main.findViewById(R.id.btn_generate_password).performClick();
        // An empty code is refused with the ib_code_hint error on the field, and no password is
        // shown.
        Host.waitFor(() -> ((TextView) main.findViewById(R.id.edt_code)).getError() != null);
        assertEquals(main.getString(R.string.ib_code_hint), ((TextView) main.findViewById(R.id.edt_code)).getError().toString());
        assertFalse(shown(main, R.id.cvPin2));

        String first = generate(main, "1234567");
        assertEquals(expected("1234567"), first);

        // A new MainActivity_ built from the same intent finds the registration kept, so the tab
        // opens straight on the generate panel.
        Activity restarted = Robolectric.buildActivity(MainActivity_.class, main.getIntent()).setup().get();
        openTab(restarted);
        Host.waitFor(() -> shown(restarted, R.id.ll_generateCode));
        assertFalse(shown(restarted, R.id.ll_activate_ib_otp));
        // Same key and same code give the same password.
        assertEquals(first, generate(restarted, "1234567"));

        // Regeneration is confirmed in a dialog. The wait lasts until the server's key changes and
        // the old password card is hidden.
        String oldKey = server.ibOtpKey("1001");
        restarted.findViewById(R.id.imgRegenerateKeyIbOTP).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> !oldKey.equals(server.ibOtpKey("1001")) && !shown(restarted, R.id.cvPin2));
        String second = generate(restarted, "1234567");
        // The new key yields a different password for the same code, and it matches the server's
        // new key.
        assertNotEquals(first, second);
        assertEquals(expected("1234567"), second);
    }

    @Test
    public void checksumFlagAppendsTheCheckDigit() {
        String plain = OtpGenerator.generateHotp("key", "4711", 6, false);
        // With the checksum flag, the same six digits get computeCheckDigit of their numeric value
        // appended.
        assertEquals(plain + OtpGenerator.computeCheckDigit(Long.parseLong(plain), 6),
                OtpGenerator.generateHotp("key", "4711", 6, true));
    }
}
