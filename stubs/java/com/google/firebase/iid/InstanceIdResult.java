// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult: the instance id and push token
// that the stand-in FirebaseInstanceId hands out.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}
