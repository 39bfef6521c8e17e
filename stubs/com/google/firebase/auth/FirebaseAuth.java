// Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here. A custom
// token signs in the user named by the "uid" claim of the token's payload (a JWT as the app's
// server issues it); a token without one is refused. Anonymous sign-in makes a new uid.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Reads only the payload's uid and sets the user at once; Firebase sends the token to its
     * servers and sets the user on success.
     */
    public synchronized Task<AuthResult> signInWithCustomToken(String token) {
        try {
            String[] parts = token.split("\\.");
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            String uid = new JSONObject(new String(payload, "UTF-8")).getString("uid");
            currentUser = new FirebaseUser(uid);
            return Task.forResult(new AuthResult(currentUser));
        } catch (Exception e) {
            return Task.forException(new IllegalArgumentException("Invalid custom token", e));
        }
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        currentUser = new FirebaseUser(UUID.randomUUID().toString());
        return Task.forResult(new AuthResult(currentUser));
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
