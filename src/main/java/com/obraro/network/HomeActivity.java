/*
 * Shows the signed-in user's greeting and balance from the realtime database, and runs a 25-minute
 * mining cooldown that is granted either after a rewarded ad or directly, depending on a remote
 * Ads setting. onCreate wires the navigation cards and sends the user to login when no one is
 * signed in. It then builds the per-user reference that loadUserData, addBalance and the mining
 * methods all share. Pressing mine goes through showMiningDialog, then checkAdBeforeReward, then
 * showRewardedAd or startMiningWithoutAd; each grant adds 20 to balance, writes miningEndTime and
 * starts the local countdown. The miningEndTime listener re-arms the countdown whenever the stored
 * value changes, and onDestroy detaches all three listeners and cancels the timer.
 */
package com.obraro.network;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.Locale;

public class HomeActivity extends AppCompatActivity {

    private TextView txtUserName;

    private TextView txtBalance;

    /**
     * Shows the remaining mining time as HH:MM:SS, and is reset to 00:00:00 whenever no session is
     * running.
     */
    private TextView txtTimer;

    /**
     * Disabled while a countdown runs; re-enabled when the stored end time is absent or already
     * past, or when the countdown finishes.
     */
    private Button btnMine;

    private CardView cardProfile;
    private CardView cardWithdraw;
    private CardView cardReferral;
    private CardView cardTelegram;
    private CardView cardRecharge;
    private CardView cardHistory;

    /**
     * Points at Users/<uid> of the signed-in user and stays null when onCreate redirects to login,
     * which is why onDestroy checks it before removing listeners.
     */
    private DatabaseReference usersRef;
    /**
     * Settings node, read once per mining request to get the Ads switch.
     */
    private DatabaseReference settingsRef;

    private AdView mAdView;
    private AppOpenAd appOpenAd;
    /**
     * Holds at most one loaded rewarded ad; it is null while loading, after a failed load, or
     * after the ad was dismissed, and showRewardedAd treats null as not ready.
     */
    private RewardedAd rewardedAd;

    /**
     * The single active countdown; startMiningTimer cancels any previous one before replacing it,
     * so two timers never write into txtTimer at once.
     */
    private CountDownTimer countDownTimer;

    /**
     * Kept so onDestroy can remove the exact listener instances registered in loadUserData and
     * checkMiningStatus.
     */
    private ValueEventListener nameListener;
    private ValueEventListener balanceListener;
    private ValueEventListener miningListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_home);
        mAdView = findViewById(R.id.adView);

        // The banner request is issued only inside the callback that runs after the ads SDK
        // reports initialization finished.
        MobileAds.initialize(this, initializationStatus -> {

            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.loadAd(adRequest);

        });

        txtUserName = findViewById(R.id.txtUserName);

        txtBalance = findViewById(R.id.txtBalance);

        txtTimer = findViewById(R.id.txtTimer);

        btnMine = findViewById(R.id.btnMine);

        cardProfile = findViewById(R.id.cardProfile);
        cardWithdraw = findViewById(R.id.cardWithdraw);
        cardReferral = findViewById(R.id.cardReferral);
        cardTelegram = findViewById(R.id.cardTelegram);
        cardRecharge = findViewById(R.id.cardRecharge);
        cardHistory = findViewById(R.id.cardHistory);

        // Each card is wired only if the layout contains it, so a missing view is skipped instead
        // of throwing a NullPointerException.
        if (cardProfile != null) {

            cardProfile.setOnClickListener(v ->
                    startActivity(new Intent(HomeActivity.this, ProfileActivity.class))
            );
        }

        if (cardWithdraw != null) {

            cardWithdraw.setOnClickListener(v ->
            {
                Intent intent = new Intent(HomeActivity.this, WithdrawActivity.class);
                startActivity(intent);
            });
        }

        if (cardReferral != null) {

            cardReferral.setOnClickListener(v ->
                    startActivity(new Intent(HomeActivity.this, ReferralActivity.class))
            );
        }

        if (cardTelegram != null) {

            cardTelegram.setOnClickListener(v ->
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel"));

                startActivity(intent);
            });
        }

        if (cardRecharge != null) {

            cardRecharge.setOnClickListener(v ->
            {
                Intent intent = new Intent(HomeActivity.this, RechargeActivity.class);
                startActivity(intent);
            });
        }

        if (cardHistory != null) {

            cardHistory.setOnClickListener(v ->
            {
                Intent intent = new Intent(HomeActivity.this, HistoryActivity.class);
                startActivity(intent);

            });
        }

        FirebaseUser user =
                FirebaseAuth.getInstance().getCurrentUser();

        // With no signed-in user there is no uid to build usersRef from, so the screen hands off
        // to login and returns before any database or mining setup runs.
        if (user == null) {

            startActivity(new Intent(HomeActivity.this, LoginActivity.class));

            finish();

            return;
        }

        String uid = user.getUid();

        usersRef =
                FirebaseDatabase.getInstance()
                        .getReference("Users")
                        .child(uid);

        settingsRef =
                FirebaseDatabase.getInstance()
                        .getReference("Settings");

        // usersRef and settingsRef must already be assigned here, because loadUserData,
        // checkMiningStatus and the mine button all dereference them.
        loadUserData();

        MobileAds.initialize(this, initializationStatus -> {
        });

        loadOpenAd();

        loadRewardedAd();

        // Registers the end-time listener, whose first callback sets the initial button state and
        // timer text.
        checkMiningStatus();

        if (btnMine != null) {

            btnMine.setOnClickListener(v ->
                    showMiningDialog()
            );
        }
    }

    /**
     * Attaches two live listeners, one on the user's name and one on balance; each change rewrites
     * the matching text at once, and the listener objects are stored so onDestroy can remove them.
     */
    private void loadUserData() {

        nameListener = usersRef.child("name")
                .addValueEventListener(new ValueEventListener() {

                    @Override
                    public void onDataChange(
                            @NonNull DataSnapshot snapshot) {

                        String name =
                                snapshot.getValue(String.class);

                        // An absent or empty name falls back to a generic greeting.
                        if (name == null || name.isEmpty()) {

                            name = "User";
                        }

                        txtUserName.setText(
                                "Hello, " + name + " 👋");
                    }

                    @Override
                    public void onCancelled(
                            @NonNull DatabaseError error) {

                    }
                });

        balanceListener = usersRef.child("balance")
                .addValueEventListener(new ValueEventListener() {

                    @Override
                    public void onDataChange(
                            @NonNull DataSnapshot snapshot) {

                        Long balance =
                                snapshot.getValue(Long.class);

                        // A missing balance node reads as null and is shown as zero, so a new user
                        // sees "0 Poysha".
                        if (balance == null) {

                            balance = 0L;
                        }

                        txtBalance.setText(balance + " Poysha");
                    }

                    @Override
                    public void onCancelled(
                            @NonNull DatabaseError error) {

                    }
                });
    }

    /**
     * Asks for confirmation first; only the positive button proceeds to the Ads check, and the
     * negative button just dismisses the dialog.
     */
    private void showMiningDialog() {

        new AlertDialog.Builder(HomeActivity.this)
                .setTitle("Get More Coins")
                .setMessage("Watch a rewarded ad to start mining.")
                .setNegativeButton("NOT NOW", null)
                .setPositiveButton("WATCH AD",
                        (dialog, which) ->
                                checkAdBeforeReward())
                .show();
    }

    /**
     * Reads Settings/Ads once per press instead of listening, so each request uses the current
     * value; a failed read grants nothing and only shows a toast.
     */
    private void checkAdBeforeReward() {

        settingsRef.child("Ads")
                .get()
                .addOnSuccessListener(snapshot -> {

                    String adsStatus =
                            snapshot.getValue(String.class);

                    // A missing or blank value counts as "on", so ads are required unless the
                    // setting explicitly turns them off.
                    if (adsStatus == null || adsStatus.trim().isEmpty()) {

                        adsStatus = "on";
                    }

                    // Comparison ignores case, so "ON" or "Off" work; any other text, for example
                    // "maybe", grants nothing and only shows a toast.
                    if (adsStatus.equalsIgnoreCase("on")) {

                        showRewardedAd();

                    } else if (adsStatus.equalsIgnoreCase("off")) {

                        startMiningWithoutAd();

                    } else {

                        Toast.makeText(
                                HomeActivity.this,
                                "Invalid Ads setting.",
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                })
                .addOnFailureListener(e ->
                        Toast.makeText(
                                HomeActivity.this,
                                "Unable to check Ads setting.",
                                Toast.LENGTH_SHORT
                        ).show());
    }

    /**
     * Requests one rewarded ad asynchronously; the callback stores it on success or clears it on
     * failure, so callers see the result only later.
     */
    private void loadRewardedAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(
                this,
                "YOUR_REWARDED_AD_UNIT_ID",
                adRequest,
                new RewardedAdLoadCallback() {

                    @Override
                    public void onAdLoaded(
                            @NonNull RewardedAd loadedAd) {

                        rewardedAd = loadedAd;
                    }

                    @Override
                    public void onAdFailedToLoad(
                            @NonNull LoadAdError loadAdError) {

                        rewardedAd = null;
                    }
                }
        );
    }

    /**
     * Balance and the mining session are granted in the reward callback, not on dismissal, so
     * closing the ad without earning the reward adds nothing.
     */
    private void showRewardedAd() {

        // No ad is ready yet: a load starts and the user has to press again, and nothing is
        // granted on this path.
        if (rewardedAd == null) {

            Toast.makeText(
                    HomeActivity.this,
                    "Ad is loading...",
                    Toast.LENGTH_SHORT
            ).show();

            loadRewardedAd();

            return;
        }

        // Once the ad closes, the used instance is dropped and a fresh one is requested, so a
        // later press can show an ad without waiting.
        rewardedAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {

                        rewardedAd = null;

                        loadRewardedAd();
                    }
                });

        // Any exception thrown by show is caught and only logged, so the activity keeps running.
        try {

            rewardedAd.show(
                    HomeActivity.this,
                    reward -> {

                        // Same three effects as startMiningWithoutAd: 20 added to balance, an end
                        // time of now plus 1,500,000 ms (25 × 60 × 1000), and the local countdown.
                        addBalance();

                        // Mining session lasts 25 minutes
                        long newEndTime =
                                System.currentTimeMillis() +
                                        (25 * 60 * 1000L);

                        // Writing miningEndTime also notifies miningListener, which calls
                        // startMiningTimer as well; because that method cancels the previous
                        // timer, only one countdown stays active.
                        usersRef.child("miningEndTime")
                                .setValue(newEndTime);

                        startMiningTimer(newEndTime);

                        Toast.makeText(
                                HomeActivity.this,
                                "+20 Poysha Added",
                                Toast.LENGTH_SHORT
                        ).show();
                    }
            );

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Path taken when Ads is "off": it grants the same 20 and 25-minute session as a watched ad,
     * with no ad shown.
     */
    private void startMiningWithoutAd() {

        addBalance();

        long newEndTime =
                System.currentTimeMillis() +
                        (25 * 60 * 1000L);

        usersRef.child("miningEndTime")
                .setValue(newEndTime);

        startMiningTimer(newEndTime);

        Toast.makeText(
                HomeActivity.this,
                "+20 Poysha Added",
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * Adds 20 inside a transaction so concurrent writers do not lose an update; the handler may
     * rerun with fresh data until it commits, so a stored 100 becomes 120 and a missing balance
     * starts from 0, giving 20. The completion callback ignores errors and uncommitted results.
     */
    private void addBalance() {

        usersRef.child("balance")
                .runTransaction(new Transaction.Handler() {

                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(
                            @NonNull MutableData currentData) {

                        Long balance =
                                currentData.getValue(Long.class);

                        if (balance == null) {

                            balance = 0L;
                        }

                        balance += 20;

                        currentData.setValue(balance);

                        return Transaction.success(currentData);
                    }

                    @Override
                    public void onComplete(
                            DatabaseError error,
                            boolean committed,
                            DataSnapshot currentData) {

                    }
                });
    }

    /**
     * Live listener on miningEndTime that sets the button state. No value, or a time already past,
     * means mining is available; a future time resumes the countdown. Because it reads the stored
     * time, reopening the screen 10 minutes into a session shows about 15 minutes left.
     */
    private void checkMiningStatus() {

        miningListener = usersRef.child("miningEndTime")
                .addValueEventListener(new ValueEventListener() {

                    @Override
                    public void onDataChange(
                            @NonNull DataSnapshot snapshot) {

                        Long endTime =
                                snapshot.getValue(Long.class);

                        if (endTime == null) {

                            btnMine.setEnabled(true);

                            txtTimer.setText(
                                    "⏱ Time Remaining : 00:00:00"
                            );

                            return;
                        }

                        long currentTime =
                                System.currentTimeMillis();

                        // The stored end time is compared against the device clock.
                        if (endTime > currentTime) {

                            startMiningTimer(endTime);

                        } else {

                            btnMine.setEnabled(true);

                            txtTimer.setText(
                                    "⏱ Time Remaining : 00:00:00"
                            );
                        }
                    }

                    @Override
                    public void onCancelled(
                            @NonNull DatabaseError error) {

                    }
                });
    }

    /**
     * Converts the absolute end time into a duration measured by the device clock; a non-positive
     * remainder, such as an end time 5 s in the past, only re-enables mining and starts no timer.
     */
    private void startMiningTimer(long endTime) {

        long currentTime =
                System.currentTimeMillis();

        long remainingTime =
                endTime - currentTime;

        if (remainingTime <= 0) {

            btnMine.setEnabled(true);

            txtTimer.setText(
                    "⏱ Time Remaining : 00:00:00"
            );

            return;
        }

        // The button is disabled before the timer starts, so a second session cannot begin while
        // one runs.
        btnMine.setEnabled(false);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Ticks every 1000 ms over the remaining duration.
        countDownTimer =
                new CountDownTimer(remainingTime, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Example: 1,499,000 ms left gives 1499 s, which is 0 h, 24 min and 59 s,
                        // shown as 00:24:59.
                        long totalSeconds =
                                millisUntilFinished / 1000;

                        long hours = totalSeconds / 3600;

                        long minutes =
                                (totalSeconds % 3600) / 60;

                        long seconds =
                                totalSeconds % 60;

                        txtTimer.setText(
                                String.format(
                                        Locale.getDefault(),
                                        "⏱ Time Remaining : %02d:%02d:%02d",
                                        hours,
                                        minutes,
                                        seconds
                                )
                        );
                    }

                    // Clearing miningEndTime fires miningListener with null, which takes the
                    // no-session branch and leaves the button enabled.
                    @Override
                    public void onFinish() {

                        btnMine.setEnabled(true);

                        txtTimer.setText(
                                "⏱ Time Remaining : 00:00:00"
                        );

                        usersRef.child("miningEndTime")
                                .removeValue();
                    }
                };

        countDownTimer.start();
    }

    /**
     * Loads an app-open ad and shows it as soon as it arrives, over this screen at whatever moment
     * loading completes; a failed load only leaves appOpenAd null.
     */
    private void loadOpenAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        AppOpenAd.load(
                this,
                "YOUR_APP_OPEN_AD_UNIT_ID",
                adRequest,
                new AppOpenAd.AppOpenAdLoadCallback() {

                    @Override
                    public void onAdLoaded(
                            @NonNull AppOpenAd ad) {

                        appOpenAd = ad;

                        try {

                            appOpenAd.show(
                                    HomeActivity.this
                            );

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(
                            @NonNull LoadAdError loadAdError) {

                        appOpenAd = null;
                    }
                });
    }

    /**
     * Stops the countdown so its callbacks stop touching views, then removes the three listeners;
     * the usersRef check covers the early return to login, where no listener was attached.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (usersRef != null) {
            usersRef.child("name").removeEventListener(nameListener);
            usersRef.child("balance").removeEventListener(balanceListener);
            usersRef.child("miningEndTime").removeEventListener(miningListener);
        }
    }
}
