/*
 * Subclass of BaseActivity whose three overrides each wrap the superclass method in a Runnable and
 * hand it to UiThreadExecutor.runTask with an empty id and zero delay. The progress display and
 * error dialog are therefore touched on the UI thread even when these methods are called from a
 * background request.
 */
package ir.lorvilor.www.meb_otp.ui;

import android.content.DialogInterface;

import org.androidannotations.api.UiThreadExecutor;
import org.springframework.web.client.RestClientException;

public final class BaseActivity_
    extends BaseActivity
{


    @Override
    protected void showProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BaseActivity_ .super.showProgress();
            }

        }
        , 0L);
    }

    /**
     * The parameters are final so the anonymous Runnable can capture them for the deferred
     * superclass call.
     */
    @Override
    public void showErrorDialog(final RestClientException exception, final DialogInterface.OnClickListener positiveClick, final DialogInterface.OnClickListener negativeListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BaseActivity_ .super.showErrorDialog(exception, positiveClick, negativeListener);
            }

        }
        , 0L);
    }

    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BaseActivity_ .super.hideProgress();
            }

        }
        , 0L);
    }


}
