package com.valmerel.ksola2019b;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valmerel.ksola2019b.GCM.WakeUpScreen;

import java.util.Map;

/**
 * Receives push messages. A drawing result (data "msg" and "isWinner") opens Act_drawing, waking
 * the screen first when Act_Home is not open.
 */
public class FcmListenerService extends FirebaseMessagingService {
    /** True while Act_Home is open. */
    public static Boolean GCM = false;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data.containsKey("msg") && data.containsKey("isWinner")) {
            if (!GCM) {
                new WakeUpScreen().acquire(this, 60*1000L /*1 minutes*/);
            }
            Intent intent = new Intent(this, Act_drawing.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("msg", data.get("msg"));
            intent.putExtra("isWinner", data.get("isWinner"));
            startActivity(intent);
        }
    }
}
