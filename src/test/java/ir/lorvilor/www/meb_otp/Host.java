package ir.lorvilor.www.meb_otp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.keystore.AndroidKeyStoreProvider;
import stubs.server.BankServer;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for the tests: the keystore stand-in, fresh singletons, the app's threads, the next screen. */
public final class Host {

    private Host() {
    }

    /** Installs the keystore stand-in; called from @BeforeClass, before Robolectric creates the application. */
    public static void install() {
        AndroidKeyStoreProvider.install();
    }

    /** Drops the process-wide singletons that outlive a Robolectric test. */
    public static void start() throws Exception {
        System.clearProperty("otp.base_url");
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
