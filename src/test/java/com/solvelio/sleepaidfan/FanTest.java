/*
 * Drives the fan level controls and the noise buttons of a launched main screen through the base
 * class's tap helpers, then checks the level, the blade spin duration, the drawables and the
 * looping player that results. Sound starts only after loaded() reports the sample loaded, so
 * every check of the played volume follows that call. Before that call, a volume change can show
 * only in whether the same player object is kept. Level n is expected to give volume n/3 and a
 * spin of 800 - 200n ms, so 600, 400 and 200 ms, with off giving a duration of 0.
 */
package com.solvelio.sleepaidfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

/** The fan level and the noise choice. */
public class FanTest extends FanTestBase {

    @Test
    public void levelSetsSpinBladeAndSound() {
        MainActivity activity = launch();

        tap(activity, R.id.layoutLow);
        assertEquals(1, activity.seekBarSpeed.getProgress());
        assertEquals(600, activity.animator.getDuration());
        assertEquals(R.drawable.fanblade4_noshadow, drawableOf(activity.imgFan));
        // The recorded playback is the one started by LoopMediaPlayer's load listener, so its loop
        // and volumes are what the activity asked for at level 1.
        ShadowSoundPool.Playback playing = loaded(activity);
        assertEquals(-1, playing.loop);
        assertEquals(1 / 3f, playing.leftVolume, 0.001);
        assertEquals(1 / 3f, playing.rightVolume, 0.001);

        // Once the sample has loaded, moving to mid keeps the same player and only changes the
        // live stream's volume, which liveVolume reads back as 2/3.
        LoopMediaPlayer player = activity.mLoopPlayer;
        tap(activity, R.id.layoutMid);
        assertEquals(400, activity.animator.getDuration());
        assertSame(player, activity.mLoopPlayer);
        assertEquals(2 / 3f, liveVolume(activity), 0.001);

        // Setting the seek bar directly, with no tap, must act like the level buttons: 3 gives 200
        // ms and full volume.
        activity.seekBarSpeed.setProgress(3);
        assertEquals(200, activity.animator.getDuration());
        assertEquals(1f, liveVolume(activity), 0.001);

        // Off releases the player and switches back to the blade image without the _noshadow
        // suffix.
        tap(activity, R.id.layoutOff);
        assertEquals(0, activity.animator.getDuration());
        assertEquals(R.drawable.fanblade4, drawableOf(activity.imgFan));
        assertNull(activity.mLoopPlayer);
    }

    @Test
    public void bigFanTogglesBetweenOffAndLow() {
        MainActivity activity = launch();
        tap(activity, R.id.layoutHigh);

        tap(activity, R.id.layoutFan);
        assertEquals(0, activity.seekBarSpeed.getProgress());
        assertNull(activity.mLoopPlayer);

        tap(activity, R.id.layoutFan);
        assertEquals(1, activity.seekBarSpeed.getProgress());
        assertEquals(600, activity.animator.getDuration());
        assertEquals(1 / 3f, loaded(activity).leftVolume, 0.001);
    }

    @Test
    public void volumeChangeBeforeTheSampleLoadsStartsANewPlayer() {
        MainActivity activity = launch();
        tap(activity, R.id.layoutLow);
        LoopMediaPlayer player = activity.mLoopPlayer;

        tap(activity, R.id.layoutHigh);
        assertEquals(1f, loaded(activity).leftVolume, 0.001);
        assertNotSame(player, activity.mLoopPlayer);
    }

    @Test
    public void pickingANoiseReplacesThePlaybackOnce() {
        MainActivity activity = launch();
        tap(activity, R.id.layoutLow);
        loaded(activity);

        tap(activity, R.id.btnFanOption1);
        assertEquals(R.raw.noise_31, activity.noiseId);
        assertEquals(R.drawable.bottom3_selected, drawableOf(activity.btnOption1));
        assertEquals(R.drawable.bottom4_unselected, drawableOf(activity.btnOption2));
        assertEquals(R.drawable.fanblade3_noshadow, drawableOf(activity.imgFan));
        assertEquals(R.drawable.cage3, drawableOf(activity.imgCage));
        assertEquals(R.drawable.volumebar3, drawableOf(activity.imgSliderBackground));
        assertEquals(R.drawable.button_timer1, resIdOf(activity.btnSetTimer.getBackground()));
        // loaded() now targets the new player and noiseId, and the level-1 volume of 1/3 carries
        // over to the new noise.
        assertEquals(1 / 3f, loaded(activity).leftVolume, 0.001);

        LoopMediaPlayer player = activity.mLoopPlayer;
        tap(activity, R.id.btnFanOption1);
        assertSame(player, activity.mLoopPlayer);
    }

    @Test
    public void noiseChosenWhileOffPlaysWhenTheFanGoesOn() {
        MainActivity activity = launch();
        tap(activity, R.id.btnFanOption3);
        assertNull(activity.mLoopPlayer);
        assertEquals(R.drawable.fanblade5, drawableOf(activity.imgFan));

        tap(activity, R.id.layoutMid);
        assertEquals(R.raw.noise_51, activity.noiseId);
        assertEquals(2 / 3f, loaded(activity).leftVolume, 0.001);
    }
}
