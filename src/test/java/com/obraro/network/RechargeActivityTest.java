/*
 * Drives RechargeActivity. A valid request with enough balance is saved under
 * RechargeRequests/<uid> and the screen closes. Empty or short numbers, a balance below 2000 and
 * an existing request are each refused. A user who is not signed in is turned away with a toast.
 */
package com.obraro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class RechargeActivityTest extends AppTest {

    private String uid;

    /**
     * Signs in, stores the balance, then starts the screen, so the screen's first read already
     * sees the balance.
     */
    private Activity rechargeWithBalance(long balance) {
        uid = signIn("alice@example.com");
        put("Users/" + uid + "/balance", balance);
        return start(RechargeActivity.class);
    }

    private void submit(Activity recharge, String number) {
        ((EditText) recharge.findViewById(R.id.etNumber)).setText(number);
        click(recharge, R.id.btnRecharge);
    }

    private CharSequence numberError(Activity recharge) {
        return ((EditText) recharge.findViewById(R.id.etNumber)).getError();
    }

    @Test
    public void aGoodRequestIsSavedAndTheScreenCloses() {
        Activity recharge = rechargeWithBalance(2500L);
        // The list must offer seven operators, and the amount is fixed at 2000 and cannot be
        // edited.
        assertEquals(7, ((Spinner) recharge.findViewById(R.id.spOperator)).getCount());
        assertEquals("2000", text(recharge, R.id.etAmount));
        assertFalse(recharge.findViewById(R.id.etAmount).isEnabled());
        assertEquals("Balance: 2500 Poysha", text(recharge, R.id.txtBalance));

        ((Spinner) recharge.findViewById(R.id.spOperator)).setSelection(2);
        // Index 2, selected just above, must map to Airtel. An 11-digit number is the valid case.
        submit(recharge, "01712345678");

        // The request is keyed by uid rather than pushed, so a user has at most one. Its amount
        // comes back as a Long.
        Map<?, ?> request = (Map<?, ?>) get("RechargeRequests/" + uid);
        assertEquals("Airtel", request.get("operator"));
        assertEquals("01712345678", request.get("number"));
        assertEquals(2000L, request.get("amount"));
        assertEquals("Pending", request.get("status"));
        assertEquals(uid, request.get("uid"));
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void badNumbersLowBalanceAndAnEarlierRequestAreRefused() {
        // 1999 is one below the 2000 amount, so a valid number must still get the low-balance
        // refusal.
        Activity recharge = rechargeWithBalance(1999L);
        submit(recharge, "");
        assertEquals("Enter Mobile Number", numberError(recharge).toString());
        // Ten digits is refused, while the valid case above uses eleven.
        submit(recharge, "0171234567");
        assertEquals("Invalid Mobile Number", numberError(recharge).toString());
        submit(recharge, "01712345678");
        assertEquals("Low Balance! You need at least 2000 Poysha.", ShadowToast.getTextOfLatestToast());
        assertNull(get("RechargeRequests"));
        // The button stays enabled after each refusal, so the user can correct the input and
        // retry.
        assertTrue(recharge.findViewById(R.id.btnRecharge).isEnabled());

        // Any stored request for this uid must disable the button on the next start and change its
        // label.
        put("RechargeRequests/" + uid + "/status", "Pending");
        recharge = start(RechargeActivity.class);
        assertFalse(recharge.findViewById(R.id.btnRecharge).isEnabled());
        assertEquals("Request Already Submitted", text(recharge, R.id.btnRecharge));
    }

    @Test
    public void signedOutIsAskedToLogIn() {
        // Signed out by the shared @Before method, the screen must show a toast and finish itself.
        Activity recharge = start(RechargeActivity.class);
        assertEquals("Please login first.", ShadowToast.getTextOfLatestToast());
        assertTrue(recharge.isFinishing());
    }
}
