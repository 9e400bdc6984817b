/*
 * Runs AppService end to end. The test plays the Bluetooth radio, and the service turns iBeacon
 * sightings into stored events, looks the promotion up on the server started by StandIn, and posts
 * the visit. It then either posts a notification (background) or opens Act_PromotinPopUp
 * (foreground). The static AppService.background flag picks the path and is shared by every test,
 * so each test sets it and tearDown puts it back. Server answers arrive later than the sighting,
 * so the tests wait with StandIn.idleUntil.
 */
package com.valmerel.ksola2019b.Beacon;

import static com.prinedex.indoornow.beacon.sdk.ble.IndoorNowBeaconScannerTest.iBeacon;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.valmerel.ksola2019b.Beacon.UI.Act_PromotinPopUp;
import com.valmerel.ksola2019b.StandIn;
import com.valmerel.ksola2019b.util.BudUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Kept so a test can destroy the service and check that scanning stops.
     */
    private ServiceController<AppService> service;
    private ApiServer server;

    @Before
    public void setUp() {
        // The user info stored under UserInfo is the value the server state is later queried with.
        server = StandIn.start();
        BudUtil.setShareValue(app, "UserInfo", "tester");
        shadowOf(adapter).setEnabled(true);
        // Bluetooth is enabled first because the scanner does not start while it is off. Create
        // plus startCommand registers the single scan callback that see() drives.
        service = Robolectric.buildService(AppService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        StandIn.stop();
        // Resets the static flag to true so that a foreground test cannot leak into the next one.
        AppService.background = true;
    }

    /** The radio reports an iBeacon. */
    private void see(int major, int minor) {
        // Needs exactly one registered scan callback. Every sighting uses the same device and rssi
        // -60, so only major and minor tell booths apart.
        shadowOf(adapter).getSingleLeScanCallback()
                .onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, iBeacon(major, minor));
    }

    @Test
    public void visitInBackgroundIsPostedAndNotified() throws Exception {
        AppService.background = true;
        see(8200, 101);
        // The event is stored by the time see() returns, and its title is the minor as text.
        assertEquals("101", GimbalDAO.getEvents(app).get(0).getTitle());
        assertTrue(GimbalDAO.getEvents(app).get(0).isBackground());

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification appears only after the server round trip, hence the wait.
        StandIn.idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("[Booth 101] Thank you for visiting!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Reads the server's state directly to confirm that the visit was recorded for this user.
        try (InputStream in = new URL("http://api-server.example:8002/api/promotion/101?userInfo=tester").openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"visit\":true"));
        }
        // the lookup and the visit carry the user's info over https
        assertEquals(Arrays.asList("GET /api/promotion/101", "POST /api/promotion/101/visit"), new ArrayList<>(server.overHttps));

        // an already visited promotion and a beacon of another major do nothing
        see(8200, 101);
        // Minor 102 has not been seen before, so major 8201 alone is what gets this sighting
        // ignored.
        see(8201, 102);
        assertEquals(1, GimbalDAO.getEvents(app).size());

        // Destroying the service must unregister its scan callback.
        service.destroy();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void visitInForegroundOpensThePopup() {
        // In the foreground the popup gets where=false. Act_PromotinPopUpTest shows that this
        // sends OK to the splash screen instead of the details screen.
        AppService.background = false;
        see(8200, 102);
        // The popup starts only after the server round trip.
        StandIn.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(Act_PromotinPopUp.class.getName(), popup.getComponent().getClassName());
        assertEquals("Booth 102", popup.getStringExtra("title"));
        assertEquals("102", popup.getStringExtra("id"));
        assertFalse(popup.getBooleanExtra("where", true));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void boothsSeenTogetherArePostedOnceAndOpenTheirOwnId() {
        AppService.background = true;
        see(8200, 101);
        see(8200, 102);
        see(8200, 101); // still in flight
        // Two distinct minors give two events. The repeat of 101 while its request is pending adds
        // none, so duplicates are caught before the server answers.
        assertEquals(2, GimbalDAO.getEvents(app).size());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        StandIn.idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 2);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Each text is tied to the id in that notification's own content intent. Two
            // notifications sharing one set of extras would fail this check.
            String id = shadowOf(n.contentIntent).getSavedIntent().getStringExtra("id");
            assertEquals("[Booth " + id + "] Thank you for visiting!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
    }
}
