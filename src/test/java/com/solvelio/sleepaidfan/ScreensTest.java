/*
 * Covers the main screen's navigation and its layout for other locales: the More button's intent
 * and transition, the back key, and the image variants shown for a non-English locale. Intents and
 * transitions are read from the activity's shadow and are not followed, so MoreActivity is built
 * separately from the captured intent to check its title.
 */
package com.solvelio.sleepaidfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Locale;

/** The More screen, the back key and other languages. */
public class ScreensTest extends FanTestBase {

    @Test
    public void moreOpensMoreActivitySlidingUp() {
        MainActivity activity = launch();
        // More is expected to start MoreActivity with a slide-up enter animation while the main
        // screen stays in place.
        tap(activity, R.id.btnMore);

        ShadowActivity shadow = shadowOf(activity);
        Intent more = shadow.getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(R.anim.slide_in_up, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.stay, shadow.getPendingTransitionExitAnimationResourceId());

        // Robolectric does not launch a started intent, so the test builds MoreActivity from that
        // intent by hand.
        MoreActivity screen = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        assertEquals(screen.getString(R.string.more),
                ((TextView) screen.findViewById(R.id.lblMoreTitle)).getText().toString());
    }

    @Test
    public void backMovesTheTaskToTheBackAndTheNoiseGoesOn() {
        MainActivity activity = launch();
        tap(activity, R.id.layoutLow);
        loaded(activity);
        LoopMediaPlayer player = activity.mLoopPlayer;

        // onKeyDown must return true for back. The task goes to the background without finishing,
        // so the same player and level remain and the noise keeps playing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        assertSame(player, activity.mLoopPlayer);
        assertEquals(1, activity.seekBarSpeed.getProgress());
    }

    @Test
    public void otherLanguagesShowTheImageVariants() {
        // The default locale applies to the whole process, so finally restores it before the tests
        // that run next.
        Locale english = Locale.getDefault();
        Locale.setDefault(Locale.FRENCH);
        try {
            MainActivity activity = launch();
            // Under French the screen shows image versions of the timer button and mute label, and
            // the text versions and the More button are hidden.
            assertEquals(View.VISIBLE, activity.btnImageSetTimer.getVisibility());
            assertEquals(View.VISIBLE, activity.imgMute.getVisibility());
            assertEquals(View.INVISIBLE, activity.btnSetTimer.getVisibility());
            assertEquals(View.INVISIBLE, activity.lblMute.getVisibility());
            assertEquals(View.INVISIBLE, activity.btnMore.getVisibility());

            tap(activity, R.id.btnImageSetTimer);
            Dialog dialog = dialog();
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnImageDone).getVisibility());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnImageCancel).getVisibility());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.lblSemiColon).getVisibility());
            // The dialog's text buttons are GONE and take no room, unlike the main screen's text
            // views, which are INVISIBLE.
            assertEquals(View.GONE, dialog.findViewById(R.id.btnDone).getVisibility());
            assertEquals(View.GONE, dialog.findViewById(R.id.btnCancel).getVisibility());

            // The image cancel button must close the dialog just as the text one does.
            tap(dialog.findViewById(R.id.btnImageCancel));
            assertFalse(dialog.isShowing());
        } finally {
            Locale.setDefault(english);
        }
    }
}
