package ir.lorvilor.www.meb_otp.ui.updateapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.session.SessionTimerHolder;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

import ir.lorvilor.www.meb_otp.ui.BaseActivity;
import ir.lorvilor.www.meb_otp.util.PrefsFactory;

/**
 * The update screen, started from the splash, login and setting screens. For now it only carries
 * the base screen's injection and its intent builder; its own screen comes with the settings
 * issue.
 */
public final class UpdateAppActivity_ extends BaseActivity {

    private void injectDependencies(Bundle savedInstanceState) {
        localeManager = PrefsFactory.create(this, null);
        sessionTimer = SessionTimerHolder.getInstance(this);
        afterInject();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, UpdateAppActivity_.class);
        }

        /**
         * A context that is not an Activity cannot receive a result, so it gets a plain
         * startActivity and requestCode is dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                androidx.core.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
