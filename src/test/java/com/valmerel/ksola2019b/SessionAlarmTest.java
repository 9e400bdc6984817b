/*
 * Checks how Act_Home turns bookmark and login commands into AlarmManager alarms and records them
 * in the SessionAlarm preference, using sessions from the seed file. setUp starts the server
 * before building Act_Home, then keeps its WebView, its client and the shadow AlarmManager; the
 * tests reach the app only through shouldOverrideUrlLoading. Times are compared in whole minutes,
 * because at leaves the current seconds and milliseconds in the Calendar.
 */
package com.valmerel.ksola2019b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.valmerel.ksola2019b.util.BudUtil;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SessionAlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;
    private WebView web;
    private WebViewClient client;

    @Before
    public void setUp() {
        StandIn.start();
        BudUtil.setShareValue(app, "USER_ID", "ksola2019b");
        web = Robolectric.buildActivity(Act_Home.class).setup().get().findViewById(R.id.wb_home);
        client = shadowOf(web).getWebViewClient();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    /**
     * month is 1-based here and becomes Calendar's 0-based field, so 5 turns into 4; dividing by
     * 60000 later drops the seconds that Calendar.getInstance left set.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void bookmarkSetsTheChosenAlarmWhichNotifiesAndDelBookmarkCancelsIt() throws Exception {
        client.shouldOverrideUrlLoading(web, "cfm://bookmark/s1");
        // Waits for an AlertDialog that has a list, which is the reminder choice.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView choice = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(4, choice.getAdapter().getCount());
        // Position 1 of the four choices is expected to set the alarm ten minutes before the
        // session starts: 9:50 for the session shown at 10:00 below.
        choice.performItemClick(null, 1, 1); // "10분전"

        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(at(2030, 5, 10, 9, 50) / 60000, alarm.getTriggerAtMs() / 60000);
        // The stored key is my_ followed by the session id.
        assertTrue(BudUtil.getStringObjectPref(app, "SessionAlarm").containsKey("my_s1"));

        // Firing the alarm's PendingIntent by hand and then idling lets the app post the
        // notification that is checked next.
        alarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("강의 알림", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("[10:00] Opening, Room A", n.extras.getString(Notification.EXTRA_TEXT));
        n.contentIntent.send();
        assertEquals(Act_Home.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // del-bookmark must remove both the scheduled alarm and the my_s1 entry.
        client.shouldOverrideUrlLoading(web, "cfm://del-bookmark/s1");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(BudUtil.getStringObjectPref(app, "SessionAlarm").containsKey("my_s1"));
    }

    @Test
    public void loginSetsTheMemberAlarmsOfFutureSessionsOnly() {
        client.shouldOverrideUrlLoading(web, "cfm://login/m1");
        // The wait ends at exactly four alarms, two members for each of two sessions; any other
        // count times out after 15 s.
        StandIn.idleUntil(() -> alarms.getScheduledAlarms().size() == 4);
        Set<Long> times = new HashSet<>();
        // A set of minutes is used, so the order in which alarms were scheduled does not matter.
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) times.add(a.getTriggerAtMs() / 60000);
        Set<Long> want = new HashSet<>();
        for (long t : new long[]{at(2030, 5, 10, 9, 55), at(2030, 5, 10, 9, 0), at(2030, 5, 10, 14, 25),
                at(2030, 5, 10, 13, 30)}) want.add(t / 60000);
        assertEquals(want, times);
        Map<String, Integer> stored = BudUtil.getStringObjectPref(app, "SessionAlarm");
        assertEquals(Set.of("member1_s1", "member2_s1", "member1_s2", "member2_s2"), stored.keySet());
    }
}
