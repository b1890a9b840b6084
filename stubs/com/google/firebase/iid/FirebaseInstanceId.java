package com.google.firebase.iid;

/**
 * Stand-in for Firebase instance ids (no registry serves Firebase for the support library, and
 * there is no Firebase server here): no token is ever issued.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The registration token, or null while none has been issued; without a server none is. */
    public String getToken() {
        return null;
    }
}
