import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ir.lorvilor.www.meb_otp.Host;
import ir.lorvilor.www.meb_otp.ui.splashscreen.SplashScreenActivity_;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app in its host: the keystore stand-in, the launcher activity, then the screen it reaches and its texts. */
public class StartApp extends Host {

    @Test
    public void startApp() throws Exception {
        // With no bank server given (-Dotp.base_url), the device is offline.
        if (System.getProperty("otp.base_url") == null)
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashScreenActivity_.class).setup();
        Activity screen = Host.next();
        Host.waitFor(() -> Host.texts(screen.getWindow().getDecorView()).size() > 1);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Host.texts(screen.getWindow().getDecorView()))
            System.out.println("  " + text);
    }
}
