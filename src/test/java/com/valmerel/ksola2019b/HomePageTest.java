/*
 * Builds Act_Home with a stored user id and push token and a notified promotion in its intent,
 * then checks three results of start-up. The WebView loads the event page for that id with the
 * token set as a cookie, the four JavaScript bridges are registered, and Act_PromotionDetails is
 * started with the notified id.
 */
package com.valmerel.ksola2019b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;

import com.valmerel.ksola2019b.Beacon.UI.Act_PromotionDetails;
import com.valmerel.ksola2019b.util.BudUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Test
    public void homeShowsTheEventSiteWithTheTokenAndOpensANotifiedPromotion() {
        Application app = RuntimeEnvironment.getApplication();
        BudUtil.setShareValue(app, "USER_ID", "ksola2019b");
        BudUtil.setShareValue(app, "USER_GCM", "token-1");

        // noti set to true together with id makes Act_Home forward to the promotion details screen
        // during setup.
        Robolectric.buildActivity(Act_Home.class,
                new Intent(app, Act_Home.class).putExtra("noti", true).putExtra("id", "donga")).setup();

        ShadowWebView web = shadowOf(Act_Home.webView);
        assertEquals("https://event.app.example/#/event/ksola2019b", web.getLastLoadedUrl());
        // The cookie is read for the event path, and its value is device_token= followed by the
        // stored USER_GCM.
        assertEquals("device_token=token-1", CookieManager.getInstance().getCookie("https://event.app.example/#/event/"));
        for (String bridge : new String[]{"android", "android_back", "android_home", "android_info"}) {
            assertNotNull(bridge, web.getJavascriptInterface(bridge));
        }
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Act_PromotionDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("donga", details.getStringExtra("id"));
    }
}
