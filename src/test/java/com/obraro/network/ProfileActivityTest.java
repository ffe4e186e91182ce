/*
 * Drives ProfileActivity. The screen shows stored fields with fallbacks and copies the uid to the
 * clipboard. Logout clears the task into login, back finishes the screen, and a destroyed screen
 * stops following the database. A user who is not signed in is sent to login.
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
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ProfileActivityTest extends AppTest {

    @Test
    public void showsTheUserCopiesTheUidAndLogsOut() throws Exception {
        String uid = signIn("alice@example.com");
        put("Users/" + uid + "/email", "alice@example.com");
        put("Users/" + uid + "/balance", 250L);
        put("Users/" + uid + "/coin", 3L);
        Activity profile = start(ProfileActivity.class);

        // No name is stored, so the screen must fall back to "User". The uid text comes from the
        // signed-in user, not from the database.
        assertEquals("User", text(profile, R.id.txtName));
        assertEquals("alice@example.com", text(profile, R.id.txtEmail));
        assertEquals(uid, text(profile, R.id.txtUid));
        assertEquals("250 Poysha", text(profile, R.id.txtProfileBalance));
        assertEquals("3 Coin", text(profile, R.id.txtProfileCoin));
        // With no photo stored, the default ic_profile drawable must stay in the image view.
        assertEquals(R.drawable.ic_profile,
                shadowOf(((ImageView) profile.findViewById(R.id.imgProfile)).getDrawable()).getCreatedFromResId());

        click(profile, R.id.btnCopyUid);
        ClipboardManager clipboard = (ClipboardManager) profile.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(profile, R.id.btnLogoutProfile);
        Intent login = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must be exactly CLEAR_TASK and NEW_TASK, so no signed-in screen stays beneath
        // login. Sign-out must already have happened by the time the click returns.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void backClosesAndSignedOutGoesToLogin() throws Exception {
        String uid = signIn("alice@example.com");
        // This photo cannot be loaded. The test only needs the screen to survive it and still
        // respond to back.
        put("Users/" + uid + "/photo", "file:///no/such/photo.png");
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        idle();
        Activity profile = controller.get();
        click(profile, R.id.btnBack);
        assertTrue(profile.isFinishing());

        // After destroy, the new balance of 5 must not reach the view, so the text stays at the 0
        // shown before.
        controller.pause().stop().destroy();
        put("Users/" + uid + "/balance", 5L);
        assertEquals("0 Poysha", text(profile, R.id.txtProfileBalance));

        FirebaseAuth.getInstance().signOut();
        // Starting the screen while signed out must start LoginActivity.
        profile = start(ProfileActivity.class);
        assertEquals(LoginActivity.class, nextStarted(profile));
    }
}
