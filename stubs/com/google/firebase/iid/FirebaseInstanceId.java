// Stand-in for Firebase Cloud Messaging's com.google.firebase.iid.FirebaseInstanceId: hands out
// this install's push token, made once at random like a real registration token, then kept.
package com.google.firebase.iid;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token;

    private FirebaseInstanceId() {
        SecureRandom random = new SecureRandom();
        byte[] id = new byte[8];
        byte[] key = new byte[100];
        random.nextBytes(id);
        random.nextBytes(key);
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        token = enc.encodeToString(id).substring(0, 11) + ":APA91b" + enc.encodeToString(key);
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
