/*
 * Creates a CardAdapter through the static create method, touching the SingletonApiClient instance
 * and filling the inherited activity field only when the given context is an Activity.
 */
package ir.lorvilor.www.meb_otp.ui.mainscreen.cards;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import ir.lorvilor.www.meb_otp.service.network.SingletonApiClient;

public final class CardAdapter_
    extends CardAdapter
{

    private Context context;
    private Object host;

    private CardAdapter_(Context context, Object host)
    {
        this.context = context;
        this.host = host;
        initialize();
    }

    private void initialize()
    {
        SingletonApiClient.getInstance(context);
        // Any other context leaves activity null and logs a warning, so CardAdapter code that
        // reads activity then finds null.
        if((context instanceof Activity))
            activity = (Activity)context;
        else
            Log.w("CardAdapter_", (new StringBuilder()).append("Due to Context class ").append(context.getClass().getSimpleName()).append(", the @RootContext Activity won't be populated").toString());
    }

    public static CardAdapter_ create(Context context, Object host)
    {
        return new CardAdapter_(context, host);
    }
}
