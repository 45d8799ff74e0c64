/*
 * Robolectric test of the consent dialog, hosted in a bare Activity. Both boxes start ticked and
 * each click toggles one. Agree fires the listener and dismisses the dialog only when both are
 * ticked, and the back key does not close it.
 */
package com.valtelio.weather.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import com.common.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The consent dialog: both checks needed, a toast per unticked one, back blocked. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {

    @Test
    public void agreesOnlyWithBothChecks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyDialog dialog = new PrivacyDialog(activity);
        // A one-element array counts listener calls from the lambda.
        int[] agreed = {0};
        dialog.setAgreeListener(() -> agreed[0]++);
        dialog.show();
        // Both the down and the up event of the back key are sent, and the dialog stays open.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        // Both boxes start ticked, so these clicks untick both; the privacy box is checked first,
        // giving its toast.
        dialog.findViewById(R.id.iv_privacy).performClick();
        dialog.findViewById(R.id.iv_useragree).performClick();
        dialog.findViewById(R.id.btn).performClick();
        // The toast is posted to the main looper, so the looper is idled before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.please_privacy), ShadowToast.getTextOfLatestToast());

        // Privacy is ticked again while the user-agreement box is still off, so its own toast
        // shows.
        dialog.findViewById(R.id.iv_privacy).performClick();
        dialog.findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.please_agreement), ShadowToast.getTextOfLatestToast());
        assertEquals(0, agreed[0]);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.iv_useragree).performClick();
        // With both ticked, one tap calls the listener once and dismisses the dialog without a
        // toast.
        dialog.findViewById(R.id.btn).performClick();
        assertEquals(1, agreed[0]);
        assertFalse(dialog.isShowing());
    }
}
