/*
 * Drives Act_Home's shouldOverrideUrlLoading through the helpers imported from ScreensTest and
 * checks what each command leaves behind: the next started intent, a stored shared value, the last
 * JavaScript evaluated or URL loaded in the shadow WebView, or the activity finishing. All
 * commands run in order on one Act_Home, so each check relies on the earlier ones having taken
 * their intents off the queue.
 */
package com.valmerel.ksola2019b;

import static com.valmerel.ksola2019b.ScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.valmerel.ksola2019b.Beacon.UI.Act_Promotion;
import com.valmerel.ksola2019b.util.BudUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Act_Home.shouldOverrideUrlLoading's commands that open no new screen of their own. */
@RunWith(RobolectricTestRunner.class)
public class HomeCommandsTest {
    static Intent started() {
        // Takes the next intent the application started off the queue, or returns null when none
        // is left.
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void siteCommands() {
        Act_Home home = home();
        ShadowWebView web = shadowOf(Act_Home.webView);

        go("tel:0212345678");
        Intent i = started();
        assertEquals(Intent.ACTION_CALL, i.getAction());
        assertEquals("tel:0212345678", i.getDataString());

        go("mailto:info@event.example");
        // The mail command is expected to start a chooser, so the mail intent itself is read from
        // the started one's EXTRA_INTENT.
        i = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"info@event.example"}, i.getStringArrayExtra(Intent.EXTRA_EMAIL));

        go("cfm://link/https://www.example.org/a");
        i = started();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("com.android.chrome", i.getPackage());
        assertEquals("https://www.example.org/a", i.getDataString());
        go("unsafe:cfm://link/www.example.org/b");
        assertEquals("http://www.example.org/b", started().getDataString());
        go("unsafe:cfm://link/https://www.example.org/d");
        assertEquals("https://www.example.org/d", started().getDataString());

        // The login payload arrives as percent-encoded JSON and is stored decoded; userInfo later
        // passes it to the page with the single quote escaped, so the JavaScript string literal
        // stays closed.
        go("cfm://loginOk/%7B%22name%22%3A%22O'Neil%22%7D");
        assertEquals("{\"name\":\"O'Neil\"}", BudUtil.getShareValue(home, "UserInfo"));
        ((Act_Home.AndroidGetUserInfo) web.getJavascriptInterface("android_info")).userInfo();
        assertEquals("javascript:getUserInfo('{\"name\":\"O\\'Neil\"}')", web.getLastEvaluatedJavascript());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With both the login pop and a popup open, the first back press closes the popover and
        // the second hides the login, so the two assertions depend on this order.
        go("cfm://loginPopShow");
        go("cfm://popupShow");
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("javascript:closePopover()", web.getLastEvaluatedJavascript());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("javascript:hideLogin()", web.getLastEvaluatedJavascript());

        go("cfm://promotion");
        next(Act_Promotion.class);

        // A link on the event site loads in place, while any other https address leaves the app;
        // the null check shows that only one intent was started for it.
        go("https://event.app.example/#/event/ksola2019b/agenda/all");
        assertEquals("https://event.app.example/#/event/ksola2019b/agenda/all", web.getLastLoadedUrl());
        go("https://www.example.org/c");
        i = started();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse("https://www.example.org/c"), i.getData());
        assertNull(started());

        // exit leaves USER_ID as an empty string rather than removing it, and finishes the home
        // screen.
        go("cfm://exit");
        assertEquals("", BudUtil.getShareValue(home, "USER_ID"));
        assertTrue(home.isFinishing());
    }
}
