package com.solvelio.sleepaidfan;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the rating prompt's state in the "appRater" preferences: the counted launches and the time
 * of a "remind me later". MainActivity reads these to decide when to prompt.
 */
public class AppRater {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appRater", Context.MODE_PRIVATE);
    }

    /**
     * Adds one to the stored count. A missing count reads as 0, so the first call stores 1.
     */
    public static void launchCount(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putLong("launch_count", prefs.getLong("launch_count", 0) + 1).commit();
    }

    public static void resetLaunchCount(Context context) {
        prefs(context).edit().putLong("launch_count", 0).commit();
    }

    public static void remindLater(Context context) {
        // Stores the time of the press in epoch milliseconds. removeRemindLater deletes the key
        // again.
        prefs(context).edit().putLong("remind_date", System.currentTimeMillis()).commit();
    }

    public static void removeRemindLater(Context context) {
        prefs(context).edit().remove("remind_date").commit();
    }
}
