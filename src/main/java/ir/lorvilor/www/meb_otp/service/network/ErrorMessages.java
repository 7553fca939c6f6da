/*
 * Both public lookups share findMessage, which finds a string resource by its name at run time.
 * They differ only in what they fall back to when no resource matches: getByErrorCode takes only a
 * code, getForResponse also has the server's answer.
 */
package ir.lorvilor.www.meb_otp.service.network;

import android.content.Context;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.service.network.model.BaseResponse;

/**
 * Text for an error code: the app's string resource error_<code> in the current language, else
 * the server's own title, else error_unknown.
 */
public class ErrorMessages {

    private static int findMessage(Context context, String errorCode) {
        // A null or empty code skips the lookup, and getIdentifier returns 0 for a name with no
        // resource. So 0 means "no message" to both callers.
        if (errorCode == null || errorCode.isEmpty())
            return 0;
        return context.getResources().getIdentifier("error_" + errorCode, "string", context.getPackageName());
    }

    public static String getByErrorCode(Context context, String errorCode) {
        int id = findMessage(context, errorCode);
        return context.getString(id != 0 ? id : R.string.error_unknown);
    }

    public static String getForResponse(Context context, BaseResponse response) {
        int id = findMessage(context, response.getErrorCode());
        if (id != 0)
            return context.getString(id);
        String title = response.getErrorTitle();
        return title != null && !title.isEmpty() ? title : context.getString(R.string.error_unknown);
    }
}
