package ir.lorvilor.www.meb_otp.ui.mainscreen.card.activation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.session.SessionTimerHolder;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

import ir.lorvilor.www.meb_otp.ui.BaseActivity;
import ir.lorvilor.www.meb_otp.util.PrefsFactory;

/**
 * The card activation screen, started for a result from the card list with the card number as the
 * "cardNo" extra. For now it only carries the base screen's injection and its intent builder; its
 * own screen comes with the cards issue.
 */
public final class ActivateCardActivity_ extends BaseActivity {

    public static final String CARD_NO_EXTRA = "cardNo";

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

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, ActivateCardActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivateCardActivity_.class);
            supportFragment = fragment;
        }

        /**
         * The result goes to the fragment when one started the screen, else to the activity. A
         * context that is not an Activity cannot receive a result, so it gets a plain
         * startActivity and requestCode is dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    androidx.core.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ cardNo(String cardNo) {
            return super.extra(CARD_NO_EXTRA, cardNo);
        }
    }
}
