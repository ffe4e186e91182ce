/*
 * Checks the login flow. A signed-out launch ends on the login screen, and a picked Google account
 * writes its profile and opens home. A cancelled pick keeps the user on login with nothing
 * written. An existing session skips straight to home.
 */
package com.obraro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    @Test
    public void signedOutLauncherEndsOnLoginAndGoogleSignInOpensHome() throws Exception {
        // launch follows screens that finish, so this holds wherever the launcher sends a user who
        // is signed out.
        Activity login = launch();
        assertEquals(LoginActivity.class, login.getClass());

        click(login, R.id.btnGoogle);
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        // receiveResult delivers this intent to onActivityResult under the request code the picker
        // was started with. The extras carry the picked account.
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("email", "alice@example.com")
                .putExtra("name", "Alice")
                .putExtra("photo", "https://example.com/alice.png"));
        idle();

        assertTrue(login.isFinishing());
        assertEquals(HomeActivity.class, nextStarted(login));
        // Signing in again with the same email must give the same uid, and that is how the test
        // finds the node the login wrote.
        String uid = signIn("alice@example.com");
        assertEquals("alice@example.com", get("Users/" + uid + "/email"));
        assertEquals("https://example.com/alice.png", get("Users/" + uid + "/photo"));
        // The name reaches home only through the Users node that login wrote.
        assertEquals("Hello, Alice 👋", text(start(HomeActivity.class), R.id.txtUserName));
    }

    @Test
    public void cancelledSignInStaysOnLogin() {
        Activity login = start(LoginActivity.class);
        click(login, R.id.btnGoogle);
        shadowOf(login).receiveResult(
                shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();

        assertFalse(login.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google sign-in failed"));
        assertNull(get("Users"));
    }

    @Test
    public void signedInUserGoesStraightHome() throws Exception {
        signIn("alice@example.com");
        // With a current user, onCreate finishes straight away and starts home.
        Activity login = start(LoginActivity.class);

        assertTrue(login.isFinishing());
        assertEquals(HomeActivity.class, nextStarted(login));
    }
}
