package ir.lorvilor.www.meb_otp.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the system clipboard.
 */
public class ClipboardHelper {

    /**
     * A null text is not copied: the clipboard keeps what it had.
     */
    public static void copy(Context context, String text) {
        if (text == null)
            return;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null)
            clipboard.setPrimaryClip(ClipData.newPlainText("otp", text));
    }
}
