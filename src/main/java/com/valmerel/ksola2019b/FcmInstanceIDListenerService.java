/*
 * Stores a refreshed Firebase token in shared values under "USER_GCM" and broadcasts it locally.
 * The broadcast uses the "tokenReceiver" action with a "token" extra, which Act_Splash listens for
 * when it started before a token existed.
 */
package com.valmerel.ksola2019b;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.valmerel.ksola2019b.util.BudUtil;

public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        BudUtil.setShareValue(getApplicationContext(), "USER_GCM", refreshedToken);
        Log.d("FcmInstanceIDListenerSe", refreshedToken);

        // The action name and the "token" extra key must match Act_Splash's IntentFilter and its
        // getStringExtra call.
        Intent intent = new Intent("tokenReceiver");

        // LocalBroadcastManager 인스턴스를 얻습니다.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);

        // 토큰을 인텐트에 추가합니다.
        intent.putExtra("token", refreshedToken);

        // 인텐트를 전송합니다.
        broadcastManager.sendBroadcast(intent);
    }
}
