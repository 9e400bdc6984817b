/*
 * Exercises the two Firebase messaging services without a device. The first test calls
 * onTokenRefresh and expects the current token to be stored as USER_GCM and sent exactly once in a
 * local broadcast on the tokenReceiver action. The second feeds a drawing result for a win and for
 * a loss, then follows each through the started Act_drawing: its text, its image, its button label
 * and how it finishes.
 */
package com.valmerel.ksola2019b;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.*;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.valmerel.ksola2019b.util.BudUtil;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void tokenRefreshIsStoredAndBroadcast() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) { got.add(i.getStringExtra("token")); }
        }, new IntentFilter("tokenReceiver"));

        Robolectric.buildService(FcmInstanceIDListenerService.class).create().get().onTokenRefresh();
        // Local broadcasts are delivered through the main looper, so it is idled before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        assertEquals(token, BudUtil.getShareValue(app, "USER_GCM"));
        assertEquals(Collections.singletonList(token), got);
    }

    @Test
    public void drawingResultOpensActDrawing() {
        for (boolean win : new boolean[]{true, false}) {
            // A win arrives while Act_Home is open (no wake-up), a loss while it is not.
            FcmListenerService.GCM = win;
            Map<String, String> data = new HashMap<>();
            // The message data carries both the text and isWinner as strings, the form in which
            // RemoteMessage holds them.
            data.put("msg", "msg " + win);
            data.put("isWinner", String.valueOf(win));
            FcmListenerService service = Robolectric.buildService(FcmListenerService.class).create().get();
            service.onMessageReceived(new RemoteMessage(data));
            // The win run comes first because the latest wake lock stays recorded within the test;
            // a win run after the loss would still see the loss's lock.
            assertEquals(!win, ShadowPowerManager.getLatestWakeLock() != null);

            Intent started = shadowOf(service).getNextStartedActivity();
            assertEquals(Act_drawing.class.getName(), started.getComponent().getClassName());
            // NEW_TASK is needed because the activity is started from a service context rather
            // than from an activity.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            Act_drawing act = Robolectric.buildActivity(Act_drawing.class, started).setup().get();
            assertEquals("msg " + win, ((TextView) act.findViewById(R.id.tv_msg)).getText().toString());
            ImageView art = act.findViewById(R.id.iv_isWinner);
            assertEquals(win ? R.mipmap.win : R.mipmap.lose, shadowOf(art.getDrawable()).getCreatedFromResId());
            Button close = act.findViewById(R.id.bt_close);
            assertEquals(win ? "당첨자 확인" : "닫기", close.getText().toString());

            // For a win the close button first shows a confirmation and the activity stays open
            // until its positive button is pressed; a loss finishes at once.
            close.performClick();
            if (win) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(dialog.isShowing());
                assertFalse(act.isFinishing());
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(act.isFinishing());
        }
    }
}
