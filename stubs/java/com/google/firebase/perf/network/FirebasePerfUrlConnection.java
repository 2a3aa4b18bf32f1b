// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection (not served here):
// no monitoring is done, so instrument hands back the connection it was given.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
