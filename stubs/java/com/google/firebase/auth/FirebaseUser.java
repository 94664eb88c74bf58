/*
 * Stand-in for Firebase Authentication's FirebaseUser (the library is not served for this build).
 * A locally held user: updates change only this object. Only the members the app calls.
 */
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private final String token;
    private String email;
    private String displayName;

    FirebaseUser(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public synchronized String getEmail() {
        return email;
    }

    public synchronized String getDisplayName() {
        return displayName;
    }

    public String getProviderId() {
        return "firebase";
    }

    /** Completes with the token this user signed in with. */
    public Task<String> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(token);
    }

    public Task<Void> updateEmail(String newEmail) {
        if (TextUtils.isEmpty(newEmail)) {
            return Tasks.forException(new IllegalArgumentException("An email address is needed"));
        }
        synchronized (this) {
            email = newEmail;
        }
        return Tasks.forResult(null);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.isDisplayNameSet()) {
            synchronized (this) {
                displayName = request.getDisplayName();
            }
        }
        return Tasks.forResult(null);
    }

    @Override
    public String toString() {
        return "FirebaseUser{uid=" + uid + "}";
    }
}
