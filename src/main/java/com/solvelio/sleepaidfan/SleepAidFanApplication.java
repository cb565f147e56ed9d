package com.solvelio.sleepaidfan;

import android.app.Application;

/**
 * The application: keeps the running instance and the display mode that MainActivity measures.
 */
public class SleepAidFanApplication extends Application {

    private static SleepAidFanApplication instance;

    int displayWidth, displayHeight;
    float displayDensity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set as the process starts. getInstance returns null until then.
        instance = this;
    }

    public static SleepAidFanApplication getInstance() {
        return instance;
    }

    /**
     * The fields stay 0 until this is called.
     */
    public void setDisplayMode(int width, int height, float density) {
        displayWidth = width;
        displayHeight = height;
        displayDensity = density;
    }
}
