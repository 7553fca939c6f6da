package ir.lorvilor.www.meb_otp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.appcompat.app.AlertDialog;

import app.session.SessionPrefs;
import ir.lorvilor.www.meb_otp.ui.registerscreen.RegisterActivity_;
import stubs.keystore.AndroidKeyStoreProvider;
import stubs.server.BankServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests, and their base class: the keystore stand-in, fresh singletons, the app's threads,
 * the next screen, its dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    /** Installs the keystore stand-in: @BeforeClass runs before Robolectric creates the application. */
    @BeforeClass
    public static void install() {
        AndroidKeyStoreProvider.install();
    }

    /** Drops the process-wide singletons that outlive a Robolectric test. */
    @Before
    public void start() throws Exception {
        System.clearProperty("otp.base_url");
        ir.lorvilor.www.meb_otp.util.AppConfig.loggedIn = false;
        ir.lorvilor.www.meb_otp.util.AppConfig.updateAvailable = false;
        // The picasso aar's provider, which the phone creates at start (Picasso.get() needs it).
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        for (String name : new String[]{"app.config.AppConfigHolder", "app.session.SessionTimerHolder", "app.session.UserSession",
                "ir.lorvilor.www.meb_otp.service.network.SingletonApiClient"}) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType().getName().equals(name)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** The bank-server stand-in of a test that starts one; stopped after each test. */
    protected BankServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    /** Starts the bank-server stand-in on a free local port and points the app's base_url at it. */
    public static BankServer server() throws Exception {
        BankServer server = new BankServer();
        server.start(0);
        System.setProperty("otp.base_url", server.baseUrl());
        return server;
    }

    /** Runs the main looper and lets the app's background tasks run until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached in time");
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity that the app starts and creates it as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Class<T> type = (Class<T>) Class.forName(started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /**
     * Registers customer 1001 (password Pass1001, app password "abc123") through the registration
     * screens, reading the captcha and the SMS code from the server, and returns the main screen
     * that is reached, logged in. On a device with a fingerprint the offer of fingerprint login is accepted.
     */
    public static Activity register(BankServer server) throws Exception {
        Activity screen = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
        String uuid = new SessionPrefs(screen).uuid().get();
        waitFor(() -> server.captchaText(uuid) != null);
        ((TextView) screen.findViewById(R.id.input_customer_id)).setText("1001");
        ((TextView) screen.findViewById(R.id.input_password)).setText("Pass1001");
        ((TextView) screen.findViewById(R.id.pin_view_captcha)).setText(server.captchaText(uuid));
        screen.findViewById(R.id.button_submit).performClick();
        waitFor(() -> screen.findViewById(R.id.input_mobile_pass) != null);
        ((TextView) screen.findViewById(R.id.input_mobile_pass)).setText("abc123");
        ((TextView) screen.findViewById(R.id.input_mobile_repass)).setText("abc123");
        screen.findViewById(R.id.button_register).performClick();
        waitFor(() -> screen.findViewById(R.id.pin_view_activation_code) != null);
        ((TextView) screen.findViewById(R.id.pin_view_activation_code)).setText(server.lastSms("1001"));
        screen.findViewById(R.id.button_register).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return next();
    }

    /** Waits for a dialog that the app shows, other than the one given. */
    public static AlertDialog awaitDialog(Dialog previous) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static Button button(Dialog dialog, int which) {
        return ((AlertDialog) dialog).getButton(which);
    }

    /** The texts of the visible TextViews (buttons and fields included) under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0)
                texts.add(text.toString());
            else if (hint != null && hint.length() > 0)
                texts.add(hint.toString());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
