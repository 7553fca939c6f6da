import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ir.lorvilor.www.meb_otp.Host;
import ir.lorvilor.www.meb_otp.ui.splashscreen.SplashScreenActivity_;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app in its host: the keystore stand-in, the launcher activity, then the screen it reaches and its texts. */
public class StartApp extends Host {

    /** The bank server given with -Dotp.base_url, read before Host.start() clears it for the tests. */
    private final String baseUrl = System.getProperty("otp.base_url");

    @Test
    public void startApp() throws Exception {
        // With no bank server given, the device is offline.
        if (baseUrl == null)
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        else
            System.setProperty("otp.base_url", baseUrl);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();
        // The splash moves on to the next screen, or stays with a dialog (an unreachable server's error).
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean stays = dialog != null && dialog.isShowing();
        Activity screen = stays ? splash : Host.next();
        View view = (stays ? dialog.getWindow() : screen.getWindow()).getDecorView();
        Host.waitFor(() -> Host.texts(view).size() > 1);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + (stays ? " with a dialog" : ""));
        for (String text : Host.texts(view))
            System.out.println("  " + text);
    }
}
