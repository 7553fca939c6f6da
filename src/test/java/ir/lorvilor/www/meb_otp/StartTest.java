/*
 * A first launch with no active network still ends on the registration screen: the test builds the
 * splash with Robolectric's connectivity shadow reporting no network, takes the next screen from
 * Host.next(), and checks its captcha, customer id and password fields.
 */
package ir.lorvilor.www.meb_otp;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ir.lorvilor.www.meb_otp.ui.registerscreen.RegisterActivity_;
import ir.lorvilor.www.meb_otp.ui.splashscreen.SplashScreenActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends Host {

    @Test
    public void offlineNewInstallStartsAtRegistration() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how Robolectric's shadow reports the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Robolectric.buildActivity(SplashScreenActivity_.class).setup();
        Activity screen = Host.next();

        assertEquals(RegisterActivity_.class, screen.getClass());
        // The captcha field is polled for with waitFor; the two fields below are asserted only
        // once it is present.
        Host.waitFor(() -> screen.findViewById(R.id.pin_view_captcha) != null);
        assertNotNull(screen.findViewById(R.id.input_customer_id));
        assertNotNull(screen.findViewById(R.id.input_password));
    }
}
