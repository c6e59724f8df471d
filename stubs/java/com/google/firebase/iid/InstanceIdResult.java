// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult: the push token that the
// stand-in FirebaseInstanceId hands out.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
