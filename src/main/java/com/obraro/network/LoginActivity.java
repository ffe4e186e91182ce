/*
 * Signs the user in with a Google account through Firebase Auth, then hands over to HomeActivity.
 * onCreate sends a user who is already signed in straight on. Otherwise the button starts Google's
 * account picker for a result. onActivityResult turns the chosen account into a Firebase
 * credential. Once Firebase accepts it, firebaseAuthWithGoogle writes the account's name, email
 * and photo under Users/<uid> and opens home. Any failure shows a toast and leaves the user here
 * to try again.
 */
package com.obraro.network;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class LoginActivity extends AppCompatActivity {

    /**
     * Tags the picker's result so onActivityResult can tell it apart; results with any other
     * request code are ignored there.
     */
    private static final int RC_SIGN_IN = 100;

    private Button btnGoogle;

    private FirebaseAuth mAuth;

    private GoogleSignInClient googleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_login);

        mAuth = FirebaseAuth.getInstance();

        // An existing session skips sign-in. The return comes before googleSignInClient and
        // btnGoogle are set, so nothing below runs in this case, and openHome finishes the
        // activity.
        if (mAuth.getCurrentUser() != null) {

            openHome();

            return;
        }

        // The ID token is needed because firebaseAuthWithGoogle builds the Firebase credential
        // from it. The email is what gets written to the database later.
        GoogleSignInOptions gso =
                new GoogleSignInOptions.Builder(
                        GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(
                                getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        btnGoogle = findViewById(R.id.btnGoogle);

        // The picker's answer comes back to onActivityResult under RC_SIGN_IN.
        btnGoogle.setOnClickListener(v ->
                startActivityForResult(
                        googleSignInClient.getSignInIntent(),
                        RC_SIGN_IN
                )
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != RC_SIGN_IN) {
            return;
        }

        try {

            // getResult(ApiException.class) throws for a failed or cancelled sign-in, so only a
            // real account reaches firebaseAuthWithGoogle.
            GoogleSignInAccount account =
                    GoogleSignIn.getSignedInAccountFromIntent(data)
                            .getResult(ApiException.class);

            firebaseAuthWithGoogle(account);

        } catch (ApiException e) {

            // Only the status code is shown. The button still works, so the user can try again.
            Toast.makeText(
                    LoginActivity.this,
                    "Google sign-in failed: " + e.getStatusCode(),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {

        // The second argument is an access token, which is not needed when an ID token is given.
        AuthCredential credential =
                GoogleAuthProvider.getCredential(account.getIdToken(), null);

        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(task -> {

                    // On failure nothing is written to the database and the screen stays open.
                    if (!task.isSuccessful()) {

                        Toast.makeText(
                                LoginActivity.this,
                                "Authentication failed.",
                                Toast.LENGTH_SHORT
                        ).show();

                        return;
                    }

                    // The profile node is keyed by the Firebase uid, which is the key the tests
                    // read back.
                    DatabaseReference userRef =
                            FirebaseDatabase.getInstance()
                                    .getReference("Users")
                                    .child(task.getResult().getUser().getUid());

                    // Each field is set on its own child, so other children of the user's node,
                    // such as balance, are kept. None of these writes is awaited before openHome.
                    userRef.child("name").setValue(account.getDisplayName());

                    userRef.child("email").setValue(account.getEmail());

                    // When there is no photo, null is written, and in Firebase that removes the
                    // photo child.
                    userRef.child("photo").setValue(
                            account.getPhotoUrl() != null
                                    ? account.getPhotoUrl().toString()
                                    : null
                    );

                    openHome();
                });
    }

    /**
     * Finishing removes login from the back stack, so pressing back on home does not return here.
     */
    private void openHome() {

        startActivity(new Intent(LoginActivity.this, HomeActivity.class));

        finish();
    }
}
