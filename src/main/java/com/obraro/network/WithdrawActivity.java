/*
 * Shows a placeholder withdraw screen: it hides the action bar, sends the back icon through normal
 * back navigation, and makes its one button show a coming-soon toast. It reads and writes no data.
 */
package com.obraro.network;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class WithdrawActivity extends AppCompatActivity {

    private ImageView btnBack;

    private Button btnStayTuned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_withdraw);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        btnBack = findViewById(R.id.btnBack);

        btnStayTuned = findViewById(R.id.btnStayTuned);

        btnBack.setOnClickListener(v -> {

            // Going through the back dispatcher runs any registered back callbacks before the
            // activity closes.
            getOnBackPressedDispatcher().onBackPressed();

        });

        btnStayTuned.setOnClickListener(v -> {

            Toast.makeText(
                    WithdrawActivity.this,
                    "Withdraw feature is coming soon!",
                    Toast.LENGTH_SHORT
            ).show();

        });
    }
}
