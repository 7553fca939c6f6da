/*
 * Wires the FAQ screen at runtime: onCreate makes this class's notifier current, injects the
 * locale manager and session timer, runs the base onCreate, restores the prior notifier and loads
 * the layout. Setting the content view fires onViewChanged, which binds the title TextView and the
 * back image's click handler and then fills in the title text. Progress and error-dialog calls are
 * re-posted to the UI thread before they reach the base implementations.
 */
package ir.lorvilor.www.meb_otp.ui.ib_faq;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ir.lorvilor.www.meb_otp.R;

import java.util.HashMap;

import org.springframework.web.client.RestClientException;

public final class FAQIbActivity_
    extends FAQIbActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that delivers onViewChanged to listeners registered while it was
     * current.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public FAQIbActivity_() {
        super();
        new HashMap<>();
    }

    /**
     * Dependency injection initialization
     */
    private void injectDependencies(Bundle savedInstanceState) {
        // Registers with the current notifier, which onCreate has just set to viewInjector.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        localeManager = ir.lorvilor.www.meb_otp.util.PrefsFactory.create(this, null);
        sessionTimer = app.session.SessionTimerHolder.getInstance(this);
        afterInject();
    }

    @Override
    protected void showProgress() {
        // Posted to the UI thread with zero delay so callers on any thread can use it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FAQIbActivity_.super.showProgress();
            }
        }
        , 0);
    }

    @Override
    public void showErrorDialog(final RestClientException e, final DialogInterface.OnClickListener positive, final DialogInterface.OnClickListener negative) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FAQIbActivity_.super.showErrorDialog(e, positive, negative);
            }
        }
        , 0);
    }

    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FAQIbActivity_.super.hideProgress();
            }
        }
        , 0);
    }

    @Override
    public void onViewChanged(HasViews ___equiviewFinder) {
        // Null if the layout has no txtTitle view.
        this.titleView = ((TextView) ___equiviewFinder.internalFindViewById(R.id.txtTitle));
        View view_imgBack = (___equiviewFinder.internalFindViewById(R.id.imgBack));
        if (view_imgBack!= null) {
            view_imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FAQIbActivity_.this.goBack();
                }
            });
        }
        // Must follow the lookup above, since setFaqText writes into titleView.
        setFaqText();
    }

    @Override
    public<T extends android.view.View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in before injection so the registration in injectDependencies targets this
        // activity's notifier.
        OnViewChangedNotifier previousScope = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousScope);
        // Goes through the overridden setContentView, which fires onViewChanged.
        setContentView(R.layout.activity_faqib);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fired after the base call so the new view tree can be searched.
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

}
