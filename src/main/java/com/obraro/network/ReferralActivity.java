/*
 * Manages the signed-in user's referral code and lets them redeem someone else's code once, which
 * pays bonuses across two levels. A live listener on the user's own node drives the screen: it
 * shows the two counters, shows either the code or the generate button, and hides the redeem
 * controls once referredBy is set. Generating a code tries random six-character codes until a
 * referralCode query finds no owner, then stores it. Redeeming runs submitReferral, then
 * processTwoLevelReferral, then addLevel1Bonus and optionally addLevel2Bonus. Copy and share read
 * the code back from the TextView, so placeholder texts are filtered out there.
 */
package com.obraro.network;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;

public class ReferralActivity extends AppCompatActivity {

    private ImageView btnBack;

    private TextView txtReferralCode;
    private TextView txtTotalReferral;
    private TextView txtSecondLevelReferral;
    private TextView txtEnterReferral;

    private EditText edtReferral;

    private Button btnGenerateCode;
    private Button btnCopyCode;
    private Button btnShareCode;
    private Button btnSubmitReferral;

    /**
     * Root "Users" node. Every per-user read and write goes through a child keyed by uid.
     */
    private DatabaseReference usersRef;

    private String myUid;

    /**
     * Kept so onDestroy can detach the live listener that loadReferral registers.
     */
    private ValueEventListener referralListener;

    /**
     * Credit amounts for the user who redeems a code, the code's owner, and the owner's own
     * referrer, in that order.
     */
    private static final long SELF_BONUS = 10000L;
    private static final long LEVEL_1_BONUS = 500L;
    private static final long LEVEL_2_BONUS = 100L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        btnBack = findViewById(R.id.btnBack);

        txtReferralCode = findViewById(R.id.txtReferralCode);
        txtTotalReferral = findViewById(R.id.txtTotalReferral);
        txtSecondLevelReferral = findViewById(R.id.txtSecondLevelReferral);
        txtEnterReferral = findViewById(R.id.txtEnterReferral);

        edtReferral = findViewById(R.id.edtReferral);

        btnGenerateCode = findViewById(R.id.btnGenerateCode);
        btnCopyCode = findViewById(R.id.btnCopyCode);
        btnShareCode = findViewById(R.id.btnShareCode);
        btnSubmitReferral = findViewById(R.id.btnSubmitReferral);

        // Leaving here means myUid and usersRef are never set. In that case referralListener also
        // stays null, so onDestroy skips the removal.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            finish();
            return;
        }

        myUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        usersRef = FirebaseDatabase.getInstance().getReference("Users");

        // Until the first callback arrives, the copy, share and generate buttons keep their layout
        // state.
        loadReferral();

        btnBack.setOnClickListener(v ->
                getOnBackPressedDispatcher().onBackPressed());

        btnGenerateCode.setOnClickListener(v -> generateReferralCode());

        // Tapping the code text copies it, the same as btnCopyCode. "N/A" is the text loadReferral
        // sets when the user has no code, and "Loading..." is rejected as a placeholder too, so
        // neither is ever copied.
        txtReferralCode.setOnClickListener(v -> {

            String referralCode =
                    txtReferralCode.getText().toString().trim();

            if (referralCode.isEmpty()
                    || referralCode.equals("N/A")
                    || referralCode.equals("Loading...")) {

                Toast.makeText(
                        this,
                        "Referral code not available.",
                        Toast.LENGTH_SHORT
                ).show();

                return;
            }

            copyReferralCode(referralCode);
        });

        btnCopyCode.setOnClickListener(v -> {

            String referralCode =
                    txtReferralCode.getText().toString().trim();

            if (referralCode.isEmpty()
                    || referralCode.equals("N/A")
                    || referralCode.equals("Loading...")) {

                Toast.makeText(
                        this,
                        "Referral code not available.",
                        Toast.LENGTH_SHORT
                ).show();

                return;
            }

            copyReferralCode(referralCode);
        });

        btnShareCode.setOnClickListener(v -> shareReferral());

        btnSubmitReferral.setOnClickListener(v -> {

            // The entry is upper-cased because generateCode uses only capital letters and digits.
            // The later equalTo query is an exact match, so a lower-case entry would otherwise
            // find nothing.
            String code = edtReferral.getText()
                    .toString()
                    .trim()
                    .toUpperCase();

            if (code.isEmpty()) {
                edtReferral.setError("Enter Referral Code");
                edtReferral.requestFocus();
                return;
            }

            submitReferral(code);
        });
    }

    /**
     * Puts the code on the system clipboard as plain text labelled "Referral Code", then confirms
     * with a toast.
     */
    private void copyReferralCode(String referralCode) {

        ClipboardManager clipboard =
                (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        ClipData clip =
                ClipData.newPlainText(
                        "Referral Code",
                        referralCode
                );

        clipboard.setPrimaryClip(clip);

        Toast.makeText(
                this,
                "Referral Code Copied!",
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * Builds six characters, each picked uniformly from 36 symbols, which gives 36^6 =
     * 2,176,782,336 possible codes. A new SecureRandom is created on every call.
     */
    private String generateCode() {

        String chars =
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

        SecureRandom random = new SecureRandom();

        StringBuilder code = new StringBuilder();

        for (int i = 0; i < 6; i++) {
            code.append(
                    chars.charAt(
                            random.nextInt(chars.length())
                    )
            );
        }

        return code.toString();
    }

    /**
     * The button stays disabled until a code is stored or an error occurs. On success it is hidden
     * rather than re-enabled.
     */
    private void generateReferralCode() {

        btnGenerateCode.setEnabled(false);

        checkAndGenerateUniqueCode();
    }

    /**
     * Each attempt queries Users ordered by referralCode for an exact match. If any user already
     * owns the code, the method calls itself with a fresh code. Because there are so many possible
     * codes, repeats are rare and the recursion stays shallow.
     */
    private void checkAndGenerateUniqueCode() {

        String code = generateCode();

        usersRef.orderByChild("referralCode")
                .equalTo(code)
                .addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        if (snapshot.exists()) {
                            checkAndGenerateUniqueCode();
                            return;
                        }

                        // Writes only the referralCode child and leaves the rest of the user node
                        // alone. The live listener from loadReferral also fires on this write and
                        // sets the same UI state.
                        usersRef.child(myUid)
                                .child("referralCode")
                                .setValue(code)
                                .addOnSuccessListener(unused -> {

                                    txtReferralCode.setText(code);

                                    btnGenerateCode.setVisibility(
                                            android.view.View.GONE
                                    );

                                    btnCopyCode.setEnabled(true);
                                    btnShareCode.setEnabled(true);

                                    Toast.makeText(
                                            ReferralActivity.this,
                                            "Referral Code Generated!",
                                            Toast.LENGTH_SHORT
                                    ).show();
                                })
                                .addOnFailureListener(e -> {

                                    btnGenerateCode.setEnabled(true);

                                    Toast.makeText(
                                            ReferralActivity.this,
                                            "Code generation failed: "
                                                    + e.getMessage(),
                                            Toast.LENGTH_LONG
                                    ).show();
                                });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                        btnGenerateCode.setEnabled(true);

                        Toast.makeText(
                                ReferralActivity.this,
                                "Firebase Error: "
                                        + error.getMessage(),
                                Toast.LENGTH_LONG
                        ).show();
                    }
                });
    }

    /**
     * The listener stays attached. It fires once with the current data and again on every change
     * under the user's node, including this activity's own writes to referralCode, referredBy,
     * balance and the counters.
     */
    private void loadReferral() {

        referralListener = usersRef.child(myUid)
                .addValueEventListener(new ValueEventListener() {

                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        String referralCode =
                                snapshot.child("referralCode")
                                        .getValue(String.class);

                        Long totalReferrals =
                                snapshot.child("totalReferrals")
                                        .getValue(Long.class);

                        // Missing counters read as null and are shown as 0.
                        if (totalReferrals == null) {
                            totalReferrals = 0L;
                        }

                        Long totalSecondLevelReferrals =
                                snapshot.child("totalSecondLevelReferrals")
                                        .getValue(Long.class);

                        if (totalSecondLevelReferrals == null) {
                            totalSecondLevelReferrals = 0L;
                        }

                        String referredBy =
                                snapshot.child("referredBy")
                                        .getValue(String.class);

                        txtTotalReferral.setText(
                                "1st Level Referrals : "
                                        + totalReferrals
                        );

                        txtSecondLevelReferral.setText(
                                "2nd Level Referrals : "
                                        + totalSecondLevelReferrals
                        );

                        // An empty string counts as having no code, the same as a missing one.
                        if (referralCode != null
                                && !referralCode.isEmpty()) {

                            txtReferralCode.setText(referralCode);

                            btnGenerateCode.setVisibility(
                                    android.view.View.GONE
                            );

                            btnCopyCode.setEnabled(true);
                            btnShareCode.setEnabled(true);

                        } else {

                            txtReferralCode.setText("N/A");

                            btnGenerateCode.setVisibility(
                                    android.view.View.VISIBLE
                            );

                            btnCopyCode.setEnabled(false);
                            btnShareCode.setEnabled(false);
                        }

                        // Once referredBy has any value, every update hides the redeem controls.
                        // The input therefore stays visible only while the user has not been
                        // referred.
                        if (referredBy != null
                                && !referredBy.isEmpty()) {

                            txtEnterReferral.setVisibility(
                                    android.view.View.GONE
                            );

                            edtReferral.setVisibility(
                                    android.view.View.GONE
                            );

                            btnSubmitReferral.setVisibility(
                                    android.view.View.GONE
                            );

                        } else {

                            txtEnterReferral.setVisibility(
                                    android.view.View.VISIBLE
                            );

                            edtReferral.setVisibility(
                                    android.view.View.VISIBLE
                            );

                            btnSubmitReferral.setVisibility(
                                    android.view.View.VISIBLE
                            );
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                        Toast.makeText(
                                ReferralActivity.this,
                                "Firebase Error: "
                                        + error.getMessage(),
                                Toast.LENGTH_LONG
                        ).show();
                    }
                });
    }

    /**
     * Checks three things before writing: that the user has not already redeemed a code, that some
     * user owns this code, and that the owner is not the user. The button stays disabled
     * throughout, and every rejecting or failing branch re-enables it.
     */
    private void submitReferral(String code) {

        btnSubmitReferral.setEnabled(false);

        usersRef.child(myUid).get()
                .addOnSuccessListener(mySnapshot -> {

                    String alreadyReferredBy =
                            mySnapshot.child("referredBy")
                                    .getValue(String.class);

                    // Reading the node fresh here means a second redemption is refused even if the
                    // screen has not caught up yet.
                    if (alreadyReferredBy != null
                            && !alreadyReferredBy.isEmpty()) {

                        btnSubmitReferral.setEnabled(true);

                        Toast.makeText(
                                this,
                                "Referral already used.",
                                Toast.LENGTH_SHORT
                        ).show();

                        return;
                    }

                    usersRef.orderByChild("referralCode")
                            .equalTo(code)
                            .addListenerForSingleValueEvent(new ValueEventListener() {

                                @Override
                                public void onDataChange(
                                        @NonNull DataSnapshot snapshot) {

                                    // No user holds exactly this code.
                                    if (!snapshot.exists()) {

                                        btnSubmitReferral.setEnabled(true);

                                        Toast.makeText(
                                                ReferralActivity.this,
                                                "Referral Code Not Found",
                                                Toast.LENGTH_SHORT
                                        ).show();

                                        return;
                                    }

                                    // Only the first matching child is used, because the loop
                                    // returns during its first iteration on either path. If two
                                    // users held the same code, the child order would decide which
                                    // one is credited.
                                    for (DataSnapshot referrerSnapshot
                                            : snapshot.getChildren()) {

                                        String ownerUid =
                                                referrerSnapshot.getKey();

                                        // Each child's key is the owner's uid, so a key equal to
                                        // myUid means the user entered their own code.
                                        if (ownerUid == null
                                                || ownerUid.equals(myUid)) {

                                            btnSubmitReferral.setEnabled(true);

                                            Toast.makeText(
                                                    ReferralActivity.this,
                                                    "You can't use your own referral code.",
                                                    Toast.LENGTH_SHORT
                                            ).show();

                                            return;
                                        }

                                        processTwoLevelReferral(ownerUid);

                                        return;
                                    }
                                }

                                @Override
                                public void onCancelled(
                                        @NonNull DatabaseError error) {

                                    btnSubmitReferral.setEnabled(true);

                                    Toast.makeText(
                                            ReferralActivity.this,
                                            "Firebase Error: "
                                                    + error.getMessage(),
                                            Toast.LENGTH_LONG
                                    ).show();
                                }
                            });

                })
                .addOnFailureListener(e -> {

                    btnSubmitReferral.setEnabled(true);

                    Toast.makeText(
                            this,
                            "Unable to check referral: "
                                    + e.getMessage(),
                            Toast.LENGTH_LONG
                    ).show();
                });
    }

    /**
     * level1Uid is the code's owner; their node is read to find who referred them, which is level
     * 2. referredBy is written before any credit, so if that write fails, no bonus is paid. The
     * credits that follow are transactions whose results are not awaited.
     */
    private void processTwoLevelReferral(String level1Uid) {

        usersRef.child(level1Uid)
                .get()
                .addOnSuccessListener(level1Snapshot -> {

                    // This is null when the level-1 user was never referred.
                    String level2Uid =
                            level1Snapshot.child("referredBy")
                                    .getValue(String.class);

                    usersRef.child(myUid)
                            .child("referredBy")
                            .setValue(level1Uid)
                            .addOnSuccessListener(unused -> {

                                // Credits the redeeming user. The result is reported only if it
                                // fails, and then only as a toast.
                                addBalanceTransaction(
                                        myUid,
                                        SELF_BONUS,
                                        "Welcome Bonus"
                                );

                                addLevel1Bonus(level1Uid);

                                // Level 2 is skipped when it is missing or empty, or when it
                                // points back to the redeeming user or to level 1. For example, if
                                // C redeems B's code and B was referred by A: C gets +10000; B
                                // gets +500 and totalReferrals +1; A gets +100 and
                                // totalSecondLevelReferrals +1.
                                if (level2Uid != null
                                        && !level2Uid.isEmpty()
                                        && !level2Uid.equals(myUid)
                                        && !level2Uid.equals(level1Uid)) {

                                    addLevel2Bonus(level2Uid);

                                } else {

                                    // On both branches, finishReferralSuccess runs right after the
                                    // transactions start, not after they commit.
                                    finishReferralSuccess();
                                }

                            })
                            .addOnFailureListener(e -> {

                                btnSubmitReferral.setEnabled(true);

                                Toast.makeText(
                                        this,
                                        "Failed to save referral: "
                                                + e.getMessage(),
                                        Toast.LENGTH_LONG
                                ).show();
                            });

                })
                .addOnFailureListener(e -> {

                    btnSubmitReferral.setEnabled(true);

                    Toast.makeText(
                            this,
                            "Unable to load referrer: "
                                    + e.getMessage(),
                            Toast.LENGTH_LONG
                    ).show();
                });
    }

    /**
     * Credits the code owner and raises their first-level counter. These are two separate
     * transactions.
     */
    private void addLevel1Bonus(String level1Uid) {

        addBalanceTransaction(
                level1Uid,
                LEVEL_1_BONUS,
                "1st Level Referral Bonus"
        );

        incrementLongField(
                level1Uid,
                "totalReferrals"
        );
    }

    /**
     * Same as the level-1 step but with the second-level amount and counter, and it then reports
     * success itself.
     */
    private void addLevel2Bonus(String level2Uid) {

        addBalanceTransaction(
                level2Uid,
                LEVEL_2_BONUS,
                "2nd Level Referral Bonus"
        );

        incrementLongField(
                level2Uid,
                "totalSecondLevelReferrals"
        );

        finishReferralSuccess();
    }

    /**
     * Runs a transaction on Users/uid/balance: it reads the current value, treats a missing one as
     * 0 and writes the sum. If the value changes at the same time, Firebase runs doTransaction
     * again, so concurrent credits add up instead of overwriting each other; for example, 250 plus
     * a 500 bonus gives 750. The reason string is used only in the error toast.
     */
    private void addBalanceTransaction(
            String uid,
            long amount,
            String reason
    ) {

        DatabaseReference balanceRef =
                usersRef.child(uid).child("balance");

        balanceRef.runTransaction(
                new Transaction.Handler() {

                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(
                            @NonNull MutableData currentData) {

                        Long currentBalance =
                                currentData.getValue(Long.class);

                        if (currentBalance == null) {
                            currentBalance = 0L;
                        }

                        currentData.setValue(
                                currentBalance + amount
                        );

                        return Transaction.success(currentData);
                    }

                    @Override
                    public void onComplete(
                            DatabaseError error,
                            boolean committed,
                            DataSnapshot currentData) {

                        // Only errors are reported. A transaction that ends uncommitted without an
                        // error is not reported.
                        if (error != null) {

                            Toast.makeText(
                                    ReferralActivity.this,
                                    reason
                                            + " failed: "
                                            + error.getMessage(),
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                    }
                }
        );
    }

    /**
     * Uses the same retry-safe pattern to add 1 to a counter. A missing counter becomes 1.
     */
    private void incrementLongField(
            String uid,
            String field
    ) {

        DatabaseReference fieldRef =
                usersRef.child(uid).child(field);

        fieldRef.runTransaction(
                new Transaction.Handler() {

                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(
                            @NonNull MutableData currentData) {

                        Long value =
                                currentData.getValue(Long.class);

                        if (value == null) {
                            value = 0L;
                        }

                        currentData.setValue(value + 1L);

                        return Transaction.success(currentData);
                    }

                    @Override
                    public void onComplete(
                            DatabaseError error,
                            boolean committed,
                            DataSnapshot currentData) {

                        if (error != null) {

                            Toast.makeText(
                                    ReferralActivity.this,
                                    "Counter update failed: "
                                            + error.getMessage(),
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                    }
                }
        );
    }

    /**
     * Clears and hides the redeem controls right away. The live listener hides them again when it
     * sees referredBy. The button is re-enabled while hidden so it works if the controls are shown
     * again.
     */
    private void finishReferralSuccess() {

        Toast.makeText(
                this,
                "Referral Bonus Added Successfully!",
                Toast.LENGTH_LONG
        ).show();

        edtReferral.setText("");

        txtEnterReferral.setVisibility(
                android.view.View.GONE
        );

        edtReferral.setVisibility(
                android.view.View.GONE
        );

        btnSubmitReferral.setVisibility(
                android.view.View.GONE
        );

        btnSubmitReferral.setEnabled(true);
    }

    /**
     * Shares the code as text together with a banner image. The image is decoded from a drawable,
     * written as a PNG with a fixed name in the cache directory (replaced on every share), and
     * exposed through FileProvider with the authority packageName + ".provider". Any exception
     * along the way is caught and shown in a toast.
     */
    private void shareReferral() {

        try {

            String referralCode =
                    txtReferralCode.getText().toString().trim();

            // The same placeholder check used for copying, so "N/A" is never shared as a code.
            if (referralCode.isEmpty()
                    || referralCode.equals("N/A")
                    || referralCode.equals("Loading...")) {

                Toast.makeText(
                        this,
                        "Referral code not available.",
                        Toast.LENGTH_SHORT
                ).show();

                return;
            }

            // Share text with the current code placed between fixed lines.
            String message =
                    "🚀 Join Poysha Mining Today!\n"
                            + "🎁 Get ৳100 Welcome Reward\n"
                            + "💰 Start mining and earn every day.\n"
                            + "🔗 Referral Code:\n"
                            + referralCode
                            + "\n📲 Download Now:\n"
                            + "https://downloads.example/app.apk";

            Bitmap bitmap =
                    BitmapFactory.decodeResource(
                            getResources(),
                            R.drawable.invite_banner
                    );

            File file =
                    new File(
                            getCacheDir(),
                            "invite_banner.png"
                    );

            FileOutputStream out =
                    new FileOutputStream(file);

            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(
                    Bitmap.CompressFormat.PNG,
                    100,
                    out
            );

            // The stream is closed before the URI is handed out, so the receiving app reads a
            // complete file.
            out.close();

            Uri imageUri =
                    FileProvider.getUriForFile(
                            this,
                            getPackageName()
                                    + ".provider",
                            file
                    );

            Intent intent =
                    new Intent(Intent.ACTION_SEND);

            intent.setType("image/*");

            intent.putExtra(
                    Intent.EXTRA_STREAM,
                    imageUri
            );

            intent.putExtra(
                    Intent.EXTRA_TEXT,
                    message
            );

            // Grants the chosen app read access to the content URI, which it needs to open the
            // cached file.
            intent.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
            );

            startActivity(
                    Intent.createChooser(
                            intent,
                            "Share via"
                    )
            );

        } catch (Exception e) {

            e.printStackTrace();

            Toast.makeText(
                    this,
                    "Share failed: "
                            + e.getMessage(),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers the early finish in onCreate, when no listener was ever
        // registered.
        if (referralListener != null) {
            usersRef.child(myUid).removeEventListener(referralListener);
        }
    }
}
