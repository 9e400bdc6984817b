/*
 * Runs Act_Splash against an ApiServer started from a seed file and checks where start-up leads:
 * the push token stored as USER_GCM and UserInfo, then Act_Home with USER_ID set. Other tests
 * cover a splash recreated before it moves on, a token handed straight to its tokenReceiver field,
 * and a denied storage permission while no server runs. Each test that starts the server stops it
 * in finally.
 */
package com.valmerel.ksola2019b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valmerel.ksola2019b.util.BudUtil;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, as its host does it: the API stand-in runs on a seed file (stubs/seed.json, or
 * the one named by -Dseed) and Act_Splash is launched. Prints the screen it reaches and USER_ID.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashReachesHomeWithTheEvent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandIn.start(Paths.get(System.getProperty("seed", "stubs/seed.json")));
        try {
            Robolectric.buildActivity(Act_Splash.class).setup();
            String token = FirebaseInstanceId.getInstance().getToken();
            assertEquals(token, BudUtil.getShareValue(app, "USER_GCM"));
            // UserInfo is expected to hold the token itself right after setup, before the server
            // has answered.
            assertEquals(token, BudUtil.getShareValue(app, "UserInfo"));

            StandIn.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent next = shadowOf(app).getNextStartedActivity();
            String userId = BudUtil.getShareValue(app, "USER_ID");
            // The regex drops everything up to the last dot, so only the simple class name is
            // printed.
            System.out.println("screen: " + next.getComponent().getClassName().replaceFirst(".*\\.", "") + ", USER_ID: " + userId);
            assertEquals(Act_Home.class.getName(), next.getComponent().getClassName());
            assertEquals("ksola2019b", userId);
        } finally {
            StandIn.stop();
        }
    }

    @Test
    public void aTurnedSplashStillForwardsTheNotifiedPromotion() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandIn.start();
        try {
            // recreate destroys and rebuilds the splash; the new instance must still carry noti
            // and id into the Act_Home intent.
            Robolectric.buildActivity(Act_Splash.class, new Intent(app, Act_Splash.class).putExtra("noti", true).putExtra("id", "donga")).setup().recreate();
            StandIn.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent home = shadowOf(app).getNextStartedActivity();
            assertTrue(home.getBooleanExtra("noti", false));
            assertEquals("donga", home.getStringExtra("id"));
        } finally {
            StandIn.stop();
        }
    }

    @Test
    public void aTokenThatArrivesByBroadcastGoesOnOnTheMainThread() {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.start();
        try {
            Act_Splash splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
            // Clearing the queue first means the next intent seen is the one the token path
            // starts.
            shadowOf(app).clearNextStartedActivities(); // the permission request
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            // onReceive is called directly with the token t-2; the toast, the stored UserInfo and
            // the start of Act_Home are expected only after the main looper is idled.
            splash.tokenReceiver.onReceive(app, new Intent("tokenReceiver").putExtra("token", "t-2"));
            StandIn.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertEquals(splash.getString(R.string.permission_storage), ShadowToast.getTextOfLatestToast());
            assertEquals("t-2", BudUtil.getShareValue(app, "UserInfo"));
            assertEquals(Act_Home.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            StandIn.stop();
        }
    }

    @Test
    public void splashGoesOnWithoutStorageAndShowsTheErrorWhenTheApiIsDown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Act_Splash splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        // Request code 1 with a denial: the splash shows the storage toast and goes on anyway;
        // with no server running, the call fails, a dialog appears and USER_ID stays empty.
        splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(splash.getString(R.string.permission_storage), ShadowToast.getTextOfLatestToast());
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(BudUtil.getShareValue(app, "USER_ID").length() > 0);
    }
}
