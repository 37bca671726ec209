// Stand-in for Google sign-in's client: the sign-in intent goes to Google's sign-in screen, whose
// result intent carries the account in the extras "id", "idToken" and "email".
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        GoogleSignIn.ultimo = null;
        return new Task<Void>(null);
    }
}
