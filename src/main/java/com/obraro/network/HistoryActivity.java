/*
 * Shows the history layout with the action bar hidden. Its back image hands each click to the
 * back-pressed dispatcher, which closes the screen.
 */
package com.obraro.network;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class HistoryActivity extends AppCompatActivity {

    private ImageView btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        btnBack = findViewById(R.id.btnBack);

        btnBack.setOnClickListener(v -> {

            // This goes through the dispatcher rather than calling finish(), so any registered
            // back callback gets the press first. With none registered, the activity finishes.
            getOnBackPressedDispatcher().onBackPressed();

        });
    }
}
