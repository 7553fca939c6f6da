package ir.lorvilor.www.meb_otp.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;

import i.a.a.a.i_2;

public class ConfirmDialogs {
    /**
     * context must be an Activity, because it is cast when the dialog is built.
     */
    public static void showConfirmByResId(final Context context, final View view,
                                          int titleResId, int messageResId,
                                          final boolean allowCancel,
                                          final BooleanPrefField shownPage,
                                          final DoneCallback doneCallback) {
        String title = context.getResources().getString(titleResId);
        String message = context.getResources().getString(messageResId);
        showConfirm(context, view, title, message, allowCancel, shownPage, doneCallback);
    }

    public static void showConfirm(final Context context, final View view,
                                   String title,
                                   String message,
                                   final boolean allowCancel,
                                   final BooleanPrefField shownPage,
                                   final DoneCallback doneCallback) {
        // With no view, or when shownPage.get() is true, nothing is shown and the callback runs at
        // once. shownPage must not be null.
        if (view == null || shownPage.get()) {
            if(doneCallback != null) doneCallback.run();
            return;
        }
        // Runs 200 ms later on the calling thread's looper, and shownPage.put(true) is set before
        // building.
        new Handler().postDelayed(() -> {
            shownPage.put(true);
            i_2.g_2 builder = new i_2.g_2((Activity) context);
            builder.S(view);
            builder.P(title);
            builder.R(message);
            builder.O(Color.GRAY);
            builder.Q((dialog, which) -> {
                // Only codes 4 and 6 invoke the callback; any other close leaves it uncalled.
                if(which == 4 || which == 6) {
                    if(doneCallback != null) doneCallback.run();
                }
            });
            builder.T();

        }, 200);
    }
}
