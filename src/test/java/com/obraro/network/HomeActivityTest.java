/*
 * Drives HomeActivity against the database. The tests cover the name and balance following the
 * Users node until the screen is destroyed, mining through the rewarded-ad dialog and the Ads
 * setting, and a mining end time surviving a restart and expiring. They also check that each card
 * starts its screen. The uid field is shared between the setup helpers and the path-building
 * assertions.
 */
package com.obraro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeActivityTest extends AppTest {

    /**
     * Set by signedInHome, or directly by a test. Every database path that assertMining reads is
     * built from it.
     */
    private String uid;

    private Activity signedInHome() {
        uid = signIn("alice@example.com");
        return start(HomeActivity.class);
    }

    /**
     * Checking the dialog's title makes a different dialog fail here instead of in a later
     * assertion. After the positive button is pressed, one idle must settle the whole reward.
     */
    private void watchAd(Activity home) {
        click(home, R.id.btnMine);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Get More Coins", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Checks the state just after mining starts: the expected balance, a disabled button, and a
     * timer reading 00:2x.
     */
    private void assertMining(Activity home, long balance) {
        assertEquals(balance, get("Users/" + uid + "/balance"));
        // Integer division pins the end time between 24 and just under 25 minutes ahead. For
        // example, a 25-minute session started a few milliseconds ago leaves 24.99 minutes, which
        // truncates to 24.
        long minutesLeft = ((Long) get("Users/" + uid + "/miningEndTime") - System.currentTimeMillis()) / 60000;
        assertEquals(24, minutesLeft);
        assertFalse(home.findViewById(R.id.btnMine).isEnabled());
        assertTrue(text(home, R.id.txtTimer).startsWith("⏱ Time Remaining : 00:2"));
    }

    @Test
    public void dashboardFollowsTheDatabaseUntilClosed() {
        uid = signIn("alice@example.com");
        // The test builds the controller itself, rather than calling start(), so it can destroy
        // the activity later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        Activity home = controller.get();
        // With no name or balance stored, the screen must fall back to "User" and 0.
        assertEquals("Hello, User 👋", text(home, R.id.txtUserName));
        assertEquals("0 Poysha", text(home, R.id.txtBalance));

        // Each put drains the looper, so the screen's listeners have already applied the change
        // before the asserts.
        put("Users/" + uid + "/name", "Alice");
        put("Users/" + uid + "/balance", 150L);

        assertEquals("Hello, Alice 👋", text(home, R.id.txtUserName));
        assertEquals("150 Poysha", text(home, R.id.txtBalance));

        // After destroy, a database change must not reach the views. This shows the listeners were
        // removed when the screen closed.
        controller.pause().stop().destroy();
        put("Users/" + uid + "/name", "Bob");
        assertEquals("Hello, Alice 👋", text(home, R.id.txtUserName));
    }

    @Test
    public void watchingTheRewardedAdMines() {
        Activity home = signedInHome();
        put("Users/" + uid + "/balance", 100L);

        watchAd(home);

        // 100 plus the 20 reward gives 120.
        assertMining(home, 120L);
        assertEquals("+20 Poysha Added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsSettingOffMinesWithoutAdAndAnUnknownOneIsRefused() {
        Activity home = signedInHome();
        // A value that is neither ON nor OFF must be refused before any balance is written.
        put("Settings/Ads", "maybe");
        watchAd(home);
        assertEquals("Invalid Ads setting.", ShadowToast.getTextOfLatestToast());
        assertNull(get("Users/" + uid + "/balance"));

        // With OFF, the reward comes without an ad. The balance was never set, so 0 plus 20 gives
        // 20.
        put("Settings/Ads", "OFF");
        watchAd(home);
        assertMining(home, 20L);
    }

    @Test
    public void miningResumesOnRestartAndEndsWhenTheTimeIsUp() {
        uid = signIn("alice@example.com");
        // The end time, 9 minutes ahead, is written before the screen starts, so the screen must
        // read it on start and resume the countdown at 00:0x.
        put("Users/" + uid + "/miningEndTime", System.currentTimeMillis() + 9 * 60 * 1000L);
        Activity home = start(HomeActivity.class);
        assertFalse(home.findViewById(R.id.btnMine).isEnabled());
        assertTrue(text(home, R.id.txtTimer).startsWith("⏱ Time Remaining : 00:0"));

        // idle() alone would not run the timer's delayed ticks. idleFor moves the clock 10
        // minutes, past the 9-minute end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));

        assertNull(get("Users/" + uid + "/miningEndTime"));
        assertTrue(home.findViewById(R.id.btnMine).isEnabled());
        assertEquals("⏱ Time Remaining : 00:00:00", text(home, R.id.txtTimer));
    }

    @Test
    public void cardsOpenTheirScreensAndTelegram() throws Exception {
        Activity home = signedInHome();
        // The two arrays are paired by index: clicking each card must start the class at the same
        // position.
        int[] cards = {R.id.cardProfile, R.id.cardWithdraw, R.id.cardReferral, R.id.cardRecharge};
        Class<?>[] screens = {ProfileActivity.class, WithdrawActivity.class, ReferralActivity.class,
                RechargeActivity.class};
        for (int i = 0; i < cards.length; i++) {
            click(home, cards[i]);
            // nextStarted consumes the intent, so each pass checks only the click just made.
            assertEquals(screens[i], nextStarted(home));
        }

        click(home, R.id.cardTelegram);
        // The Telegram card opens an outside link rather than a screen, so only its action and
        // host are checked.
        Intent telegram = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals("t.me", telegram.getData().getHost());
    }

    @Test
    public void historyOpensFromHomeAndGoesBack() throws Exception {
        Activity home = signedInHome();
        click(home, R.id.cardHistory);
        assertEquals(HistoryActivity.class, nextStarted(home));

        // Robolectric does not launch started intents, so the history screen is started separately
        // here.
        Activity history = start(HistoryActivity.class);
        click(history, R.id.btnBack);
        // No back callback is registered in HistoryActivity, so the dispatcher's press finishes
        // it.
        assertTrue(history.isFinishing());
    }
}
