// Stand-in for Firebase Instance ID's FirebaseInstanceId (not served here): hands out one random
// token per process through an already-completed, successful Task.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private static String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String value = currentToken();
        InstanceIdResult result = new InstanceIdResult() {
            @Override
            public String getToken() {
                return value;
            }
        };
        return Tasks.forResult(result);
    }

    private static synchronized String currentToken() {
        if (token == null) {
            // Unlike Firebase, which gets its token from its servers asynchronously and keeps it
            // across restarts, this stub makes a random 32-hex-digit token once per process.
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
