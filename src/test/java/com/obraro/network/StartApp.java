/*
 * Has no assertions: it passes whenever launch succeeds. Its output is the simple class name of
 * the screen left standing, then each visible text indented by two spaces.
 */
package com.obraro.network;

import android.app.Activity;

import org.junit.Test;

/**
 * Starts the app the way its users do and prints the screen that shows: mvn test -Dtest=StartApp (see README).
 * Its name keeps it out of the test suite.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("Showing: " + activity.getClass().getSimpleName());
        // Starting from the decor view lists texts across the whole window, not just the content
        // layout.
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
