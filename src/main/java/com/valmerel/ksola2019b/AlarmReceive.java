/*
 * Turns an alarm broadcast into a high-priority notification on the "ksola2019b" channel, with the
 * intent's "msg" extra as its text. Tapping it opens Act_Home, with the parent stack rebuilt
 * through TaskStackBuilder.
 */
package com.valmerel.ksola2019b;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class AlarmReceive extends BroadcastReceiver {
    /**
     * Fixed notification id, so each new alarm replaces the previous notification instead of
     * adding another.
     */
    static final int mId = 3232123;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "ksola2019b")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("강의 알림")
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setContentText(intent.getExtras().getString("msg"))
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);

        Intent resultIntent = new Intent(context, Act_Home.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(Act_Home.class);
        stackBuilder.addNextIntent(resultIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on every alarm.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // mId allows you to update the notification later on.
        mNotificationManager.notify(mId, mBuilder.build());
    }
}
