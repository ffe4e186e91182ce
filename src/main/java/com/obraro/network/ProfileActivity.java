/*
 * Shows the signed-in user's record from Users/<uid> live: name, email, balance, coin and photo,
 * with buttons to log out and to copy the uid. onCreate binds the views and sends the user to
 * login if no one is signed in. It then attaches one listener on the whole user node; every change
 * rewrites all the fields, and onDestroy removes that listener. Logout signs out of Firebase and
 * starts login in a cleared task, so back navigation cannot return to signed-in screens.
 */
package com.obraro.network;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ProfileActivity extends AppCompatActivity {

    private ImageView imgProfile;
    private ImageView btnBack;

    private TextView txtName;
    private TextView txtEmail;
    private TextView txtBalance;
    private TextView txtCoin;
    private TextView txtUid;

    private Button btnLogoutProfile;
    private Button btnCopyUid;

    /**
     * Null when onCreate returns early for a missing user; onDestroy relies on that to skip
     * listener removal.
     */
    private DatabaseReference userRef;
    private ValueEventListener userListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_profile);

        imgProfile = findViewById(R.id.imgProfile);
        btnBack = findViewById(R.id.btnBack);

        txtName = findViewById(R.id.txtName);
        txtEmail = findViewById(R.id.txtEmail);
        txtBalance = findViewById(R.id.txtProfileBalance);
        txtCoin = findViewById(R.id.txtProfileCoin);
        txtUid = findViewById(R.id.txtUid);

        btnLogoutProfile = findViewById(R.id.btnLogoutProfile);
        btnCopyUid = findViewById(R.id.btnCopyUid);

        // Back only closes this screen, returning to whatever launched it.
        if (btnBack != null) {

            btnBack.setOnClickListener(v -> finish());
        }

        FirebaseUser firebaseUser =
                FirebaseAuth.getInstance().getCurrentUser();

        // Without a signed-in user there is no uid, so control goes to login before the database
        // reference exists.
        if (firebaseUser == null) {

            Intent intent =
                    new Intent(
                            ProfileActivity.this,
                            LoginActivity.class
                    );

            startActivity(intent);

            finish();

            return;
        }

        String uid = firebaseUser.getUid();

        userRef =
                FirebaseDatabase.getInstance()
                        .getReference("Users")
                        .child(uid);

        // One listener on the whole user node rather than one per child, so any change under it
        // refreshes all five fields together.
        userListener = userRef.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(
                    @NonNull DataSnapshot snapshot) {

                String name =
                        snapshot.child("name")
                                .getValue(String.class);

                String email =
                        snapshot.child("email")
                                .getValue(String.class);

                Long balance =
                        snapshot.child("balance")
                                .getValue(Long.class);

                Long coin =
                        snapshot.child("coin")
                                .getValue(Long.class);

                String photo =
                        snapshot.child("photo")
                                .getValue(String.class);

                // Defaults keep the views filled for partial records: missing name becomes "User",
                // email becomes empty, and balance and coin become 0. A node holding only a
                // balance of 50 shows "User", "", "50 Poysha" and "0 Coin".
                if (name == null || name.isEmpty()) {

                    name = "User";
                }

                if (email == null) {

                    email = "";
                }

                if (balance == null) {

                    balance = 0L;
                }

                if (coin == null) {

                    coin = 0L;
                }

                txtName.setText(name);

                txtEmail.setText(email);

                // The uid comes from the auth user, not the snapshot, and the copy button later
                // reads it back from txtUid.
                txtUid.setText(uid);

                txtBalance.setText(
                        balance + " Poysha"
                );

                txtCoin.setText(
                        coin + " Coin"
                );

                // The photo URL loads through Glide, with the default icon as placeholder and on
                // error; an empty or missing value sets the icon directly.
                if (photo != null && !photo.isEmpty()) {

                    Glide.with(ProfileActivity.this)
                            .load(photo)
                            .placeholder(R.drawable.ic_profile)
                            .error(R.drawable.ic_profile)
                            .into(imgProfile);

                } else {

                    imgProfile.setImageResource(
                            R.drawable.ic_profile
                    );
                }
            }

            @Override
            public void onCancelled(
                    @NonNull DatabaseError error) {

            }
        });

        if (btnLogoutProfile != null) {

            btnLogoutProfile.setOnClickListener(v -> {

                FirebaseAuth.getInstance().signOut();

                Intent intent =
                        new Intent(
                                ProfileActivity.this,
                                LoginActivity.class
                        );

                // CLEAR_TASK with NEW_TASK starts login as the only activity in a fresh task,
                // removing HomeActivity and this screen from the back stack.
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK
                );

                startActivity(intent);

                finish();
            });
        }

        if (btnCopyUid != null) {

            btnCopyUid.setOnClickListener(v -> {

                ClipboardManager clipboard =
                        (ClipboardManager)
                                getSystemService(
                                        CLIPBOARD_SERVICE
                                );

                // Copies whatever txtUid currently shows, which is the uid once the first data
                // callback has run.
                ClipData clip =
                        ClipData.newPlainText(
                                "UID",
                                txtUid.getText().toString()
                        );

                clipboard.setPrimaryClip(clip);

                Toast.makeText(
                        ProfileActivity.this,
                        "UID Copied",
                        Toast.LENGTH_SHORT
                ).show();
            });
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (userRef != null) {
            // removeEventListener needs the same instance that was added, which is why
            // userListener is kept.
            userRef.removeEventListener(userListener);
        }
    }
}
