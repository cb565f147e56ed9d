package com.solvelio.sleepaidfan;

import android.app.Activity;
import android.os.Bundle;

/**
 * The More screen, opened from the main screen's More button. Back closes it.
 */
public class MoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout carries the screen's title in lblMoreTitle.
        setContentView(R.layout.activity_more);
    }
}
