/*
 * Checks what a launch counts and loads: the NumberOfLoading count in the default preferences, the
 * appRater launch count, the initial off state and the ad views. Tests seed NumberOfLoading before
 * launching to choose which load is checked. They idle the main looper so that posted work has run
 * before the asserts.
 */
package com.solvelio.sleepaidfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The start, the launch counts and the ads. */
public class StartTest extends FanTestBase {

    private static SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void launchCountsItselfAndShowsTheFanOff() {
        MainActivity activity = launch();
        idle();

        // A first launch counts 1 in both counters, which are kept in different preference files.
        assertEquals(1, defaults().getInt("NumberOfLoading", 0));
        assertEquals(1, activity.getSharedPreferences("appRater", Context.MODE_PRIVATE)
                .getLong("launch_count", 0));
        assertEquals("00:00:00", activity.lblTimer.getText().toString());
        assertEquals(0, activity.seekBarSpeed.getProgress());
        assertEquals(R.drawable.fanblade4, drawableOf(activity.imgFan));
        assertEquals(R.drawable.bottom4_selected, drawableOf(activity.btnOption2));
        assertNull(activity.mLoopPlayer);
        assertNotNull(activity.mAdView);
        // No interstitial on the first load.
        assertNull(activity.mInterstitialAd);
    }

    @Test
    public void interstitialIsShownOnceLoadedExceptOnTheEighthLoad() {
        // A seed of 1 makes this the second load, where the interstitial is expected to load; a
        // seed of 7 makes the eighth load, which is skipped.
        defaults().edit().putInt("NumberOfLoading", 1).commit();
        MainActivity second = launch();
        idle();
        assertTrue(second.isAlreadyLoaded);

        defaults().edit().putInt("NumberOfLoading", 7).commit();
        MainActivity eighth = launch();
        idle();
        assertNull(eighth.mInterstitialAd);
        assertFalse(eighth.isAlreadyLoaded);
    }

    @Test
    public void removedAdsLoadNeitherBannerNorInterstitial() {
        // With removeAdPurchased set, neither the banner nor the interstitial is created, even on
        // a second load that would otherwise get one.
        defaults().edit().putInt("NumberOfLoading", 1).putBoolean("removeAdPurchased", true)
                .commit();
        MainActivity activity = launch();
        idle();

        assertNull(activity.mAdView);
        assertNull(activity.mInterstitialAd);
        assertFalse(activity.isAlreadyLoaded);
    }
}
