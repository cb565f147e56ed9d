/*
 * Checks the love prompt and the rating dialog, which the main screen considers when the fan goes
 * from on to off, against the "appRater" preferences that AppRater keeps. Each launch counts
 * itself, so tests seed those preferences before launching. They then press the dialogs' buttons
 * and read from the activity's shadow which activity each button starts. The love prompt is
 * expected on the eighth counted launch, and it sets a "shownPrompt" flag that stops it from
 * coming back. The rating dialog's remind-later stores the current time and holds the dialog back
 * for ten days.
 */
package com.solvelio.sleepaidfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The love prompt and the rating dialog. */
public class PromptsTest extends FanTestBase {

    /**
     * The same preferences file AppRater writes, opened from the test side to seed and read the
     * counters.
     */
    private static SharedPreferences rater() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("appRater", Context.MODE_PRIVATE);
    }

    /** Turns the fan on and off, where the prompts are considered, and returns what shows. */
    private static AlertDialog onAndOff(MainActivity activity) {
        // Going to low and then off is the change that lets a prompt appear. dialog() returns the
        // latest dialog even after it has been dismissed, so callers compare identity or check
        // isShowing.
        tap(activity, R.id.layoutLow);
        tap(activity, R.id.layoutOff);
        return dialog() instanceof AlertDialog ? (AlertDialog) dialog() : null;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Returns the next intent the activity started, or null when the button started nothing.
     */
    private static Intent press(MainActivity activity, AlertDialog dialog, int button) {
        tap(dialog.getButton(button));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loveAfterEightLaunchesOnceThenRatingOrEmail() {
        // A seed of 6 makes this launch count 7, one short of the prompt, so turning the fan off
        // shows nothing.
        rater().edit().putLong("launch_count", 6).commit();
        MainActivity activity = launch();
        assertNull(onAndOff(activity));
        assertEquals(7, rater().getLong("launch_count", 0));

        // The eighth launch brings the count to 8, and the next off shows the love prompt.
        activity = launch();
        AlertDialog love = onAndOff(activity);
        assertEquals(activity.getString(R.string.feedback_msg), message(love));
        assertEquals("true", rater().getString("shownPrompt", ""));
        // After the prompt has been shown, the next launch leaves the count at 0 rather than 9.
        launch();
        assertEquals(0, rater().getLong("launch_count", -1));

        // The negative button answers by email: it starts a chooser that wraps a SENDTO intent
        // with a mailto URI.
        Intent email = press(activity, love, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        Intent send = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("mailto", send.getData().getScheme());

        // Another on-and-off shows no new dialog, because the latest dialog is still the dismissed
        // love prompt; shownPrompt keeps it from returning.
        love = onAndOff(activity);
        assertSame(love, dialog());
        assertFalse(love.isShowing());
        // When the love prompt is opened directly, its positive button leads on to the rating
        // dialog.
        activity.showFeedbackDialog();
        press(activity, (AlertDialog) dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.rating_msg), message((AlertDialog) dialog()));
    }

    @Test
    public void rateOpensTheStoreOrItsWebPage() {
        MainActivity activity = launch();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        application.checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, handler("browser"));

        activity.showRatingDialog();
        assertEquals(web.getData(), press(activity, (AlertDialog) dialog(),
                DialogInterface.BUTTON_POSITIVE).getData());

        Uri market = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent store = new Intent(Intent.ACTION_VIEW, market);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, handler("store"));
        activity.showRatingDialog();
        assertEquals(market, press(activity, (AlertDialog) dialog(),
                DialogInterface.BUTTON_POSITIVE).getData());
    }

    /**
     * A minimal resolve entry with only a package and a class name, enough for the shadow package
     * manager to list an intent as handled.
     */
    private static ResolveInfo handler(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = name;
        info.activityInfo.name = name + ".Main";
        return info;
    }

    @Test
    public void noThanksClosesAndRemindLaterComesBackAfterTenDays() {
        MainActivity activity = launch();
        activity.showRatingDialog();
        AlertDialog rating = (AlertDialog) dialog();
        // The neutral button (no thanks) closes the dialog and starts nothing.
        assertNull(press(activity, rating, DialogInterface.BUTTON_NEUTRAL));
        assertFalse(rating.isShowing());

        activity.showRatingDialog();
        // The negative button is remind later: it stores the current time, checked here to within
        // a minute, and a following on-and-off shows no new dialog.
        press(activity, (AlertDialog) dialog(), DialogInterface.BUTTON_NEGATIVE);
        long remind = rater().getLong("remind_date", 0);
        assertTrue(Math.abs(System.currentTimeMillis() - remind) < 60000);
        AlertDialog shown = (AlertDialog) dialog();
        assertSame(shown, onAndOff(activity));
        assertFalse(shown.isShowing());

        // Moving the stored time back by 864000000 ms, which is 10 days of 86400000 ms, makes the
        // reminder due. The rating dialog then shows again, and remind_date is gone afterwards.
        rater().edit().putLong("remind_date", remind - 864000000L).commit();
        AlertDialog again = onAndOff(activity);
        assertTrue(again.isShowing());
        assertEquals(activity.getString(R.string.rating_msg), message(again));
        assertFalse(rater().contains("remind_date"));
    }
}
