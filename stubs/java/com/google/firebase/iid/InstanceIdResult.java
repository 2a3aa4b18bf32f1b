// Stand-in for Firebase Instance ID's InstanceIdResult (not served here): the result of
// FirebaseInstanceId.getInstanceId(), carrying the registration token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
