/*
 * Card-list fragment that adds wiring and threading on top of CardListActivity. onCreate runs
 * initComponents while this fragment's own notifier is current; that step sets up the session, API
 * client and adapter and reads the card number passed through Builder. Once the view exists,
 * onViewCreated fires that notifier, and onViewChanged binds the list, the two state layouts and
 * the retry button before calling setupViews. The UI overrides post their superclass bodies to the
 * main thread with UiThreadExecutor, while requestPin and loadCards run theirs on
 * BackgroundExecutor.
 */
package ir.lorvilor.www.meb_otp.ui.mainscreen.cards;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.session.SessionPrefs;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.service.network.SingletonApiClient;
import ir.lorvilor.www.meb_otp.service.network.model.BaseResponse;
import ir.lorvilor.www.meb_otp.service.network.model.Card;
import ir.lorvilor.www.meb_otp.service.network.model.PinResponse;
import ir.lorvilor.www.meb_otp.ui.mainscreen.PinResultListener;

import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.springframework.web.client.RestClientException;

public final class CardsFragment extends CardListActivity implements HasViews, OnViewChangedListener {

    public CardsFragment() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // view-change listeners registered during initialization go to this fragment's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(lifecycleHelper);
        // initComponents runs before super.onCreate, so the fields it sets already exist when the
        // base class's onCreate runs.
        initComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier stops registrations made after this fragment's setup
        // from landing on its helper.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static Builder builder(){return new Builder();}

    /**
     * Stores the card number under the "mCardNo" key that readCardArgument reads back during
     * onCreate. For example, builder().setCardNumber(n).build() gives a fragment whose cardNo
     * becomes n. Without setCardNumber the key is absent and cardNo keeps its prior value.
     */
    public static class Builder extends FragmentBuilder<Builder, CardListActivity> {
        public Builder (){}
        public Builder setCardNumber(String cardNumber){
            args.putString("mCardNo",cardNumber);
            return this;
        }
        public CardListActivity build() {
            CardsFragment cardsFragment = new CardsFragment();
            cardsFragment.setArguments(args);
            return cardsFragment;
        }
    }

    /**
     * This is invoked because initComponents calls setHasOptionsMenu(true). The toolbar menu is
     * inflated before the superclass call.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_fragment_toolbar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sets the collaborators the base class relies on: session preferences, the PIN API client,
     * the card adapter (which receives this fragment) and cardNo. It must run while
     * lifecycleHelper is the current notifier, which onCreate arranges.
     */
    void initComponents(Bundle savedInstanceState) {
        sessionManager = new SessionPrefs(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readCardArgument();

        pinApi = SingletonApiClient.getInstance(getActivity());
        adapter = CardAdapter_.create(getActivity(),this);
        setHasOptionsMenu(true);
    }

    private void readCardArgument() {
        Bundle args = this.getArguments();
        if (args != null) {
            // With no arguments or no "mCardNo" key, cardNo keeps whatever value it already had.
            if (args.containsKey("mCardNo"))
                cardNo = args.getString("mCardNo");
        }
    }

    /**
     * Root of the current view hierarchy. It is null before onCreateView and after onDestroyView,
     * and in those windows internalFindViewById returns null.
     */
    private View rootView;

    /**
     * Holds this fragment as its listener; onViewCreated fires it so that onViewChanged binds the
     * views.
     */
    private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleHelper.notifyViewChanged(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container,savedInstanceState);
        // fragment_cards is inflated only when the superclass supplies no view.
        if (rootView == null) rootView = inflater.inflate(R.layout.fragment_cards, container, false);
        return rootView;
    }

    @Override
    public void onViewChanged(HasViews _view) {

        // Each lookup yields null if the layout lacks that id.
        this.recyclerView =
                (RecyclerView) _view.internalFindViewById(ir.lorvilor.www.meb_otp.R.id.recycler_cards);
        this.progressLayout =
                (ConstraintLayout) _view.internalFindViewById(ir.lorvilor.www.meb_otp.R.id.layout_no_network);
        this.button = (Button) _view.internalFindViewById(ir.lorvilor.www.meb_otp.R.id.btn_retry);
        this.emptyLayout =
                (ConstraintLayout) _view.internalFindViewById(ir.lorvilor.www.meb_otp.R.id.empty_state_card);
        // The retry button gets its listener only when it is found, and a tap re-runs
        // checkRegistration.
        if (this.button != null) {
            this.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	checkRegistration();
                }
            });
        }
        // setupViews runs last, after all four view fields have been assigned.
        setupViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (rootView == null) ? null : rootView.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields keeps the fragment from holding a destroyed hierarchy.
        // onViewChanged assigns them again for the next view.
        rootView = null;
        recyclerView = null;
        progressLayout = null;
        button = null;
        emptyLayout = null;
    }

    /**
     * This and the other UI overrides below share one pattern: the superclass body is posted to
     * the main thread through UiThreadExecutor, so code on a BackgroundExecutor thread can call
     * them directly.
     */
    @Override
    void showCardList() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CardsFragment.super.showCardList();
            }
        },0);
    }

    @Override
    void showProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CardsFragment.super.showProgress();
            }
        },0);
    }

    @Override
    void notifyPinCallback(final PinResponse response, final String cardNo, final PinResultListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CardsFragment.super.notifyPinCallback(response,cardNo,listener);
            }
        },0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 reaches onActivationResult; any other code gets just the superclass
        // handling.
        if (requestCode == 1) {
            onActivationResult(resultCode);
        }
    }

    @Override
    protected void showResponseError(final BaseResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CardsFragment.super.showResponseError(response);
            }
        },0);
    }

    @Override
    protected void showRequestError(final RestClientException e, final View view) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CardsFragment.super.showRequestError(e,view);
            }
        },0);
    }

    @Override
    void requestPin(final String cardNo, final PinResultListener listener) {
        // The superclass requestPin runs on a BackgroundExecutor thread instead of the caller's
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CardsFragment.super.requestPin(cardNo,listener);
                } catch (Throwable th) {
                    // Anything thrown goes to the default uncaught-exception handler, so a failure
                    // surfaces instead of vanishing inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void finishDelayed() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CardsFragment.super.finishDelayed();
            }
        },0);
    }

    @Override
    void returnCodeAndFinish(final String pinCode) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CardsFragment.super.returnCodeAndFinish(pinCode);
            }
        },0);
    }

    @Override
    void loadCards(final boolean fetchFromServer) {
        // Same background pattern as requestPin; fetchFromServer is passed through unchanged.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CardsFragment.super.loadCards(fetchFromServer);
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CardsFragment.super.hideProgress();
            }
        },0);
    }

    @Override
    void showCards(final Card[] cards) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CardsFragment.super.showCards(cards);
            }
        },0);
    }
}
