/*
 * Checks that Act_Home registers the device's push token with the ApiServer once its first page
 * finishes, and then compares the app version with the server's. finishFirstPage is the shared
 * path: it stores USER_ID, resets the once-per-process flag, fires onPageFinished by hand, and
 * polls until the server holds a device with the current token. The first test expects an offer
 * dialog whose positive button starts a view of the download. The second writes a seed copy whose
 * version is 1.0 instead of 1.1 and expects no dialog. tearDown stops the server after each test.
 */
package com.valmerel.ksola2019b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valmerel.ksola2019b.util.BudUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        StandIn.stop();
    }

    /** Opens Act_Home, finishes its first page and waits until the push token is registered. */
    private void finishFirstPage(ApiServer server) {
        BudUtil.setShareValue(app, "USER_ID", "ksola2019b");
        Act_Home.isFirstGcm = true; // once per process: each test is a fresh start
        Act_Home home = Robolectric.buildActivity(Act_Home.class).setup().get();
        WebView web = home.findViewById(R.id.wb_home);
        // The shadow WebView never finishes a page by itself, so the callback that starts
        // registration is called directly.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        String token = FirebaseInstanceId.getInstance().getToken();
        // Registration reaches the server outside the main thread, so this polls; each entry of
        // server.devices is read as a map with a token key.
        StandIn.idleUntil(() -> server.devices.stream().anyMatch(d -> token.equals(d.get("token"))));
        assertEquals(token, BudUtil.getShareValue(app, "USER_GCM"));
    }

    @Test
    public void newerAppOnTheServerOffersTheDownload() {
        ApiServer server = StandIn.start();
        finishFirstPage(server);
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click queued on the main looper before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://event.app.example/app/ksola2019b.apk",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        Path seed = Files.createTempFile("seed", ".json");
        // String.replace only matches this exact spacing; if the seed text differs, the copy is
        // written unchanged and keeps the newer version.
        Files.write(seed, new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8)
                .replace("\"version\": \"1.1\"", "\"version\": \"1.0\"").getBytes(StandardCharsets.UTF_8));
        finishFirstPage(StandIn.start(seed));
        // No event marks that a dialog did not appear, so the looper is idled for one second of
        // wall time before checking.
        long end = System.currentTimeMillis() + 1000;
        StandIn.idleUntil(() -> System.currentTimeMillis() > end);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
