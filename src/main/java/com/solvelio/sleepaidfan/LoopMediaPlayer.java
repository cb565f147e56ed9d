package com.solvelio.sleepaidfan;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Plays one raw sound in an endless loop on the music stream. The sample loads in the background
 * and starts playing as soon as the pool reports it loaded.
 */
public class LoopMediaPlayer {

    private final SoundPool soundPool;
    private int streamId;

    public LoopMediaPlayer(Context context, int resId, final float volume) {
        // With maxStreams of 1, this pool plays one stream at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                // A nonzero status means the load failed. Then nothing plays and streamId stays 0.
                if (status == 0) {
                    // A loop count of -1 repeats without end.
                    streamId = pool.play(sampleId, volume, volume, 1, -1, 1f);
                }
            }
        });
        // Loading is asynchronous and playback starts in the listener, so the listener is set
        // before this call.
        soundPool.load(context, resId, 1);
    }

    public SoundPool getSoundPool() {
        return soundPool;
    }

    /** The playing stream's id, 0 until the sample has loaded and started. */
    public int getStreamId() {
        return streamId;
    }

    /**
     * Releasing the pool ends this player for good, so a new sound needs a new player.
     */
    public void stopPlay() {
        soundPool.stop(streamId);
        soundPool.release();
    }
}
