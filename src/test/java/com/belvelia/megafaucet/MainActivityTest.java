/*
 * Runs MainActivity's menu entries against the faucet server after a real sign-up and log in. It
 * checks the home data, a full Earn claim followed by a second countdown, and the referrals list
 * seen by a parent and by a user with none. It also checks log out. Time-based steps advance the
 * main looper with idleFor rather than sleeping.
 */
package com.belvelia.megafaucet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends FaucetTest {

    /** Signs up and logs in through the app, then opens MainActivity as LoginActivity asks. */
    static MainActivity mainFor(String mail, String code) throws InterruptedException {
        // Waiting for the sign-up to reach LoginActivity makes sure the account exists before the
        // log in, which fills Singleton.
        started(signUp(mail, code));
        logIn(mail, "secret");
        // The activity is built directly instead of from the intent logIn returns; it reads the
        // session already held in Singleton.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsWalletCoinsAndNextPayout() throws Exception {
        MainActivity main = mainFor("dora@example.com", "");
        // next(SUNDAY) is strictly after today, so on a Sunday the expected payout is a week
        // ahead.
        String sunday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SUNDAY)).toString();
        waitFor(() -> text(main, R.id.data).endsWith("Next payment: " + sunday));
        assertEquals("1BitcoinWallet", text(main, R.id.walletView));
        assertEquals("0", text(main, R.id.satoshiView));
    }

    @Test
    public void earnClaimsAfterTheCountdownAndAgain() throws Exception {
        MainActivity main = mainFor("emil@example.com", "");
        shadowOf(main).clickMenuItem(R.id.action_earn);
        waitFor(() -> main.findViewById(R.id.nextB) != null);
        EarnFragment first = (EarnFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // A fresh account has never claimed, and its countdown starts at the full 20 minutes,
        // 1,200,000 ms.
        assertEquals(20 * 60 * 1000, first.startTime);
        View next = main.findViewById(R.id.nextB);
        TextView timer = (TextView) main.findViewById(R.id.timer);
        assertFalse(next.hasOnClickListeners());

        // Moving the looper's clock one second past the 20 minutes ends the countdown and gives
        // nextB its listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20).plusSeconds(1));
        assertTrue(next.hasOnClickListeners());
        next.performClick();
        // The click removes the listener while the claim is out, so it cannot be sent twice.
        assertFalse(next.hasOnClickListeners());
        waitFor(() -> "Your Reward: 205 satoshi".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("205", Singleton.getInstance().coin);
        assertEquals("1", Singleton.getInstance().cliks);
        // The server is asked directly, so the 205 coins are checked on its side and not only in
        // Singleton.
        assertEquals("[{\"Coins\":\"205\"}]", server.answer(Map.of("service", "getcoins", "id", Singleton.getInstance().id)));
        assertTrue(Singleton.loadFile());

        // saveFile() cleared Singleton.mA: Earn must still open a new countdown
        shadowOf(main).clickMenuItem(R.id.action_earn);
        // Comparing with first waits for the answer that swaps in a new EarnFragment, rather than
        // accepting the one already shown.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) != first);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EarnFragment);
        // the countdown of the replaced fragment has stopped
        String left = timer.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(left, timer.getText().toString());
    }

    @Test
    public void referralsListsWhoSignedUpWithTheCode() throws Exception {
        MainActivity parent = mainFor("fred@example.com", "");
        String id = Singleton.getInstance().id;
        started(signUp("gina@example.com", "#" + id));
        // one claim by gina, whose account comes right after fred's
        server.answer(Map.of("service", "putcoins", "idparent", id, "id", String.valueOf(Integer.parseInt(id) + 1)));

        shadowOf(parent).clickMenuItem(R.id.action_referrals);
        // Waiting on the count, one for gina, ensures the list has been drawn before its rows are
        // read.
        waitFor(() -> text(parent, R.id.nRefView).equals("Your referrals: (1)"));
        assertEquals("Your referral code:\n#" + id, text(parent, R.id.refView));
        LinearLayout row = (LinearLayout) ((LinearLayout) parent.findViewById(R.id.renderLayout)).getChildAt(0);
        assertEquals(" gina", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("20.00", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals(View.INVISIBLE, parent.findViewById(R.id.refViewErr).getVisibility());
        // the listed referral goes into the saved session too
        assertTrue(Singleton.saveFile());
        assertTrue(Singleton.loadFile());

        // no saved session, so that hugo's log in is the only one
        Singleton.removeFile();
        MainActivity child = mainFor("hugo@example.com", "");
        shadowOf(child).clickMenuItem(R.id.action_referrals);
        // hugo has no referrals, so the error view is shown instead of a list.
        waitFor(() -> child.findViewById(R.id.refViewErr).getVisibility() == View.VISIBLE);
    }

    @Test
    public void logOutForgetsTheSession() throws Exception {
        MainActivity main = mainFor("ines@example.com", "");
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // removeFile() left nothing to load.
        assertFalse(Singleton.loadFile());
    }
}
