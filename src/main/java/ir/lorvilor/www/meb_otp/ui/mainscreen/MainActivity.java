/*
 * Runs the main screen, which has two bottom-navigation tabs that each keep their own stack of
 * fragments in tabStacks under "tab_card" and "tab_ib". selectTab shows a tab by building its
 * first fragment when the stack is empty, or by reshowing the fragment on top of the stack.
 * showTabFragment optionally pushes a fragment, shows the up arrow and hides the logo when the
 * stack is deeper than one, and puts the fragment into root_layout. Back navigation pops within
 * the tab; from the root of the ib tab it returns to a fresh card tab, and from the root of the
 * card tab it closes. setupViews needs the view fields to be assigned before it runs.
 */
package ir.lorvilor.www.meb_otp.ui.mainscreen;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import app.session.SessionPrefs;

import ir.lorvilor.www.meb_otp.R;
import ir.lorvilor.www.meb_otp.components.ConfirmDialogs;
import ir.lorvilor.www.meb_otp.service.network.ApiClient;
import ir.lorvilor.www.meb_otp.service.network.ErrorMessages;
import ir.lorvilor.www.meb_otp.service.network.model.BaseResponse;
import ir.lorvilor.www.meb_otp.ui.BaseActivity;
import ir.lorvilor.www.meb_otp.ui.dialog.AlertDialogs.AlertDialogBuilder;
import ir.lorvilor.www.meb_otp.ui.mainscreen.cards.CardsFragment;
import ir.lorvilor.www.meb_otp.ui.mainscreen.ibotp.IbOtpFragment;
import ir.lorvilor.www.meb_otp.ui.mainscreen.ibotp.IbOtpFragment_;
import ir.lorvilor.www.meb_otp.ui.setting.SettingActivity_;
import ir.lorvilor.www.meb_otp.util.AppConfig;

import java.util.HashMap;
import java.util.Stack;

import org.springframework.web.client.RestClientException;

public class MainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the same text as the "tab_card" key used in selectTab and setupViews, so the two must
     * stay equal.
     */
    private String cardTabKey = "tab_card";
    /**
     * Supplies the showed_hint_* values passed to ConfirmDialogs for the tab hints.
     */
    SessionPrefs hintProvider;

    ApiClient authService;
    /**
     * Stays null until a tab is selected or a saved value is restored, and it decides which stack
     * back navigation works on.
     */
    String currentTab;
    /**
     * Built in setupViews with exactly two keys; get with any other key returns null.
     */
    HashMap<String, Stack<Fragment>> tabStacks;

    BottomNavigationViewEx bottomNavigation;
    Toolbar toolbar;
    ImageView logoImage;
    View freezeScreenView;
    RelativeLayout notifyLayout;

    /**
     * When non-empty, setupViews freezes the screen and hides the navigation bar; the cards
     * fragment also receives it.
     */
    String cardNo;

    private void showTabFragment(String tabKey, Fragment fragment, boolean isAdd) {
        if (isAdd) {
            tabStacks.get(tabKey).push(fragment);
        }
        // Depth decides the chrome: for example, a cards stack of 1 plus one pushed fragment has
        // size 2, so the up arrow shows and the logo is hidden.
        if (tabStacks.get(tabKey).size() > 1) {
            updateActionBar(true);
            logoImage.setVisibility(View.GONE);
        } else {
            updateActionBar(false);
            logoImage.setVisibility(View.VISIBLE);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only the shown fragment is in the container; the rest stay in their stacks as objects,
        // ready to be shown again.
        transaction.replace(R.id.root_layout, fragment);
        transaction.commit();
    }

    public void goBack() {
        // Reads the fragment just below the top, so the stack must hold at least two; with size 3
        // this is index 1.
        Fragment fragment = tabStacks.get(currentTab).elementAt(tabStacks.get(currentTab).size() - 2);
        popTabStack();
        showTabFragment(currentTab, fragment, false);

        // Checks the depth again after the pop, using the same rule as showTabFragment.
        if (tabStacks.get(currentTab).size() > 1) {
            updateActionBar(true);
            logoImage.setVisibility(View.GONE);
        } else {
            updateActionBar(false);
            logoImage.setVisibility(View.VISIBLE);
        }
    }

    public void popTabStack() {
        // Stack.pop throws EmptyStackException if the current tab's stack is empty.
        tabStacks.get(currentTab).pop();
    }

    private void selectTab(String tabKey) {
        // Set before anything else so that back handling and saved state follow the tab being
        // shown.
        currentTab = tabKey;
        //if the stack is empty then we are going to create fragment,
        // add to the stack, then show it.
        if (tabStacks.get(tabKey).size() == 0) {
            //create fragment for current tab
            if (tabKey.equals("tab_card")) {
                // Marks the bottom-bar item by position: 0 for cards and 1 for ib.
                bottomNavigation.getMenu().getItem(0).setChecked(true);
                CardsFragment.Builder cardsFragmentBuilder = CardsFragment.builder();
                // cardNo may be null here when the intent carried no card number.
                cardsFragmentBuilder.setCardNumber(cardNo);
                showTabFragment(tabKey, cardsFragmentBuilder.build(), true);
            } else if (tabKey.equals("tab_ib")) {
                bottomNavigation.getMenu().getItem(1).setChecked(true);
                IbOtpFragment otpFragment = new IbOtpFragment_();
                showTabFragment(tabKey, otpFragment, true);
            }

        } else {
            // An existing stack is shown from its top without pushing again, so earlier depth and
            // chrome come back.
            showTabFragment(tabKey, tabStacks.get(tabKey).lastElement(), false);
        }
    }

    private void showCardsHint(View view) {
        // Closing the cards hint calls the callback, which then shows the ib hint anchored on the
        // ib menu item.
        ConfirmDialogs.showConfirmByResId(this, view,
                R.string.hint_title_cards,
                R.string.hint_message_cards, true, hintProvider.showed_hint_tab_card(),
                () -> showIbHint(findViewById(R.id.menu_ib)));
    }

    private void showIbHint(View view) {
        ConfirmDialogs.showConfirmByResId(this, view,
                R.string.hint_title_ib_otp,
                R.string.hint_message_ib_otp, true, hintProvider.showed_hint_tab_ib_otp(), null);
    }

    void setupViews() {
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Each call replaces both stacks with empty ones, so fragments already in them are
        // dropped.
        tabStacks = new HashMap<>();
        tabStacks.put("tab_card", new Stack<>());
        tabStacks.put("tab_ib", new Stack<>());
        setupToolbar(toolbar);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        if (currentTab == null) {
            // setSelectedItemId notifies the listener set just above, which leads to
            // onNavigationItemSelected and then selectTab for cards.
            bottomNavigation.setSelectedItemId(R.id.menu_cards);
        }
        // A card number from the intent puts the freeze view over the screen and removes tab
        // switching.
        if (cardNo != null && !cardNo.isEmpty()) {
            freezeScreenView.setVisibility(View.VISIBLE);
            bottomNavigation.setVisibility(View.GONE);
        }
        if (AppConfig.updateAvailable) {
            notifyLayout.setVisibility(View.VISIBLE);
        }
    }


    protected void showErrorDialog(BaseResponse response) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitleRes(R.string.alert_title_error);
        builder.setIconRes(0);
        builder.setMessage(ErrorMessages.getForResponse(this, response));
        // Confirming the error closes this activity.
        builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create();
    }

    void openSettings() {
        SettingActivity_.intentBuilder(this).start();
    }

    /**
     * Only error code "0000" counts as success and closes the screen; other codes show the error
     * dialog, and RestClientException goes to showErrorDialog.
     */
    void logout() {
        try {
            // The call blocks on the network, so it must not run on the UI thread.
            BaseResponse res = authService.logout();
            if (res.getErrorCode().equals("0000")) {
                finish();
            } else {
                showErrorDialog(res);
            }
        } catch (RestClientException e) {
            showErrorDialog(e, null, null);
        }
    }

    public void hideFreezeScreen() {
        freezeScreenView.setVisibility(View.GONE);
    }

    void confirmExit() {
        // The dialog is built only while the window's decor view is shown.
        if (getWindow().getDecorView().isShown()) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setIconRes(3);
            builder.setTitleRes(R.string.alert_title_attention);
            builder.setMessageRes(R.string.exit_from_app_question);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Choosing yes starts logout, which closes the screen only on success.
                    logout();
                }
            });
            builder.setNegativeButton(R.string.no, null);

            builder.create();
        }
    }


    public void updateActionBar(boolean up) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            if (up) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
            } else {
                ab.setDisplayHomeAsUpEnabled(false);
                ab.setDisplayShowHomeEnabled(false);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true marks the item as selected, while false leaves the selection unchanged.
        switch (item.getItemId()) {
            case R.id.menu_cards:
                selectTab("tab_card");
                // The cards hint is requested on every selection of the cards item, together with
                // the stored showed flag.
                showCardsHint(findViewById(R.id.menu_cards));
                return true;
            case R.id.menu_ib:
                selectTab("tab_ib");
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onBackPressed() {
        // An empty stack matches neither branch, so back does nothing in that case.
        if (tabStacks.get(currentTab).size() == 1) {
            if (!currentTab.equals(cardTabKey)) {
                // Clears the card stack so selectTab builds a new cards fragment instead of
                // reshowing the old top.
                tabStacks.put(cardTabKey, new Stack<>());
                selectTab(cardTabKey);
            } else {
                finish();
            }
        } else if (tabStacks.get(currentTab).size() > 1) {
            goBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when this window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
