/*
 * Builds, without showing it, a title-less Dialog that holds the popup_wait_progress layout over a
 * transparent window background. The caller chooses whether back presses cancel it, and must show
 * it.
 */
package ir.lorvilor.www.meb_otp.components;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import ir.lorvilor.www.meb_otp.R;

public class WaitDialogs {
    public static Dialog createWaitDialog(Context context,boolean isCancelable) {
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(isCancelable);
        // The no-title feature must be requested before setContentView, or Android rejects the
        // request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_wait_progress);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        return dialog;
    }
}
