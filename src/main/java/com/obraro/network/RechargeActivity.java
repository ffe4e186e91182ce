/*
 * Lets a signed-in user file one mobile recharge request of a fixed amount, stored in Firebase
 * under RechargeRequests keyed by the user's uid. onCreate resolves the uid and both database
 * references, fills the operator spinner, shows the locked amount, and starts two independent
 * reads: the balance and any earlier request. Submitting runs as a chain of asynchronous
 * callbacks. submitRecharge validates the number and re-reads the request node, checkBalance
 * re-reads the balance, and saveRechargeRequest writes the request and closes the screen. Every
 * failure branch calls resetButton so the button works again; the balance itself is never changed
 * here.
 */
package com.obraro.network;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

public class RechargeActivity extends AppCompatActivity {

    /**
     * Every request uses this amount. It is shown in the disabled amount field, compared against
     * the balance and written into the request. The low-balance toast in checkBalance has 2000
     * typed into its text, so that text must change along with this value.
     */
    private static final long RECHARGE_AMOUNT = 2000L;

    private ImageView btnBack;
    private Spinner spOperator;
    private EditText etNumber;
    private EditText etAmount;
    private TextView txtBalance;
    private Button btnRecharge;

    private DatabaseReference userRef;
    private DatabaseReference rechargeRef;

    private String uid;

    /**
     * Spinner entries in display order. The selected string is stored unchanged as the request's
     * operator.
     */
    private final String[] operators = {
            "GP",
            "Skitto",
            "Airtel",
            "Robi",
            "Banglalink",
            "Ryze",
            "Teletalk"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        btnBack = findViewById(R.id.btnBack);
        spOperator = findViewById(R.id.spOperator);
        etNumber = findViewById(R.id.etNumber);
        etAmount = findViewById(R.id.etAmount);
        txtBalance = findViewById(R.id.txtBalance);
        btnRecharge = findViewById(R.id.btnRecharge);

        btnBack.setOnClickListener(v -> finish());

        // This check must come before any database reference is built. With no user, uid, userRef
        // and rechargeRef stay null, and the early return keeps loadBalance, checkPreviousRequest
        // and the submit listener from using them.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Toast.makeText(this, "Please login first.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        userRef = FirebaseDatabase.getInstance().getReference("Users").child(uid);
        rechargeRef = FirebaseDatabase.getInstance().getReference("RechargeRequests");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                operators
        );

        spOperator.setAdapter(adapter);
        // The amount is display-only: submit never reads etAmount and writes RECHARGE_AMOUNT
        // directly.
        etAmount.setText(String.valueOf(RECHARGE_AMOUNT));
        etAmount.setEnabled(false);

        // Both reads are asynchronous and may finish in either order. Until checkPreviousRequest
        // answers, the button keeps its layout state, which is why submitRecharge checks for an
        // existing request again.
        loadBalance();
        checkPreviousRequest();

        btnRecharge.setOnClickListener(v -> submitRecharge());
    }

    private void loadBalance() {
        userRef.child("balance").get().addOnSuccessListener(snapshot -> {
            Long balance = snapshot.getValue(Long.class);
            // A missing balance node reads as null and is shown as 0.
            if (balance == null) balance = 0L;

            txtBalance.setText("Balance: " + balance + " Poysha");
        }).addOnFailureListener(e -> {
            txtBalance.setText("Balance: 0 Poysha");
            Toast.makeText(this, "Unable to load balance.", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Any node at RechargeRequests/uid blocks a new request, whatever its status. If the read
     * fails, the button keeps its current state.
     */
    private void checkPreviousRequest() {
        rechargeRef.child(uid).get().addOnSuccessListener(snapshot -> {
            if (snapshot.exists()) {
                btnRecharge.setEnabled(false);
                btnRecharge.setText("Request Already Submitted");

                Toast.makeText(
                        this,
                        "You have already submitted a recharge request.",
                        Toast.LENGTH_LONG
                ).show();
            } else {
                btnRecharge.setEnabled(true);
                btnRecharge.setText("Submit Recharge Request");
            }
        }).addOnFailureListener(e -> {
            Toast.makeText(this, "Unable to check previous request.", Toast.LENGTH_SHORT).show();
        });
    }

    private void submitRecharge() {
        String operator = spOperator.getSelectedItem().toString();
        String number = etNumber.getText().toString().trim();

        if (number.isEmpty()) {
            etNumber.setError("Enter Mobile Number");
            etNumber.requestFocus();
            return;
        }

        // Only the character count is checked. For example, an 11-character entry passes and a
        // 10-character one is rejected.
        if (number.length() != 11) {
            etNumber.setError("Invalid Mobile Number");
            etNumber.requestFocus();
            return;
        }

        // The button stays disabled for the whole callback chain so it cannot be pressed twice.
        // Each failure branch below re-enables it through resetButton.
        btnRecharge.setEnabled(false);
        btnRecharge.setText("Checking...");

        // The request node is re-read here because the answer from checkPreviousRequest may be out
        // of date by the time the user taps.
        rechargeRef.child(uid).get().addOnSuccessListener(requestSnapshot -> {
            if (requestSnapshot.exists()) {
                // The button is left disabled with no resetButton call, because a request already
                // exists.
                btnRecharge.setEnabled(false);
                btnRecharge.setText("Request Already Submitted");

                Toast.makeText(
                        this,
                        "You have already submitted a recharge request.",
                        Toast.LENGTH_LONG
                ).show();
                return;
            }

            checkBalance(operator, number);

        }).addOnFailureListener(e -> {
            resetButton();
            Toast.makeText(
                    this,
                    "Firebase Error: " + e.getMessage(),
                    Toast.LENGTH_LONG
            ).show();
        });
    }

    /**
     * Reads the balance fresh, updates the label, and continues only when the balance is at least
     * RECHARGE_AMOUNT. For example, 1999 stops and resets the button, while 2000 goes on to save.
     */
    private void checkBalance(String operator, String number) {
        userRef.child("balance").get().addOnSuccessListener(snapshot -> {
            Long balance = snapshot.getValue(Long.class);
            if (balance == null) balance = 0L;

            txtBalance.setText("Balance: " + balance + " Poysha");

            if (balance < RECHARGE_AMOUNT) {
                resetButton();
                Toast.makeText(
                        this,
                        "Low Balance! You need at least 2000 Poysha.",
                        Toast.LENGTH_LONG
                ).show();
                return;
            }

            saveRechargeRequest(operator, number);

        }).addOnFailureListener(e -> {
            resetButton();
            Toast.makeText(
                    this,
                    "Unable to check balance: " + e.getMessage(),
                    Toast.LENGTH_LONG
            ).show();
        });
    }

    /**
     * Writes the whole request in one setValue at RechargeRequests/uid, so the uid is both the key
     * and requestId, and a later write would replace this one. "Pending" and balanceDeducted false
     * are starting values; nothing in this class deducts the balance.
     */
    private void saveRechargeRequest(String operator, String number) {
        HashMap<String, Object> map = new HashMap<>();

        map.put("requestId", uid);
        map.put("uid", uid);
        map.put("operator", operator);
        map.put("number", number);
        map.put("amount", RECHARGE_AMOUNT);
        map.put("status", "Pending");
        map.put("balanceDeducted", false);
        // Time comes from the device clock, in milliseconds.
        map.put("createdAt", System.currentTimeMillis());

        rechargeRef.child(uid).setValue(map)
                .addOnSuccessListener(unused -> {
                    Toast.makeText(
                            this,
                            "Recharge request submitted successfully.",
                            Toast.LENGTH_LONG
                    ).show();

                    // The balance reload starts just before finish(), so its callback may run
                    // while the activity is already finishing.
                    loadBalance();
                    finish();
                })
                .addOnFailureListener(e -> {
                    resetButton();
                    Toast.makeText(
                            this,
                            "Request failed: " + e.getMessage(),
                            Toast.LENGTH_LONG
                    ).show();
                });
    }

    /**
     * Restores the idle label and enabled state. All failure paths in the submit chain share this.
     */
    private void resetButton() {
        btnRecharge.setEnabled(true);
        btnRecharge.setText("Submit Recharge Request");
    }
}
