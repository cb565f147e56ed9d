package com.solvelio.sleepaidfan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.aigestudio.wheelpicker.WheelPicker;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.List;

/** Launches MainActivity in Robolectric and plays the host's part for the tests. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FanTestBase.VolumeShadow.class)
public abstract class FanTestBase {

    /** Keeps the volume last set on a live stream, which the stock shadow drops. */
    @Implements(SoundPool.class)
    public static class VolumeShadow extends ShadowSoundPool {
        /**
         * -1 until a volume has been set on a live stream.
         */
        float volume = -1;

        /**
         * Reached through SoundPool.setVolume. Only the left channel is kept.
         */
        @Implementation
        protected void _setVolume(int streamId, float left, float right) {
            volume = left;
        }
    }

    static MainActivity launch() {
        // setup() takes the activity through create, start and resume with a visible window.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        // Runs whatever the main looper has queued so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    static void tap(MainActivity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** The host's part: the current player's sample has loaded. Returns what then plays. */
    static ShadowSoundPool.Playback loaded(MainActivity activity) {
        ShadowSoundPool pool = shadowOf(activity.mLoopPlayer.getSoundPool());
        // Fires the pool's load listener with success, which makes LoopMediaPlayer start its loop.
        // noiseId is the sample key.
        pool.notifyResourceLoaded(activity.noiseId, true);
        List<ShadowSoundPool.Playback> plays = pool.getResourcePlaybacks(activity.noiseId);
        // The last playback is the newest. It throws when the load started nothing.
        return plays.get(plays.size() - 1);
    }

    static float liveVolume(MainActivity activity) {
        return ((VolumeShadow) shadowOf(activity.mLoopPlayer.getSoundPool())).volume;
    }

    static int drawableOf(ImageView view) {
        return resIdOf(view.getDrawable());
    }

    static int resIdOf(Drawable drawable) {
        // 0 when the drawable was not built from a resource.
        return shadowOf(drawable).getCreatedFromResId();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the timer dialog and picks the hours and minutes on its wheels. */
    static Dialog pickTimer(MainActivity activity, int hours, int minutes) {
        tap(activity, R.id.btnSetTimer);
        Dialog dialog = dialog();
        ((WheelPicker) dialog.findViewById(R.id.hourWheel)).setSelection(hours);
        ((WheelPicker) dialog.findViewById(R.id.minWheel)).setSelection(minutes);
        idle();
        return dialog;
    }

    /** Lets the countdown's real one-second timer tick until the label leaves the given text. */
    static String nextTick(MainActivity activity, String label) throws InterruptedException {
        // Polls at most 60 times at 50 ms, about 3 s, then returns whatever shows, so a countdown
        // that has stalled fails at the caller's assert.
        for (int i = 0; i < 60 && activity.lblTimer.getText().toString().equals(label); i++) {
            Thread.sleep(50);
            idle();
        }
        return activity.lblTimer.getText().toString();
    }
}
