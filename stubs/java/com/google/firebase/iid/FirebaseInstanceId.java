/*
 * Stand-in for Firebase Instance ID's FirebaseInstanceId. The served library needs Google Play
 * services for its token, which this host does not have; this one makes a random id and token
 * once per process. Only the members the app calls.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final InstanceIdResult result;

    private FirebaseInstanceId() {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
        String token = id + ":" + UUID.randomUUID().toString().replace("-", "");
        result = new InstanceIdResult(id, token);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** Always succeeds, with the same id and token for the whole process. */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(result);
    }
}
