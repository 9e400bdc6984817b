/*
 * Checks DialogActivity's contract with whoever starts it: it gets a Messenger in the messenger
 * extra, swallows the back key, and finishes on either button while reporting the choice. The
 * Handler on the main looper records each message's what value, so the order of reports from both
 * runs can be compared at the end.
 */
package com.valmerel.ksola2019b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Test
    public void buttonsReportTheChoiceAndBackIsIgnored() {
        List<Integer> received = new ArrayList<>();
        // The Handler only receives messages when the main looper is idled, and that happens once,
        // after both runs.
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> received.add(msg.what)));

        for (int button : new int[]{R.id.cancel, R.id.submit}) {
            ActivityController<DialogActivity> controller = Robolectric.buildActivity(DialogActivity.class,
                    new Intent().putExtra("messenger", messenger)).setup();
            DialogActivity activity = controller.get();

            // A true return while the activity is not finishing shows that back is consumed
            // without closing the screen.
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertFalse(activity.isFinishing());

            // Cancel is clicked in the first run and submit in the second, which gives the 1 and
            // then the 2 in the expected list.
            activity.findViewById(button).performClick();
            assertTrue(activity.isFinishing());
            controller.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // a click sends 1 (cancel) or 2 (submit); every destroy sends an empty message after it
        assertEquals(List.of(1, 0, 2, 0), received);
    }
}
