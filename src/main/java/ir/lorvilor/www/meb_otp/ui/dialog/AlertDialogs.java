/*
 * Builds and shows a styled AlertDialog from a fluent builder. AlertDialogBuilder collects the
 * context, the cancelable flag, title and message resources or a message string, and button labels
 * with their listeners; create() copies them into an AlertDialogs and shows it at once, so no
 * separate show call is needed. show() maps each set value onto an androidx AlertDialog.Builder,
 * displays the dialog, then applies the iransansmobile font to the title, the message and both
 * buttons, plus text appearances from API 23.
 */
package ir.lorvilor.www.meb_otp.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import ir.lorvilor.www.meb_otp.R;

public class AlertDialogs {

    private Context context;
    private boolean cancelable = false;

    /**
     * Resource ids use 0 to mean not set, which is also the default for an untouched int.
     */
    private int titleRes;
    private int messageRes;
    private String message;
    private int positiveRes;
    private int negativeRes;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;


    /**
     * Every setter returns the builder so calls can be chained; all values start unset (0 or
     * null), and cancelable starts false.
     */
    public static class AlertDialogBuilder {

        private Context context;
        private boolean cancelable = false;
        private int iconRes;
        private int titleRes;
        private int messageRes;
        private String message;
        private int positiveRes;
        private int negativeRes;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setMessageRes(int messageRes) {
            this.messageRes = messageRes;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int negativeRes, DialogInterface.OnClickListener negativeListener) {
            this.negativeRes = negativeRes;
            this.negativeListener = negativeListener;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int positiveRes, DialogInterface.OnClickListener positiveListener) {
            this.positiveRes = positiveRes;
            this.positiveListener = positiveListener;
            return this;
        }

        public AlertDialogBuilder setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public AlertDialogBuilder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        /**
         * Shows the dialog before returning it, so the caller receives one already visible;
         * calling show() again builds and displays a second dialog.
         */
        public AlertDialogs create() {
            AlertDialogs dialog = new AlertDialogs(this);
            dialog.show();
            return dialog;
        }

    }

    /**
     * Copies each builder value; being protected, it leaves create() as the entry point outside
     * the package and subclasses.
     */
    protected AlertDialogs(AlertDialogBuilder builder) {
        this.context = builder.context;
        this.cancelable = builder.cancelable;

        this.titleRes = builder.titleRes;
        this.messageRes = builder.messageRes;
        this.message = builder.message;
        this.positiveRes = builder.positiveRes;
        this.positiveListener = builder.positiveListener;
        this.negativeRes = builder.negativeRes;
        this.negativeListener = builder.negativeListener;
        int iconRes = builder.iconRes;
    }

    public void show() {
        // With a null context the method does nothing.
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(cancelable);

            if (titleRes != 0)
                builder.setTitle(titleRes);

            // A message resource wins over the string: if both are set only messageRes is shown,
            // and with neither set setMessage receives null.
            if (messageRes != 0)
                builder.setMessage(messageRes);
            else
                builder.setMessage(message);

            // A button whose label resource is 0 is not added, even if a listener was given.
            if (positiveRes != 0)
                builder.setPositiveButton(positiveRes, positiveListener);

            if (negativeRes != 0)
                builder.setNegativeButton(negativeRes, negativeListener);

            // The dialog is shown before its views are looked up, because an AlertDialog creates
            // its content views only when it is first shown.
            AlertDialog dialog = builder.create();
            dialog.show();

            Typeface font = ResourcesCompat.getFont(context, R.font.iransansmobile);

            TextView alertTitle = (TextView) dialog.findViewById(R.id.alertTitle);
            alertTitle.setTypeface(font);

            TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);
            messageTextView.setTypeface(font);

            // TextView.setTextAppearance(int) exists only from API 23 (M), so older devices keep
            // the font but not these styles.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alertTitle.setTextAppearance(R.style.TextLabelTitle);
                messageTextView.setTextAppearance(R.style.TextLabelMessage);
            }

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(font);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(font);
        }
    }
}
