// Stand-in for Firebase's instance id: no push registration exists here, so the token is the system property
// "pocketcolony.fcm.token" (null when unset).
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Firebase returns the device's registration token, or null while one is still being
     * generated.
     */
    public String getToken() {
        return System.getProperty("pocketcolony.fcm.token");
    }
}
