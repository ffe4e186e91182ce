/*
 * Starts the withdraw screen while signed out and checks that the stay-tuned button gives a
 * coming-soon toast and that back finishes the screen.
 */
package com.obraro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WithdrawActivityTest extends AppTest {

    @Test
    public void stayTunedSaysComingSoonAndBackCloses() {
        Activity withdraw = start(WithdrawActivity.class);
        click(withdraw, R.id.btnStayTuned);
        assertEquals("Withdraw feature is coming soon!", ShadowToast.getTextOfLatestToast());

        click(withdraw, R.id.btnBack);
        assertTrue(withdraw.isFinishing());
    }
}
