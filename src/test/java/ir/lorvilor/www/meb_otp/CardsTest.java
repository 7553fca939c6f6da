/*
 * Drives the main screen's card list end to end against a local BankServer. Each test registers
 * customer 1001 through Host.register, polls with Host.waitFor until the card items are bound,
 * then taps views and checks what the server and the UI report. The helpers card, prompt and
 * dialogMessage search the live view tree or Robolectric's latest dialog on every call instead of
 * keeping references, so each lookup sees the state left by the last looper run. idle moves the
 * paused main looper's clock forward, which is how PIN countdowns and hint delays play out without
 * real waiting. The server field is set in setUp and stopped by Host after each test, and one test
 * replaces it to serve different data.
 */
package ir.lorvilor.www.meb_otp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import app.session.SessionPrefs;
import ir.lorvilor.www.meb_otp.util.AppConfig;
import ir.lorvilor.www.meb_otp.util.CardNumberFormatter;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import ir.lorvilor.www.meb_otp.ui.loginscreen.LoginActivity_;
import ir.lorvilor.www.meb_otp.ui.mainscreen.MainActivity_;
import ir.lorvilor.www.meb_otp.ui.mainscreen.card.activation.ActivateCardActivity_;
import ir.lorvilor.www.meb_otp.ui.mainscreen.cards.CardListActivity;
import ir.lorvilor.www.meb_otp.ui.setting.SettingActivity_;
import stubs.server.BankServer;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardsTest extends Host {

    /**
     * An enabled card of customer 1001 in the server's data. The tests fetch PINs for it and ask
     * for it in picker mode.
     */
    private static final String DEBIT = "6037991111111111";
    /**
     * A card of the same customer that starts disabled. It is drawn faded with no PIN button, and
     * is used for activation and for the refused picker case.
     */
    private static final String CREDIT = "6104332222222222";


    @Before
    public void setUp() throws Exception {
        // JUnit runs Host.start before this, so otp.base_url is cleared first and then set again
        // to this test's server on a free port.
        server = Host.server();
    }

    /** The item view of a card in the list (a child of the RecyclerView), found by its shown number. */
    private static View card(Activity main, String cardNo) {
        // The list shows the formatted number, so the search uses the same formatting.
        String shown = CardNumberFormatter.formatCardNumber(cardNo);
        // Only the RecyclerView's attached children are scanned. The result stays null until the
        // adapter binds the item, which is why callers poll it through Host.waitFor.
        ViewGroup list = main.findViewById(R.id.recycler_cards);
        for (int i = 0; i < list.getChildCount(); i++)
            if (Host.texts(list.getChildAt(i)).contains(shown))
                return list.getChildAt(i);
        return null;
    }

    private static void idle(Duration duration) {
        // idleFor advances the main looper's clock by the duration and runs every task due by
        // then. Duration.ZERO runs only the tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static View prompt(Activity activity) {
        // Only the decor view's direct children are checked for a PromptView. A null result means
        // no hint is attached there.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof MaterialTapTargetPrompt.PromptView)
                return decor.getChildAt(i);
        return null;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the latest one is no longer showing. A waitFor
        // condition that compares this with equals therefore keeps polling instead of matching a
        // dismissed dialog.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void loginShowsCardsAndAPin() throws Exception {
        Activity main = Host.register(server);
        // Cards load in the background after login, and the item exists only once the adapter
        // binds it.
        Host.waitFor(() -> card(main, DEBIT) != null);
        View debit = card(main, DEBIT);
        // The bound item must show the type label and the holder name that the server's data holds
        // for this card.
        assertTrue(Host.texts(debit).containsAll(java.util.Arrays.asList("Debit card", "Ali Rezaei")));
        // The PIN is fetched asynchronously. The OTP view turns visible only when the answer
        // arrives, hence the wait below.
        debit.findViewById(R.id.button_get_pin).performClick();
        TextView pin = debit.findViewById(R.id.text_view_otp);
        Host.waitFor(() -> pin.getVisibility() == View.VISIBLE);
        // The shown digits go through CardNumberFormatter.format into Latin form before the server
        // checks that the PIN was issued for this card.
        assertTrue(server.isPinValid(DEBIT, CardNumberFormatter.format(pin.getText().toString())));
    }

    /** The bar counts the PIN's 60 s down and all hides at its end; a tap copies it; an error answer (the bank blocked the card) shows its message and frees the button. */
    @Test
    public void pinCountsDownCopiesExpiresAndErrorFreesButton() throws Exception {
        // no hint prompts: their idle animation moves the clock on at every idle
        SessionPrefs prefs = new SessionPrefs(RuntimeEnvironment.getApplication());
        prefs.showed_hint_tab_card().put(true);
        prefs.showed_hint_tab_ib_otp().put(true);
        Activity main = Host.register(server);
        Host.waitFor(() -> card(main, DEBIT) != null);
        View debit = card(main, DEBIT);
        debit.findViewById(R.id.button_get_pin).performClick();
        TextView pin = debit.findViewById(R.id.text_view_otp);
        android.widget.ProgressBar bar = debit.findViewById(R.id.progress);
        Host.waitFor(() -> pin.getVisibility() == View.VISIBLE);
        // A max of 60 gives the bar one step per second of the PIN's 60 s life.
        assertEquals(60, bar.getMax());
        // The button stays usable while a PIN is shown.
        assertTrue(debit.findViewById(R.id.button_get_pin).isEnabled());

        pin.performClick();
        // Runs the tasks posted by the click, so the copy notice is in the view tree before it is
        // searched.
        idle(Duration.ZERO);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the Latin-digit form of what the view shows.
        assertEquals(CardNumberFormatter.format(pin.getText().toString()), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(Host.texts(main.findViewById(android.R.id.content)).contains(main.getString(R.string.opt_copied)));

        // Worked example: 30 s into 60, the bar should show 60 − 30 = 30 left. The assertion below
        // also accepts 29, allowing one tick of slack at the boundary.
        idle(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, pin.getVisibility());
        assertTrue(bar.getProgress() <= 30 && bar.getProgress() >= 29);
        // In all 30 + 31 = 61 s have passed, beyond the 60 s life, so the PIN and the bar must
        // both be gone.
        idle(Duration.ofSeconds(31));
        assertEquals(View.GONE, pin.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());

        // With the card disabled on the server, the next PIN request gets an error answer instead
        // of a PIN.
        server.setCardEnabled(DEBIT, false);
        View button = debit.findViewById(R.id.button_get_pin);
        button.performClick();
        // This is checked right after performClick, with no looper run in between, so the button
        // must be disabled inside the click itself.
        assertFalse(button.isEnabled());
        Host.waitFor(button::isEnabled);
        // The server's refusal is shown as the error_1010 text, and no PIN view reappears.
        assertTrue(Host.texts(main.findViewById(android.R.id.content)).contains(main.getString(R.string.error_1010)));
        assertEquals(View.GONE, pin.getVisibility());
    }

    @Test
    public void emptyListShowsEmptyStateAndExitLogsOut() throws Exception {
        // The default server is stopped and replaced by one whose data gives customer 1001 no
        // cards.
        server.stop();
        // The data file is read relative to the working directory. Because '.' does not cross a
        // line break, only the value of customer 1001's cards line is emptied.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/stubs/server", BankServer.DATA)), StandardCharsets.UTF_8)
                .replaceAll("customer\\.1001\\.cards=.*", "customer.1001.cards=");
        // The edited data goes to a temp file, leaving the shared data file unchanged for other
        // tests.
        Path file = Files.createTempFile("bank-data", ".properties");
        Files.write(file, data.getBytes(StandardCharsets.UTF_8));
        server = new BankServer(file);
        server.start(0);
        // The base URL must point at the new server before register runs, just as Host.server does
        // for the default one.
        System.setProperty("otp.base_url", server.baseUrl());

        Activity main = Host.register(server);
        // The empty state takes the list's place, and the list itself is hidden.
        Host.waitFor(() -> main.findViewById(R.id.empty_state_card).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.recycler_cards).getVisibility());
        assertTrue(Host.texts(main.findViewById(R.id.root_layout)).contains(main.getString(R.string.empty_cards_message)));

        // Exit lives in the options menu. Confirming its question with the positive button ends
        // with the main activity finishing.
        assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.menu_exit));
        shadowOf(main).clickMenuItem(R.id.menu_exit);
        Host.waitFor(() -> main.getString(R.string.exit_from_app_question).equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(main::isFinishing);
    }

    /** A disabled card is half faded; activation asks for an SMS, refuses a wrong code, and a right one enables it. */
    @Test
    public void disabledCardIsActivatedWithTheSmsCode() throws Exception {
        Activity main = Host.register(server);
        Host.waitFor(() -> card(main, CREDIT) != null);
        View credit = card(main, CREDIT);
        // A disabled card draws its image at half alpha. The 0.001 delta absorbs float rounding.
        assertEquals(0.5f, credit.findViewById(R.id.image_card).getAlpha(), 0.001);
        assertEquals(View.GONE, credit.findViewById(R.id.button_get_pin).getVisibility());
        // Keeps the registration's SMS so that the new SMS sent for activation can be told apart
        // from it.
        String registrationSms = server.lastSms("1001");

        credit.findViewById(R.id.button_activation).performClick();
        // The activation button starts ActivateCardActivity_, and Host.next builds it from the
        // started intent.
        Activity activate = Host.next();
        assertEquals(ActivateCardActivity_.class, activate.getClass());
        assertTrue(Host.texts(activate.getWindow().getDecorView()).contains(CardNumberFormatter.formatCardNumber(CREDIT)));
        // The activation screen asks the server for an SMS in the background. A change in lastSms
        // shows the request was made.
        Host.waitFor(() -> !registrationSms.equals(server.lastSms("1001")));
        String sms = server.lastSms("1001");
        TextView code = activate.findViewById(R.id.pin_view_activation_code);

        // Picks a code that differs from the real one: 222222 if the SMS is 111111, otherwise
        // 111111.
        code.setText(sms.equals("111111") ? "222222" : "111111");
        activate.findViewById(R.id.button_activation).performClick();
        // The wrong code is refused with error_1008 in a dialog, and the screen stays open for
        // another try.
        Host.waitFor(() -> activate.getString(R.string.error_1008).equals(dialogMessage()));
        assertFalse(activate.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        code.setText(sms);
        activate.findViewById(R.id.button_activation).performClick();
        Host.waitFor(activate::isFinishing);
        // The right code makes the screen finish with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activate).getResultCode());

        // The result is handed to main by hand with receiveResult, matched by the intent that
        // started the activation screen.
        shadowOf(main).receiveResult(activate.getIntent(), Activity.RESULT_OK, null);
        // The item is looked up afresh on each poll because the reload after the result can bind
        // new views.
        Host.waitFor(() -> card(main, CREDIT) != null && card(main, CREDIT).findViewById(R.id.button_get_pin).getVisibility() == View.VISIBLE);
        // Once active, the card is drawn at full alpha and its activation button is hidden.
        assertEquals(1f, card(main, CREDIT).findViewById(R.id.image_card).getAlpha(), 0.001);
        assertEquals(View.GONE, card(main, CREDIT).findViewById(R.id.button_activation).getVisibility());
    }

    /** Another app asks for a card's PIN: it comes back as the result; a disabled card is refused. */
    @Test
    public void pickerModeReturnsThePin() throws Exception {
        Activity first = Host.register(server);
        // Registering stores the login. The first main screen is finished so that only the picker
        // screen is examined below.
        first.finish();
        // withCardNo puts the card number into the intent. This starts MainActivity_ in picker
        // mode for that card.
        Intent intent = MainActivity_.newIntentBuilder(RuntimeEnvironment.getApplication()).withCardNo(DEBIT).get();
        Activity picker = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
        // While picking, an overlay freezes the screen and the tab bar is hidden.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.view_freeze_screen).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.bottom_navigation_bar).getVisibility());
        // The PIN is fetched without any tap; the wait lasts until it is shown.
        Host.waitFor(() -> card(picker, DEBIT) != null && card(picker, DEBIT).findViewById(R.id.text_view_otp).getVisibility() == View.VISIBLE);
        // One second of looper time is given for the screen to return its result after the PIN
        // appears.
        idle(Duration.ofSeconds(1));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // getCardCodeExtra reads the PIN from the result intent, and the server confirms it is
        // valid for this card.
        assertTrue(server.isPinValid(DEBIT, CardListActivity.getCardCodeExtra(shadowOf(picker).getResultIntent())));

        intent = MainActivity_.newIntentBuilder(RuntimeEnvironment.getApplication()).withCardNo(CREDIT).get();
        Activity refused = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
        // For a disabled card, card_is_not_activated is shown in a dialog, the overlay is removed,
        // and the screen does not finish.
        Host.waitFor(() -> refused.getString(R.string.card_is_not_activated).equals(dialogMessage()));
        assertEquals(View.GONE, refused.findViewById(R.id.view_freeze_screen).getVisibility());
        assertFalse(refused.isFinishing());
    }

    /** Offline start: the cards hint, then the internet-bank hint, each once; the badge, settings, tabs and back; retry online without login opens login. */
    @Test
    public void offlineMainScreenHintsTabsAndRetry() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored for the retry, then reports no
        // network at all.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SessionPrefs prefs = new SessionPrefs(RuntimeEnvironment.getApplication());

        // Built directly, with no login, so the screen starts offline.
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_network).getVisibility());
        // The first hint is posted with a delay: there is none right after setup, and one appears
        // after 200 ms.
        assertNull(prompt(main));
        idle(Duration.ofMillis(200));
        assertNotNull(prompt(main));
        // The cards-hint flag is saved as soon as that hint shows. The internet-bank hint's flag
        // stays unset until its own hint appears.
        assertTrue(prefs.showed_hint_tab_card().get());
        assertFalse(prefs.showed_hint_tab_ib_otp().get());
        // A single ACTION_DOWN at (1, 1), stamped with the current uptime, is sent to the prompt.
        // A second of idle lets it leave the decor view.
        long now = SystemClock.uptimeMillis();
        View cardsHint = prompt(main);
        cardsHint.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(Duration.ofSeconds(1));
        // The cards hint is detached, and the internet-bank hint takes its place and records its
        // flag.
        assertNull(cardsHint.getParent());
        assertNotNull(prompt(main));
        assertTrue(prefs.showed_hint_tab_ib_otp().get());
        prompt(main).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(Duration.ofSeconds(1));
        // With both hints dismissed, no prompt remains.
        assertNull(prompt(main));

        // AppConfig.updateAvailable drives the badge checked below. Host.start resets it before
        // each test.
        AppConfig.updateAvailable = true;
        Activity again = Robolectric.buildActivity(MainActivity_.class).setup().get();
        idle(Duration.ofSeconds(1));
        // A second main screen shows no hints because both flags are now saved.
        assertNull(prompt(again));
        assertEquals(View.VISIBLE, again.findViewById(R.id.notify).getVisibility());
        again.findViewById(R.id.image_view_setting).performClick();
        // The settings icon starts SettingActivity_.
        assertEquals(SettingActivity_.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        Menu tabs = ((BottomNavigationView) again.findViewById(R.id.bottom_navigation_bar)).getMenu();
        // Opening the internet-bank tab checks the second menu item. Back then returns to the
        // first tab instead of finishing.
        again.findViewById(R.id.menu_ib).performClick();
        idle(Duration.ZERO);
        assertTrue(tabs.getItem(1).isChecked());
        again.onBackPressed();
        idle(Duration.ZERO);
        assertTrue(tabs.getItem(0).isChecked());
        assertFalse(again.isFinishing());

        // Network restored: retry with no login in place opens LoginActivity_, and a further back
        // finishes the screen.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        again.findViewById(R.id.btn_retry).performClick();
        assertEquals(LoginActivity_.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
