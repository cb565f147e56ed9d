/*
 * Drives the sleep timer dialog and audio focus changes on a launched main screen. The countdown
 * runs on a real one-second timer, so tests wait for its ticks with nextTick. After each test, any
 * timer still running is cancelled so it cannot tick into the next test. A timer set while the fan
 * is off waits for the fan to start. Losing focus stops the fan, the sound and the countdown, and
 * regaining focus resumes them from where they stopped, unless the timer was cleared.
 */
package com.solvelio.sleepaidfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;

import org.junit.After;
import org.junit.Test;

/** The sleep timer and audio focus. */
public class TimerFocusTest extends FanTestBase {

    private MainActivity activity;

    @After
    public void stopTheCountdown() {
        if (activity != null && activity.timer != null) {
            activity.timer.cancel();
        }
    }

    @Test
    public void timerCountsDownAndTurnsTheFanOffAtZero() throws Exception {
        activity = launch();
        tap(activity, R.id.layoutLow);
        // Two minutes picked on the wheels show as 00:02:00, and the label then drops by one
        // second per tick.
        Dialog dialog = pickTimer(activity, 0, 2);
        tap(dialog.findViewById(R.id.btnDone));

        assertFalse(dialog.isShowing());
        assertEquals("00:01:59", nextTick(activity, "00:02:00"));
        assertEquals("00:01:58", nextTick(activity, "00:01:59"));

        // Close to the end: the next real tick reaches zero.
        activity.timerMinute = 0;
        // At 0 min 1 s the next tick reaches zero. That label differs from 00:01:58, so nextTick
        // waits for it. At zero the fan is off, the player is gone and the timer is cleared.
        activity.timerSecond = 1;
        assertEquals("00:00:00", nextTick(activity, "00:01:58"));
        assertEquals(0, activity.seekBarSpeed.getProgress());
        assertNull(activity.mLoopPlayer);
        assertNull(activity.timer);
    }

    @Test
    public void cancelKeepsTheTimerAsItWas() throws Exception {
        activity = launch();
        tap(activity, R.id.layoutLow);
        tap(pickTimer(activity, 1, 0).findViewById(R.id.btnDone));
        // running holds the first ticked label, 00:59:59. Cancel leaves that countdown going, so
        // the next tick shows 00:59:58, not anything from the 5 minutes picked.
        String running = nextTick(activity, "01:00:00");

        Dialog dialog = pickTimer(activity, 0, 5);
        tap(dialog.findViewById(R.id.btnCancel));
        assertFalse(dialog.isShowing());
        assertEquals("00:59:58", nextTick(activity, running));
    }

    @Test
    public void timerSetWhileOffStartsWithTheFanAndOffClearsIt() throws Exception {
        activity = launch();
        tap(pickTimer(activity, 0, 2).findViewById(R.id.btnDone));
        // While off, the label must stay at 00:02:00. nextTick polls its full 60 times at 50 ms,
        // about 3 s, and returns the unchanged text.
        assertEquals("00:02:00", nextTick(activity, "00:02:00"));

        tap(activity, R.id.layoutLow);
        assertEquals("00:01:59", nextTick(activity, "00:02:00"));

        // Off clears the timer as well as stopping the fan.
        tap(activity, R.id.layoutOff);
        assertEquals("00:00:00", activity.lblTimer.getText().toString());
        assertNull(activity.timer);
    }

    @Test
    public void focusLossStopsAllAndGainResumesAll() throws Exception {
        activity = launch();
        tap(activity, R.id.layoutLow);
        loaded(activity);
        tap(pickTimer(activity, 0, 2).findViewById(R.id.btnDone));
        String before = nextTick(activity, "00:02:00");

        // A transient loss clears the player and the timer and stops the spin. After 1.2 s the
        // label has not moved, so the countdown is paused, not running unseen.
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertNull(activity.mLoopPlayer);
        assertNull(activity.timer);
        assertEquals(0, activity.animator.getDuration());
        Thread.sleep(1200);
        idle();
        assertEquals(before, activity.lblTimer.getText().toString());

        // Regaining focus restores level 1's 600 ms spin and 1/3 volume and restarts the countdown
        // from the paused value.
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(600, activity.animator.getDuration());
        assertEquals(1 / 3f, loaded(activity).leftVolume, 0.001);
        assertEquals("00:01:58", nextTick(activity, before));
    }

    @Test
    public void countdownStartedByTheFanResumesAfterAPermanentLoss() throws Exception {
        activity = launch();
        tap(pickTimer(activity, 0, 2).findViewById(R.id.btnDone));
        tap(activity, R.id.layoutLow);
        String before = nextTick(activity, "00:02:00");

        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNull(activity.timer);
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertNotNull(activity.timer);
        assertEquals("00:01:58", nextTick(activity, before));
    }

    @Test
    public void clearedTimerStaysClearedAfterFocusReturns() throws Exception {
        activity = launch();
        tap(activity, R.id.layoutLow);
        tap(pickTimer(activity, 0, 2).findViewById(R.id.btnDone));
        nextTick(activity, "00:02:00");
        // Picking 0:00 clears the timer. After loss and gain the fan is still at level 1, which
        // would not be so if the cleared timer came back and ran out.
        tap(pickTimer(activity, 0, 0).findViewById(R.id.btnDone));

        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Thread.sleep(200);
        idle();
        assertEquals(1, activity.seekBarSpeed.getProgress());
    }

    @Test
    public void refusedFocusTurnsTheFanOff() {
        activity = launch();
        tap(activity, R.id.layoutMid);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The next focus request is set to fail, so when the window regains focus the refused
        // request turns the fan off and removes the player.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);

        activity.onWindowFocusChanged(true);
        assertEquals(0, activity.seekBarSpeed.getProgress());
        assertNull(activity.mLoopPlayer);
    }
}
