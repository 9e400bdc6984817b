/*
 * Checks Act_PromotinPopUp's dialog, which shows the promotion title in its message and finishes
 * the activity on either button. OK opens the promotion details when the where extra is true;
 * otherwise it opens the splash screen with noti set. Close starts nothing.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valmerel.ksola2019b.Act_Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Act_PromotinPopUpTest {

    /** Opens the popup for promotion 101, presses the button; returns the screen it starts. */
    private Intent press(boolean where, DialogAction button) {
        // Every press builds a fresh activity with title, id 101 and the given where flag. The
        // latest ShadowDialog is then the one this activity just showed.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), Act_PromotinPopUp.class)
                .putExtra("title", "Booth 101").putExtra("where", where).putExtra("id", "101");
        Act_PromotinPopUp popup = Robolectric.buildActivity(Act_PromotinPopUp.class, start).setup().get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Booth 101의 프로모션이 활성화되었습니다!\n 지금 바로 확인해 보세요!",
                dialog.getContentView().getText().toString());
        dialog.getActionButton(button).performClick();
        assertTrue(popup.isFinishing());
        // The intent is read from the activity's own shadow, so it is null when the button started
        // nothing, as the Close case expects.
        return shadowOf(popup).getNextStartedActivity();
    }

    @Test
    public void okOpensThePromotionAndCloseOnlyFinishes() {
        Intent details = press(true, DialogAction.POSITIVE);
        assertEquals(Act_PromotionDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("101", details.getStringExtra("id"));

        Intent splash = press(false, DialogAction.POSITIVE);
        assertEquals(Act_Splash.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("noti", false));
        // With where false the id still travels, now to the splash screen, alongside noti=true.
        assertEquals("101", splash.getStringExtra("id"));

        assertNull(press(false, DialogAction.NEGATIVE));
    }
}
