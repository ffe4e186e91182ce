// Stand-in for Google Sign-In (play-services-auth), which needs Google Play services on a device.
// The sign-in intent stands for the account picker: its result Intent carries the chosen account as
// the extras "email", "name" and "photo" (a url); without an account the sign-in was cancelled.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {

    /**
     * The context and options are ignored here, unlike the real getClient, which builds the client
     * from them.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        String photo = data.getStringExtra("photo");
        return Tasks.forResult(new GoogleSignInAccount(
                data.getStringExtra("email"),
                data.getStringExtra("name"),
                photo == null ? null : Uri.parse(photo)));
    }
}
