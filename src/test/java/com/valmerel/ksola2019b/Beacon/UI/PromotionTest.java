/*
 * Exercises the promotion screens against the ApiServer that StandIn.start() runs. It covers the
 * promotion list and its clear gesture, the paged details screen (image, quiz, survey, HTML, PDF
 * and video pages), the sweepstakes reward claim, the PDF download and the stamp tour. setUp
 * stores the same user id and user info each time and starts the server. Tests build activities
 * with Robolectric and wait for answers with StandIn.idleUntil, and server.overHttps records which
 * calls went over https. Helpers read the started-activity queue, the latest dialog and the device
 * log, find pager pages by fragment argument, and simulate leaving a screen before its answer
 * arrives.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmerel.ksola2019b.Act_Home;
import com.valmerel.ksola2019b.Beacon.PromotionVisitPost;
import com.valmerel.ksola2019b.R;
import com.valmerel.ksola2019b.StandIn;
import com.valmerel.ksola2019b.util.BudUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** Promotion list, detail pages, sweepstakes, promotion PDF and stamp tour against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    /**
     * The static helpers reach Robolectric's application for the current test through this method.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Replaced when a test restarts the server, as the PDF test does, so later overHttps checks
     * refer to the running one.
     */
    ApiServer server;

    @Before
    public void setUp() {
        BudUtil.setShareValue(app(), "USER_ID", "ksola2019b");
        // bodyLogged looks for this same u1 value in the log.
        BudUtil.setShareValue(app(), "UserInfo", "u1");
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    static void visit(String id) {
        boolean[] done = {false};
        // Posts a visit directly through PromotionVisitPost, then waits until its callback fires
        // so later steps see the visit recorded. The one-element array lets the lambda set the
        // flag.
        new PromotionVisitPost(p -> done[0] = true, app(), id).postVisit();
        StandIn.idleUntil(() -> done[0]);
    }

    static Intent started(Class<?> c) {
        // Drains Robolectric's queue of started activities up to the first match. Intents for
        // other classes before it are discarded, and a matched intent is gone for later calls.
        // Returns null once the queue is empty.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return i;
        return null;
    }

    /** Runs r and waits for a new dialog; returns its message. */
    static String dialog(Runnable r) {
        // The dialog counts as new only if it differs by identity from the one shown before r
        // runs. The message is read from android.R.id.message, so the dialog must use that
        // platform view.
        Dialog before = ShadowDialog.getLatestDialog();
        r.run();
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Whether a request body with the user's info went to the device log. */
    static boolean bodyLogged() {
        // Matches only the exact message userInfo=u1, the body a form post with the stored user
        // info would carry. The tests assert that it is absent.
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) if (l.msg.equals("userInfo=u1")) return true;
        return false;
    }

    static int res(View v) {
        // Returns the resource id the view's background was inflated from, or 0 when there is no
        // background. The stamp tour relies on the 0 to detect an unstamped promotion.
        return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
    }

    static Act_PromotionDetails details(Intent i) {
        return detailsController(i).get();
    }

    static ActivityController<Act_PromotionDetails> detailsController(Intent i) {
        // The pages arrive from the server after setup, so the helper waits for the pager's
        // adapter. It then idles the main looper again so the page fragments are attached and laid
        // out before page() looks them up.
        ActivityController<Act_PromotionDetails> c = Robolectric.buildActivity(Act_PromotionDetails.class, i).setup();
        StandIn.idleUntil(() -> c.get().getViewPager().getAdapter() != null);
        shadowOf(c.get().getMainLooper()).idle();
        return c;
    }

    /** The user leaves the screen before the server's answer, which then arrives. */
    static void leave(ActivityController<?> c) throws InterruptedException {
        // Runs the activity through pause, stop and destroy. It then keeps the main looper turning
        // for about a second (50 rounds of 20 ms) so an answer still in flight is delivered to the
        // destroyed screen. The caller passes as long as that raises nothing.
        c.pause().stop().destroy();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static View page(Act_PromotionDetails a, int n) {
        // Pages are matched by the int argument param2 rather than by fragment order. Returns null
        // when no fragment carries the number asked for.
        for (Fragment g : a.getSupportFragmentManager().getFragments())
            if (g.getArguments().getInt("param2") == n) return g.getView();
        return null;
    }

    @Test
    public void listOpensDetailsAfterVisitAndClearsHistory() {
        Robolectric.buildActivity(Act_Home.class).setup();
        // A true result means the web view handled the promotion link itself and started
        // Act_Promotion, whose intent started() then takes from the queue.
        assertTrue(shadowOf(Act_Home.webView).getWebViewClient().shouldOverrideUrlLoading(Act_Home.webView, "cfm://promotion"));
        Act_Promotion a = Robolectric.buildActivity(Act_Promotion.class, started(Act_Promotion.class)).setup().get();
        ListView lv = a.findViewById(R.id.ListPromotion);
        // The list adapter is set only after the server's promotion list arrives.
        StandIn.idleUntil(() -> lv.getAdapter() != null);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            ids.append(((PromotionServer) lv.getAdapter().getItem(i)).promotionId).append(' ');
        // The ids are joined with spaces so their order can be checked as a prefix. The message
        // argument prints the whole list on failure.
        assertTrue(ids.toString(), ids.toString().startsWith("donga daewoong ildong takeda"));
        // The type-2 record is left out of the list, so list positions do not match server
        // positions.
        assertFalse(ids.toString().contains("tour"));
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Donga", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Booth A1", ((TextView) row.findViewById(R.id.tv_subTitle)).getText().toString());
        // Before any visit the row shows the beacon_off icon.
        assertEquals(R.drawable.beacon_off, shadowOf(((ImageView) row.findViewById(R.id.iv_isPromotion)).getDrawable()).getCreatedFromResId());

        // long press: visit without beacon, then the pressed row's details (the type-2 "tour" is first on the server)
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        // One-element array, so the wait's lambda can keep the intent it found.
        Intent[] d = {null};
        StandIn.idleUntil(() -> (d[0] = started(Act_PromotionDetails.class)) != null);
        assertEquals("donga", ((PromotionServer) d[0].getParcelableExtra("data")).promotionId);
        // The list reloads after the visit, and row 0 must then carry the visit flag and the
        // beacon_on icon.
        StandIn.idleUntil(() -> ((PromotionServer) lv.getAdapter().getItem(0)).visit);
        row = lv.getAdapter().getView(0, null, lv);
        assertEquals(R.drawable.beacon_on, shadowOf(((ImageView) row.findViewById(R.id.iv_isPromotion)).getDrawable()).getCreatedFromResId());

        // title ten times: the server clears the visits, the stored ids go, the list reloads
        BudUtil.setShareValue(app(), "donga", "donga");
        View title = a.findViewById(R.id.tv_clear);
        // Nine presses are not enough: the stored key still holds its value after the queued work
        // has run.
        for (int i = 0; i < 9; i++) title.performClick();
        shadowOf(a.getMainLooper()).idle();
        assertEquals("donga", BudUtil.getShareValue(app(), "donga"));
        // The tenth press clears the visits on the server. The wait ends once the reloaded first
        // row is no longer visited.
        title.performClick();
        StandIn.idleUntil(() -> !((PromotionServer) lv.getAdapter().getItem(0)).visit);
        assertEquals("This history has been deleted..", ShadowToast.getTextOfLatestToast());
        // The id seeded just above is emptied locally as well.
        assertEquals("", BudUtil.getShareValue(app(), "donga"));

        // The third child of the title's parent is the info control, and its dialog text comes
        // from msgNoBeacons.
        View info = ((ViewGroup) title.getParent()).getChildAt(2);
        assertEquals(a.getString(R.string.msgNoBeacons), dialog(info::performClick));
    }

    @Test
    public void detailsImageAndQuizThenRewardClaim() {
        // Given only an id, the screen fetches the promotion itself, over https as the next check
        // shows.
        Act_PromotionDetails a = details(new Intent().putExtra("id", "donga"));
        assertTrue(server.overHttps.contains("GET /api/promotion/donga"));
        ViewPager vp = a.getViewPager();
        View img = page(a, 0), quiz = page(a, 1);
        View bt = img.findViewById(R.id.bt_event);
        assertEquals("Donga", ((TextView) img.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Next Page", ((TextView) bt).getText().toString());
        assertFalse(bt.isEnabled()); // laid out before its picture arrives: not yet the page's end
        StandIn.idleUntil(() -> { // Picasso hands its decoded pictures on in batches, 200 ms apart
            shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ((ImageView) img.findViewById(R.id.iv_photos)).getDrawable() != null;
        });
        // One more idle lets the layout after the picture settle. That layout is where the
        // page-end check enables the button.
        shadowOf(a.getMainLooper()).idle();
        assertTrue(bt.isEnabled()); // with its picture the page fits: its end is reached without scrolling
        // a longer page: enabled once scrolled to its end
        CustomScrollView sv = img.findViewById(R.id.scrollView);
        // A 5000-pixel minimum makes the page taller than the view. The button is disabled by
        // hand, and the idle shows that layout alone no longer re-enables it.
        sv.getChildAt(0).setMinimumHeight(5000);
        bt.setEnabled(false);
        shadowOf(a.getMainLooper()).idle();
        assertFalse(bt.isEnabled());
        // Scrolling to 2000 is not the end. Scrolling to 5000 reaches it because the scroll view
        // clamps to its largest offset.
        sv.scrollTo(0, 2000);
        assertFalse(bt.isEnabled());
        sv.scrollTo(0, 5000);
        assertTrue(bt.isEnabled());
        // At the page end the button moves the pager on to the next page.
        bt.performClick();
        assertEquals(1, vp.getCurrentItem());

        // quizType 1: a wrong answer shows "Incorrect", the right one "Answer" and enables the button
        ViewGroup answers = quiz.findViewById(R.id.ll_main);
        View bq = quiz.findViewById(R.id.bt_event);
        // In the server's quiz, child 0 is a wrong answer and child 2 the right one. Only the
        // right one enables the button.
        answers.getChildAt(0).performClick();
        assertEquals("Incorrect", ((TextView) answers.getChildAt(0).findViewById(R.id.tv_answers)).getText().toString());
        assertFalse(bq.isEnabled());
        answers.getChildAt(2).performClick();
        assertEquals("Answer", ((TextView) answers.getChildAt(2).findViewById(R.id.tv_answers)).getText().toString());
        assertTrue(bq.isEnabled());

        // last page: the button claims the reward and shows the server's answer
        assertEquals("No visit history.", dialog(bq::performClick));
        visit("donga");
        assertEquals("Prizes received complete", dialog(bq::performClick));
        assertEquals("I have already received.", dialog(bq::performClick));
        // The reward post goes over https, and its body never reaches the log.
        assertTrue(server.overHttps.contains("POST /api/promotion/donga/reward"));
        assertFalse(bodyLogged());
    }

    @Test
    public void detailsSurviveRecreationAndALeftScreenIgnoresTheAnswer() throws Exception {
        // Recreation builds a new activity that loads its pages again, hence the second wait on
        // the adapter.
        ActivityController<Act_PromotionDetails> c = detailsController(new Intent().putExtra("id", "donga"));
        c.recreate();
        StandIn.idleUntil(() -> c.get().getViewPager().getAdapter() != null);
        shadowOf(c.get().getMainLooper()).idle();
        assertEquals("Donga", ((TextView) page(c.get(), 0).findViewById(R.id.tv_name)).getText().toString());
        // the last page claims the reward; the user leaves before the answer
        c.get().getViewPager().setCurrentItem(1);
        View quiz = page(c.get(), 1);
        ((ViewGroup) quiz.findViewById(R.id.ll_main)).getChildAt(2).performClick();
        // This press sends the reward claim, whose answer arrives only after leave() has destroyed
        // the screen.
        quiz.findViewById(R.id.bt_event).performClick();
        leave(c);
    }

    @Test
    public void detailsOfAPromotionWithoutPages() throws Exception {
        JsonObject seed = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), "UTF-8"), JsonObject.class);
        // Every promotion's content is removed from a copy of the server's seed, so no pages are
        // defined.
        for (JsonElement p : seed.getAsJsonArray("promotions")) p.getAsJsonObject().remove("content");
        Path f = Files.createTempFile("seed", ".json");
        Files.write(f, seed.toString().getBytes("UTF-8"));
        // The server restarts with the edited seed for this test only; tearDown stops it.
        StandIn.start(f);
        // Even without content the pager holds exactly one page, not zero.
        assertEquals(1, details(new Intent().putExtra("id", "takeda")).getViewPager().getAdapter().getCount());
    }

    @Test
    public void detailsPdfAndVideo() throws Exception {
        PromotionServer p = new PromotionServer();
        p.promotionId = "daewoong";
        // The promotion comes as a parcelable with only its id set, and the screen still builds
        // its PDF and video pages from the server.
        ActivityController<Act_PromotionDetails> c = detailsController(new Intent().putExtra("data", p));
        Act_PromotionDetails a = c.get();
        View pdf = page(a, 0), mov = page(a, 1);
        View bt = pdf.findViewById(R.id.bt_event);
        // Tapping the picture on a PDF page opens Act_PromotionPdfView with the file's server
        // path.
        pdf.findViewById(R.id.iv_photos).performClick();
        assertEquals("ksola2019b/daewoong/logo/brochure.pdf", started(Act_PromotionPdfView.class).getStringExtra("pdfName"));
        bt.performClick();
        assertEquals(1, a.getViewPager().getCurrentItem());

        // the video plays once prepared; its button is enabled 15 s later
        VideoView vv = mov.findViewById(R.id.VV_video);
        View bv = mov.findViewById(R.id.bt_event);
        assertEquals("https://storage.example/media/daewoong/intro.mp4", shadowOf(vv).getVideoURIString());
        boolean[] playing = {false};
        // The prepared callback gets a MediaPlayer whose start() only records the call, which
        // proves the screen starts playback on prepare.
        shadowOf(vv).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public void start() {
                playing[0] = true;
            }
        });
        assertTrue(playing[0]);
        // At 14 seconds after that start the button is still disabled, and one more second enables
        // it.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertFalse(bv.isEnabled());
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(bv.isEnabled());
        bv.performClick();
        // Leaving right after the press lets any answer it causes land on a destroyed screen.
        leave(c);
    }

    @Test
    public void detailsSurveyHtmlWarningAndSweepstakes() {
        Act_PromotionDetails a = details(new Intent().putExtra("id", "ildong"));
        ViewPager vp = a.getViewPager();
        View quiz = page(a, 0), html = page(a, 1);
        View bq = quiz.findViewById(R.id.bt_event);
        // quizType 2: any choice enables the button
        ((ViewGroup) quiz.findViewById(R.id.ll_main)).getChildAt(0).performClick();
        // On a survey page any choice enables the button; no answer is wrong.
        assertTrue(bq.isEnabled());
        // rewardNumber "0": warned once when the page is shown
        assertEquals(a.getString(R.string.msgNoRewardInfo), dialog(bq::performClick));
        assertEquals(1, vp.getCurrentItem());
        // Paging away and back leaves the same dialog as the latest one, so the warning is not
        // shown again.
        vp.setCurrentItem(0);
        Dialog warned = ShadowDialog.getLatestDialog();
        vp.setCurrentItem(1);
        assertSame(warned, ShadowDialog.getLatestDialog());

        TextView tv = html.findViewById(R.id.tv_html);
        assertEquals("Visit our site", tv.getText().toString().trim());
        // The HTML is rendered as spanned text, so the link keeps its target in a URLSpan.
        assertEquals("http://event.app.example/", ((Spanned) tv.getText()).getSpans(0, tv.length(), URLSpan.class)[0].getURL());
        html.findViewById(R.id.bt_event).performClick();
        // The last page's button hands the whole promotion to Act_Sweepstakes and finishes the
        // details screen.
        assertEquals("ildong", ((PromotionServer) started(Act_Sweepstakes.class).getParcelableExtra("data")).promotionId);
        assertTrue(a.isFinishing());
    }

    @Test
    public void sweepstakesClaimsTheReward() {
        // A recorded visit is needed before the reward can be claimed.
        visit("daewoong");
        assertTrue(server.overHttps.contains("POST /api/promotion/daewoong/visit"));
        PromotionServer p = new Gson().fromJson("{promotionId:daewoong,companyName:Daewoong,companyLogo:'d.png',"
                + "rewardInfo:{name:Tumbler,contentUrl:'r.png'}}", PromotionServer.class);
        Act_Sweepstakes s = Robolectric.buildActivity(Act_Sweepstakes.class, new Intent().putExtra("data", p)).setup().get();
        assertEquals("Daewoong", ((TextView) s.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Tumbler", ((TextView) s.findViewById(R.id.tv_desc1)).getText().toString());
        // The already-received label stays hidden while reward is false.
        assertEquals(View.GONE, s.findViewById(R.id.tv_sweepstakes).getVisibility());
        View bt = s.findViewById(R.id.bt_event);
        // The claim shows the server's answer and then disables the button so it cannot be pressed
        // twice.
        assertEquals("경품수령 완료", dialog(bt::performClick));
        assertFalse(bt.isEnabled());
        assertTrue(server.overHttps.contains("POST /api/promotion/daewoong/reward"));
        assertFalse(bodyLogged());
        // turned: the screen is made anew with its promotion
        s = Robolectric.buildActivity(Act_Sweepstakes.class, new Intent().putExtra("data", p)).setup().recreate().get();
        // After recreation the screen still shows the promotion from its intent.
        assertEquals("Daewoong", ((TextView) s.findViewById(R.id.tv_name)).getText().toString());

        p.reward = true;
        s = Robolectric.buildActivity(Act_Sweepstakes.class, new Intent().putExtra("data", p)).setup().get();
        // With reward set, the label shows and the claim button is hidden but keeps its space.
        assertEquals(View.VISIBLE, s.findViewById(R.id.tv_sweepstakes).getVisibility());
        assertEquals(View.INVISIBLE, s.findViewById(R.id.bt_event).getVisibility());
    }

    @Test
    public void promotionPdfIsDownloadedOnceThenOpened() throws Exception {
        // The download target lies in the public Downloads directory and is named after the last
        // part of pdfName.
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "brochure.pdf");
        f.getParentFile().mkdirs();
        Intent i = new Intent().putExtra("pdfName", "ksola2019b/daewoong/logo/brochure.pdf");
        // storage is asked for first; refused, the screen closes without asking again
        Act_PromotionPdfView asking = Robolectric.buildActivity(Act_PromotionPdfView.class, i).setup().get();
        // The first launch must ask for storage write permission before downloading.
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Earlier starts are cleared so that the assertNull below sees only what the refusal
        // started.
        shadowOf(app()).clearNextStartedActivities();
        asking.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(asking.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // With permission granted, setup downloads the file and opens it with an ACTION_VIEW
        // intent of type application/pdf on the file's Uri.
        shadowOf(app()).grantPermissions(asked);
        Robolectric.buildActivity(Act_PromotionPdfView.class, i).setup();
        StandIn.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(f), view.getData());
        // The saved file must match the server's copy byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/files/ksola2019b/daewoong/logo/brochure.pdf")), Files.readAllBytes(f.toPath()));

        // already there: opened as it is, without downloading
        Files.write(f.toPath(), new byte[]{1});
        Robolectric.buildActivity(Act_PromotionPdfView.class, i).setup();
        assertEquals(Uri.fromFile(f), shadowOf(app()).getNextStartedActivity().getData());
        // The file still holds the single byte written above, so no download overwrote it.
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(f.toPath()));

        // not on the server: the laid out screen closes
        Act_PromotionPdfView missing;
        // A fresh server is started and the field updated, so the lock below is the one the
        // running server answers under.
        server = StandIn.start();
        synchronized (server) { // the stand-in answers under this lock: the 404 waits until the screen is laid out
            missing = Robolectric.buildActivity(Act_PromotionPdfView.class,
                    new Intent().putExtra("pdfName", "ksola2019b/daewoong/logo/missing.pdf")).setup().get();
            // Idling inside the lock lets the screen finish laying out while the 404 is held back.
            shadowOf(missing.getMainLooper()).idle();
        }
        // Once the lock is released the 404 arrives, and the screen finishes without opening
        // anything.
        StandIn.idleUntil(missing::isFinishing);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void stampTourMarksVisitsAndRegistersCode() throws Exception {
        // the server has a tour record without a registration code: the stamps are still shown
        HttpURLConnection post = (HttpURLConnection) new URL("http://api.stamptour.example:8002/api/event/ksola2019b/apptour").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("userInfo=u1&device=Android".getBytes("UTF-8"));
        // The tour record is posted as a form straight to the server, and the 200 confirms it
        // exists before the screen reads it.
        assertEquals(200, post.getResponseCode());
        visit("donga");
        visit("daewoong");
        ActivityController<Act_Promotion> c = Robolectric.buildActivity(Act_Promotion.class).setup();
        // The stamp tour is the fragment tagged app_tour inside Act_Promotion.
        View v = c.get().getSupportFragmentManager().findFragmentByTag("app_tour").getView();
        // Each visited promotion gets its own stamp drawable, and the wait ends when the first one
        // is set.
        StandIn.idleUntil(() -> res(v.findViewById(R.id.iv_donga)) == R.drawable.stamp_tour_background_03_b);
        // Showing the tour leaves the static Act_Promotion.isWhere at 2.
        assertEquals(2, Act_Promotion.isWhere);
        assertEquals(R.drawable.stamp_tour_background_16_b, res(v.findViewById(R.id.iv_daewoong)));
        // An unvisited promotion has no background at all, so res returns 0.
        assertEquals(0, res(v.findViewById(R.id.iv_ildong)));
        // The completion panel stays hidden until every promotion has been visited.
        assertEquals(View.GONE, v.findViewById(R.id.rl_complete).getVisibility());

        visit("ildong");
        visit("takeda");
        // Pausing and resuming makes the fragment read the visits again, after which the panel
        // becomes visible.
        c.pause().resume();
        StandIn.idleUntil(() -> v.findViewById(R.id.rl_complete).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.stamp_tour_background_26_b, res(v.findViewById(R.id.iv_ildong)));
        assertEquals(R.drawable.stamp_tour_background_13_b, res(v.findViewById(R.id.iv_takeda)));
        View ok = v.findViewById(R.id.iv_confirmed);
        // Confirming with an empty code shows registrationNo; with a code entered, it shows
        // beacons_ok.
        assertEquals(c.get().getString(R.string.registrationNo), dialog(ok::performClick));
        ((EditText) v.findViewById(R.id.et_input)).setText("R-77");
        assertEquals(c.get().getString(R.string.beacons_ok), dialog(ok::performClick));
        // A third press comes after registration, and leave() then delivers any answer it triggers
        // to a destroyed screen.
        ok.performClick();
        leave(c);

        // next visit: the registered code is shown, locked
        Act_Promotion again = Robolectric.buildActivity(Act_Promotion.class).setup().get();
        View w = again.getSupportFragmentManager().findFragmentByTag("app_tour").getView();
        EditText et = w.findViewById(R.id.et_input);
        // A new screen shows the registered code, with the input and confirm button disabled so
        // the code cannot be changed.
        StandIn.idleUntil(() -> et.getText().toString().equals("R-77"));
        assertFalse(et.isEnabled());
        assertFalse(w.findViewById(R.id.iv_confirmed).isEnabled());
    }
}
