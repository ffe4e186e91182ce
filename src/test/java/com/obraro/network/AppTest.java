/*
 * Base class for the Robolectric tests. Before each test it signs out and deletes the top-level
 * database paths the tests use. Its helpers write and read database paths, sign in, start
 * activities and click views. Each helper drains the main looper after acting, so database
 * listeners and posted callbacks have already run when the next assertion looks. The reads and the
 * uid lookup take task results without waiting, so they depend on Firebase finishing its work
 * synchronously in this environment.
 */
package com.obraro.network;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the tests share: a signed-out user and an empty database at the start, and ways to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * JUnit runs this before every test of each subclass. Writing null deletes each path, so no
     * data carries over from an earlier test.
     */
    @Before
    public void signedOutWithEmptyDatabase() {
        FirebaseAuth.getInstance().signOut();
        put("Users", null);
        put("Settings", null);
        put("RechargeRequests", null);
    }

    /** Signs in as Google account email would; returns the uid. */
    static String signIn(String email) {
        // The email goes where the Google ID token goes. getCurrentUser is read at once without
        // awaiting the task, and calling this again switches the current user.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(email, null));
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Draining the looper after the write lets the screens' value listeners fire before the caller
     * checks the views. A null value deletes the path.
     */
    static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    static Object get(String path) {
        // getResult throws if the task has not completed, so the read must already be done. A
        // missing path gives null, and whole numbers come back as Long, which is why tests compare
        // against values like 150L.
        return FirebaseDatabase.getInstance().getReference(path).get().getResult().getValue(Object.class);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible. The idle afterwards lets the
        // first database callbacks and any posted work run.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    /** Starts the launcher activity of the manifest and follows each screen that finishes into the one it starts. */
    static Activity launch() throws ClassNotFoundException {
        // The intent comes from the manifest's MAIN/LAUNCHER activity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        while (intent != null) {
            activity = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            // A screen that finishes during setup, such as login with a current user opening home,
            // is followed into the activity it started. The loop stops at the first screen still
            // standing, or at a finishing screen that started nothing.
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        return activity;
    }

    static void idle() {
        // idle() runs only the tasks already due. Delayed tasks need idleFor, which moves the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Class<?> nextStarted(Activity activity) throws ClassNotFoundException {
        // Each call consumes one started intent. If nothing was started, getNextStartedActivity
        // gives null and this throws NullPointerException.
        return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The texts on screen, in layout order. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A TextView counts only if isShown is true (it and its ancestors are visible) and its
        // text is non-empty. The recursion is depth-first, so the order follows the view tree.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
