/*
 * Follows the screens Act_Home opens for site commands, building each started intent into its
 * activity and checking what that screen shows or starts next. The static helpers are shared with
 * HomeCommandsTest: home stores USER_ID and builds Act_Home, go requires the client to handle the
 * URL itself, and next takes the started intent and checks its target class. Tests that reach the
 * network start the ApiServer through StandIn and stop it in finally, so a failed wait cannot
 * leave it running for the next test.
 */
package com.valmerel.ksola2019b;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valmerel.ksola2019b.util.BudUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens that Act_Home's site commands open. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Act_Home home() {
        // USER_ID is stored before building, so Act_Home starts with a signed-in user.
        BudUtil.setShareValue(app(), "USER_ID", "ksola2019b");
        return Robolectric.buildActivity(Act_Home.class).setup().get();
    }

    static void go(String url) {
        // A false return would let the WebView load the URL itself, so every command used here
        // must be handled by the app.
        assertTrue(shadowOf(Act_Home.webView).getWebViewClient().shouldOverrideUrlLoading(Act_Home.webView, url));
    }

    static Intent next(Class<?> expected) {
        // Each call consumes one intent, so calls must follow the order in which screens were
        // started.
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void pdfIsDownloadedOnceThenOpened() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home();
        // the site's link comes percent-encoded
        go("cfm://m/event/icla/resource/session%20program.pdf");
        // The file is expected under Downloads with the decoded name, which contains a space.
        Intent i = next(Act_PdfView.class);
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "session program.pdf");
        StandIn.start();
        try {
            Robolectric.buildActivity(Act_PdfView.class, i).setup();
            // Act_PdfView fetches from the server and then starts a viewer, so the wait ends as
            // soon as any intent is queued.
            StandIn.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        } finally {
            StandIn.stop();
        }
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(f), view.getData());
        // The saved file must equal, byte for byte, the copy the server serves from the stubs
        // folder.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/example-bucket/icla/resource/session program.pdf")), Files.readAllBytes(f.toPath()));

        // server down: the stored file opens as it is
        Activity again = Robolectric.buildActivity(Act_PdfView.class, i).setup().get();
        assertEquals(Uri.fromFile(f), shadowOf(app()).getNextStartedActivity().getData());
        assertTrue(again.isFinishing());
    }

    @Test
    public void popoverOpensPhotoWithThreeParts() {
        home();
        // The popover argument is split on || into title, color and image name.
        go("cfm://showPopover/Poster||#2BCC92||poster.png");
        Intent i = next(Act_PhotoView.class);
        assertEquals("#2BCC92", i.getStringExtra("color"));
        assertEquals("poster.png", i.getStringExtra("imageName"));
        Activity photo = Robolectric.buildActivity(Act_PhotoView.class, i).setup().get();
        assertEquals("Poster", ((TextView) photo.findViewById(R.id.tv_title)).getText().toString());
        // The color #2BCC92 has no alpha part, so it is parsed as opaque and the ARGB int is
        // 0xFF2BCC92.
        assertEquals(0xFF2BCC92, ((ColorDrawable) photo.findViewById(R.id.ll_title).getBackground()).getColor());

        // With only two parts, no screen is started.
        go("cfm://showPopover/Poster||#2BCC92");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void mapLinkOpensMapView() {
        home();
        String map = "https://maps.google.com/maps?q=Seoul";
        go(map);
        Activity m = Robolectric.buildActivity(Act_MapView.class, next(Act_MapView.class)).setup().get();
        assertEquals(map, shadowOf((WebView) m.findViewById(R.id.wv_map)).getLastLoadedUrl());
    }

    @Test
    public void eventCodeIsChecked() {
        Act_Home home = home();
        go("cfm://testEvent");
        assertTrue(home.isFinishing());
        Activity c = Robolectric.buildActivity(Act_CodeCertification.class, next(Act_CodeCertification.class)).setup().get();
        // USER_ID is removed here, so a successful check has to store it again.
        BudUtil.removeShareValue(app(), "USER_ID");
        EditText code = c.findViewById(R.id.et_code);

        // An empty code is rejected with a toast before any request is sent.
        c.findViewById(R.id.bt_ok).performClick();
        assertEquals(c.getString(R.string.msg_input_code), ShadowToast.getTextOfLatestToast());

        StandIn.start();
        try {
            code.setText("nope");
            c.findViewById(R.id.bt_ok).performClick();
            StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
            TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            // An unknown code shows the server's status line as the dialog message.
            assertEquals("404 Not Found", msg.getText().toString());

            code.setText("ksola2019b");
            c.findViewById(R.id.bt_ok).performClick();
            StandIn.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        } finally {
            StandIn.stop();
        }
        next(Act_Home.class);
        assertEquals("ksola2019b", BudUtil.getShareValue(app(), "USER_ID"));
    }

    @Test
    public void qrCodeOpensItsSession() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        Act_Home home = home();
        go("cfm://qr");
        Intent i = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(Act_QrReader.class.getName(), i.getComponent().getClassName());

        BitMatrix m = new QRCodeWriter().encode("s1", BarcodeFormat.QR_CODE, 240, 240);
        // The frame has an NV21 layout: 240*240 = 57600 luminance bytes followed by 28800 chroma
        // bytes, 86400 bytes in all; chroma is 128 and each luminance byte is 0 for a dark module
        // or 255 for a light one.
        byte[] frame = new byte[240 * 240 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 240; x++) frame[y * 240 + x] = (byte) (m.get(x, y) ? 0 : 255);
        // An all-white frame holds no code, so this reader has to keep running.
        byte[] blank = new byte[frame.length];
        Arrays.fill(blank, (byte) 255);
        Camera camera = Camera.open();
        Camera.Parameters p = camera.getParameters();
        // The camera's preview size is set to match the 240 by 240 frame built above.
        p.setPreviewSize(240, 240);
        camera.setParameters(p);

        Act_QrReader none = Robolectric.buildActivity(Act_QrReader.class, i).setup().get();
        none.onPreviewFrame(blank, camera);
        assertFalse(none.isFinishing());

        Act_QrReader qr = Robolectric.buildActivity(Act_QrReader.class, i).setup().get();
        qr.onPreviewFrame(frame, camera);
        ShadowActivity s = shadowOf(qr);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        // The reader's result is handed to home by hand, and home is expected to load the session
        // page for the decoded text s1.
        shadowOf(home).receiveResult(i, s.getResultCode(), s.getResultIntent());
        assertEquals("https://event.app.example/#/event/ksola2019b/program/session/s1",
                shadowOf(Act_Home.webView).getLastLoadedUrl());
    }
}
