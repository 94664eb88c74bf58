/*
 * Stand-in for Firebase Authentication's FirebaseAuth (the library is not served for this build).
 * It is a plain local sign-in: no sign-in service is contacted. Only the members the app calls.
 */
package com.google.firebase.auth;

import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final Map<String, FirebaseAuth> INSTANCES = new HashMap<>();

    private final FirebaseApp app;
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    /** One instance for each app name (a new one if that name now belongs to another app object). */
    public static FirebaseAuth getInstance(FirebaseApp app) {
        synchronized (INSTANCES) {
            String name = app.getName();
            FirebaseAuth auth = INSTANCES.get(name);
            if (auth == null || auth.app != app) {
                auth = new FirebaseAuth(app);
                INSTANCES.put(name, auth);
            }
            return auth;
        }
    }

    public FirebaseApp getApp() {
        return app;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * Succeeds for any non-empty token. The user id is the "uid" (else "sub") claim when the
     * token is a JWT with a readable JSON payload, otherwise the token itself.
     */
    public Task<AuthResult> signInWithCustomToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return Tasks.forException(new IllegalArgumentException("A custom token is needed to sign in"));
        }
        FirebaseUser user = new FirebaseUser(userIdFromToken(token), token);
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.forResult(new AuthResult(user));
    }

    static String userIdFromToken(String token) {
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            try {
                byte[] bytes = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                JSONObject payload = new JSONObject(new String(bytes, Charset.forName("UTF-8")));
                String uid = payload.optString("uid", "");
                if (uid.isEmpty()) {
                    uid = payload.optString("sub", "");
                }
                if (!uid.isEmpty()) {
                    return uid;
                }
            } catch (Exception notJwt) {
                // Not a readable JWT: the token itself is the id.
            }
        }
        return token;
    }
}
