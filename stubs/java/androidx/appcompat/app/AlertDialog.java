/*
 * Stand-in for AndroidX appcompat (androidx.appcompat:appcompat) AlertDialog: only the members this
 * app calls. A framework Dialog with a view built in code: a title (id R.id.alertTitle), a message
 * (android.R.id.message) and a negative and a positive button (android.R.id.button2 / button1).
 * Both buttons always exist; one without text stays hidden. A tap calls the listener and dismisses.
 */
package androidx.appcompat.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.lorvilor.www.meb_otp.R;

public class AlertDialog extends Dialog {

    private final Button positiveButton;
    private final Button negativeButton;

    AlertDialog(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);

        Context context = builder.context;
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 3);

        TextView title = new TextView(context);
        title.setId(R.id.alertTitle);
        showText(title, builder.title);
        root.addView(title);

        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setPadding(0, padding / 2, 0, padding / 2);
        showText(message, builder.message);
        root.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        negativeButton = makeButton(context, android.R.id.button2, DialogInterface.BUTTON_NEGATIVE,
                builder.negativeText, builder.negativeListener);
        positiveButton = makeButton(context, android.R.id.button1, DialogInterface.BUTTON_POSITIVE,
                builder.positiveText, builder.positiveListener);
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(buttons);

        setContentView(root);
    }

    private static void showText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    private Button makeButton(Context context, int id, final int which, CharSequence text,
                              final DialogInterface.OnClickListener listener) {
        Button button = new Button(context);
        button.setId(id);
        showText(button, text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(AlertDialog.this, which);
                }
                dismiss();
            }
        });
        return button;
    }

    /**
     * BUTTON_POSITIVE or BUTTON_NEGATIVE; null for any other value.
     */
    public Button getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return positiveButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return negativeButton;
            default:
                return null;
        }
    }

    public static class Builder {

        private final Context context;
        private boolean cancelable = true;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(int titleId) {
            title = context.getText(titleId);
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveText = context.getText(textId);
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeText = context.getText(textId);
            negativeListener = listener;
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog(this);
        }
    }
}
