package ir.lorvilor.www.meb_otp.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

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
            MaterialTapTargetPrompt.Builder builder = new MaterialTapTargetPrompt.Builder((Activity) context);
            builder.setTarget(view);
            builder.setPrimaryText(title);
            builder.setSecondaryText(message);
            builder.setBackgroundColour(Color.GRAY);
            builder.setPromptStateChangeListener((prompt, state) -> {
                // Only a finished or dismissed prompt invokes the callback; any other close leaves
                // it uncalled.
                if(state == MaterialTapTargetPrompt.STATE_FINISHED
                        || state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                    if(doneCallback != null) doneCallback.run();
                }
            });
            builder.show();

        }, 200);
    }
}
