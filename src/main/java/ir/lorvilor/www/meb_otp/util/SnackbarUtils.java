package ir.lorvilor.www.meb_otp.util;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Short messages at the bottom of a screen.
 */
public class SnackbarUtils {

    /**
     * Shown on the activity's content view. A null activity (a detached fragment) shows nothing.
     */
    public static void showInActivity(Activity activity, String message, int duration) {
        if (activity == null)
            return;
        showInView(activity.findViewById(android.R.id.content), message, duration);
    }

    /**
     * Shown in the screen that holds view. duration is a Snackbar length (0 is LENGTH_LONG).
     */
    public static void showInView(View view, String message, int duration) {
        if (view == null)
            return;
        Snackbar.make(view, message, duration).show();
    }
}
