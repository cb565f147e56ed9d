/*
 * A plain stand-in for Facebook's app events logger: no analytics server can be reached here, so
 * each event's name goes to the Android log.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    /**
     * Ignores context, unlike Facebook's logger.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i("AppEvents", eventName);
    }
}
