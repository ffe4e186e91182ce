/*
 * Drives ReferralActivity. A code is generated in a fixed format, copied, and shared with a banner
 * image. Entering someone's code credits the new user, the referrer and the referrer's own
 * referrer, and then hides the entry field. Codes that are empty, unknown, the user's own, or
 * entered after a referral already exists are refused without paying anyone.
 */
package com.obraro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReferralActivityTest extends AppTest {

    /**
     * Reads the first item of the primary clip that the screen's copy action placed.
     */
    private String clipboardText(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Sets the code field, clicks submit, and drains the looper so the database lookups finish.
     */
    private void submitCode(Activity referral, String code) {
        ((EditText) referral.findViewById(R.id.edtReferral)).setText(code);
        click(referral, R.id.btnSubmitReferral);
    }

    @Test
    public void generatesCopiesAndSharesAUniqueCode() {
        String uid = signIn("alice@example.com");
        Activity referral = start(ReferralActivity.class);
        // With no stored code the screen shows N/A and a zero count, and tapping the code gives a
        // toast instead of copying.
        assertEquals("N/A", text(referral, R.id.txtReferralCode));
        assertEquals("1st Level Referrals : 0", text(referral, R.id.txtTotalReferral));
        click(referral, R.id.txtReferralCode);
        assertEquals("Referral code not available.", ShadowToast.getTextOfLatestToast());

        click(referral, R.id.btnGenerateCode);
        String code = (String) get("Users/" + uid + "/referralCode");
        // Six characters from A–Z and 0–9. The code must also be stored under the user and shown
        // on screen.
        assertTrue(code.matches("[A-Z0-9]{6}"));
        assertEquals(code, text(referral, R.id.txtReferralCode));

        click(referral, R.id.btnCopyCode);
        assertEquals(code, clipboardText(referral));

        // Share must open a chooser. The send intent inside it carries the code in its text and
        // the banner as a stream from the app's provider authority.
        click(referral, R.id.btnShareCode);
        Intent chooser = shadowOf(referral).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
        Uri banner = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.obraro.network.provider/cache/invite_banner.png", banner.toString());
    }

    @Test
    public void aReferralCodePaysBothLevels() {
        // The users are signed in one after another: grace referred bob, and alice, signed in
        // last, is the current user who enters bob's code.
        String grandUid = signIn("grace@example.com");
        String referrerUid = signIn("bob@example.com");
        put("Users/" + referrerUid + "/referralCode", "BOB123");
        put("Users/" + referrerUid + "/referredBy", grandUid);
        put("Users/" + referrerUid + "/balance", 50L);
        String uid = signIn("alice@example.com");
        Activity referral = start(ReferralActivity.class);

        // A lowercase code must still match the stored BOB123.
        submitCode(referral, "bob123");

        assertEquals(referrerUid, get("Users/" + uid + "/referredBy"));
        // The expected amounts are 10000 for the new user, 50 + 500 = 550 for bob, and 0 + 100 =
        // 100 for grace. Each referrer's count goes from none to 1.
        assertEquals(10000L, get("Users/" + uid + "/balance"));
        assertEquals(550L, get("Users/" + referrerUid + "/balance"));
        assertEquals(1L, get("Users/" + referrerUid + "/totalReferrals"));
        assertEquals(100L, get("Users/" + grandUid + "/balance"));
        assertEquals(1L, get("Users/" + grandUid + "/totalSecondLevelReferrals"));
        // After a successful code, the field and the button are hidden, so a second code cannot be
        // entered.
        assertEquals(View.GONE, referral.findViewById(R.id.edtReferral).getVisibility());
        assertEquals(View.GONE, referral.findViewById(R.id.btnSubmitReferral).getVisibility());
    }

    @Test
    public void emptyUnknownOwnAndSecondCodesAreRefused() {
        String referrerUid = signIn("bob@example.com");
        put("Users/" + referrerUid + "/referralCode", "BOB123");
        String uid = signIn("alice@example.com");
        put("Users/" + uid + "/referralCode", "ALI123");
        Activity referral = start(ReferralActivity.class);

        // Each refusal is checked in turn on the same screen, and none may write referredBy.
        submitCode(referral, "");
        assertEquals("Enter Referral Code",
                ((EditText) referral.findViewById(R.id.edtReferral)).getError().toString());
        submitCode(referral, "NOPE00");
        assertEquals("Referral Code Not Found", ShadowToast.getTextOfLatestToast());
        // The current user's own code must be refused even though the lookup finds it.
        submitCode(referral, "ALI123");
        assertEquals("You can't use your own referral code.", ShadowToast.getTextOfLatestToast());
        assertNull(get("Users/" + uid + "/referredBy"));

        // Any stored referredBy value must block a second code. Bob's balance stays unset, so the
        // check has to happen before any credit.
        put("Users/" + uid + "/referredBy", "someone");
        submitCode(referral, "BOB123");
        assertEquals("Referral already used.", ShadowToast.getTextOfLatestToast());
        assertNull(get("Users/" + referrerUid + "/balance"));
    }
}
