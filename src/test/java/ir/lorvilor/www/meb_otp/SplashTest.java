/*
 * Robolectric tests of where the splash screen sends the user. Each test builds
 * SplashScreenActivity_, which asks the test server for the app version, then checks the next
 * started activity or the AlertDialog shown. Tests write SessionPrefs values (registered,
 * lastUpdateReject) before building a splash to steer its route, and change the server's announced
 * version or stop it. The outcome comes later than setup() returns, so routed(), Host.waitFor and
 * awaitDialog poll for it. awaitDialog is given the dialog already seen when a later one is
 * expected.
 */
package ir.lorvilor.www.meb_otp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.session.SessionPrefs;
import ir.lorvilor.www.meb_otp.ui.loginscreen.LoginActivity_;
import ir.lorvilor.www.meb_otp.ui.registerscreen.RegisterActivity_;
import ir.lorvilor.www.meb_otp.ui.splashscreen.SplashScreenActivity_;
import ir.lorvilor.www.meb_otp.ui.updateapp.UpdateAppActivity_;
import ir.lorvilor.www.meb_otp.util.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends Host {

    private SessionPrefs prefs;

    @Before
    public void setUp() throws Exception {
        // The server field is inherited from Host; tests below change its announced version, stop
        // it or restart it.
        server = Host.server();
        // Robolectric gives each test a fresh application, so these preferences start empty.
        prefs = new SessionPrefs(RuntimeEnvironment.getApplication());
    }

    /**
     * The intent that routed() last took, kept so tests can read its extras after checking the
     * target class.
     */
    private Intent started;

    /** The class of the next screen the app started (kept in started), without creating it. */
    private Class<?> routed() throws Exception {
        // getNextStartedActivity removes the intent it returns from Robolectric's record, so each
        // call sees a given start only once; the loop polls until the splash has started
        // something.
        Host.waitFor(() -> (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Only the class name is resolved, so the target screen is compared with the generated _
        // classes without being created.
        return Class.forName(started.getComponent().getClassName());
    }

    @Test
    public void sameVersionGoesToRegistrationOrLogin() throws Exception {
        // With nothing stored in the preferences the splash routes to registration and reports no
        // update.
        Robolectric.buildActivity(SplashScreenActivity_.class).setup();
        assertEquals(RegisterActivity_.class, routed());
        assertFalse(AppConfig.updateAvailable);

        // Marking the app registered switches the same route to the login screen.
        prefs.registered().put(true);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();
        assertEquals(LoginActivity_.class, routed());
        assertFalse(started.getBooleanExtra("IS_UNAUTHORIZED", false));
        // A plain routing finishes the splash and shows no dialog at all.
        assertTrue(splash.isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // after a 401 the splash is started with IS_UNAUTHORIZED, which only the login screen is given
        Intent unauthorized = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity_.class).putExtra("IS_UNAUTHORIZED", true);
        Robolectric.buildActivity(SplashScreenActivity_.class, unauthorized).setup();
        assertEquals(LoginActivity_.class, routed());
        assertTrue(started.getBooleanExtra("IS_UNAUTHORIZED", false));
    }

    @Test
    public void newerOptionalVersionAsksOnceAndLaterIsRememberedForThePeriod() throws Exception {
        // Announcing 3.2 without force makes the splash ask the optional update question before
        // routing anywhere.
        server.setAppVersion("3.2", false);
        Robolectric.buildActivity(SplashScreenActivity_.class).setup();
        AlertDialog asked = awaitDialog(null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.optional_update_message), message(asked));
        assertTrue(AppConfig.updateAvailable);

        // Taking the time before the click bounds the stored rejection time: it must lie between
        // this value and the time read after the route.
        long before = System.currentTimeMillis();
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(RegisterActivity_.class, routed());
        long rejected = prefs.lastUpdateReject().get();
        assertTrue(rejected >= before && rejected <= System.currentTimeMillis());

        // within update_question_not_asked_period (7 days) the question is not asked again
        prefs.lastUpdateReject().put(System.currentTimeMillis() - 6L * 24 * 60 * 60 * 1000);
        Robolectric.buildActivity(SplashScreenActivity_.class).setup();
        assertEquals(RegisterActivity_.class, routed());
        // The latest dialog is still the first one, so no new question was shown, while
        // updateAvailable is still set from the server's answer.
        assertTrue(ShadowDialog.getLatestDialog() == asked);
        assertTrue(AppConfig.updateAvailable);

        // after it, it is asked again, and "update" opens the update screen
        prefs.lastUpdateReject().put(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();
        // Passing the old dialog makes awaitDialog wait for the new question rather than return
        // the first one.
        AlertDialog again = awaitDialog(asked);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(UpdateAppActivity_.class, routed());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void versionPartsCompareAsNumbers() throws Exception {
        // As numbers 10 is greater than 2, so 3.10 counts as newer just as 3.2 did; compared as
        // text, "3.10" would sort below "3.2".
        server.setAppVersion("3.10", false);
        Robolectric.buildActivity(SplashScreenActivity_.class).setup();
        AlertDialog asked = awaitDialog(null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.optional_update_message), message(asked));

        // A version with three parts is compared part by part too and brings the same optional
        // question.
        server.setAppVersion("3.1.1", false);
        Robolectric.buildActivity(SplashScreenActivity_.class).setup();
        assertEquals(message(asked), message(awaitDialog(asked)));
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateOrClose() throws Exception {
        server.setAppVersion("3.2", true);
        prefs.registered().put(true);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();
        AlertDialog forced = awaitDialog(null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.force_update_message), message(forced));
        // A forced update labels the negative button as the close button instead of offering to
        // postpone.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.force_update_close_button),
                forced.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The force flag and download URL reach the preferences only after the check completes, so
        // the test waits for the flag before reading the URL.
        Host.waitFor(() -> prefs.isForceToUpdate().get());
        assertEquals("https://otp.example/download/otp.apk", prefs.updateUrl().get());

        forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Running the main looper's pending tasks lets the close click take effect before
        // finishing is checked; no activity start is then recorded.
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // On the next start the forced question comes back, unlike a rejected optional update.
        Activity second = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();
        AlertDialog again = awaitDialog(forced);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(UpdateAppActivity_.class, routed());
        assertTrue(second.isFinishing());
    }

    @Test
    public void serverDownOffersRetryThatChecksAgain() throws Exception {
        // The port is kept so the server can come back at the same address the app already uses.
        int port = server.port();
        server.stop();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();
        AlertDialog error = awaitDialog(null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_01), message(error));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.button_retry),
                error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Retrying while the server is still down shows a new error dialog and keeps the splash
        // open.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog stillDown = awaitDialog(error);
        assertFalse(splash.isFinishing());

        // With the server back on its old port, retry checks the version again and the route goes
        // on to registration.
        server.start(port);
        stillDown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(RegisterActivity_.class, routed());
        assertTrue(splash.isFinishing());
    }
}
