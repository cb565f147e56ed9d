package com.solvelio.sleepaidfan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/**
 * The start: launches the manifest's launcher activity in Robolectric, sets it going and prints
 * what the main screen shows. -Dlanguage=fr sets the language, -Dlaunches=N opens the app N times
 * in a row (the last one stays). -Dtaps=a,b,... then taps, one after the other, the views with
 * those ids (in the open dialog first; a prompt's buttons are button1, button2 and button3),
 * "hourWheel=N" picks item N of a wheel; "back" presses the back key, "wait" lets a second pass,
 * "loss" and "gain" are audio focus changes. The state is printed after each. Standing in for the
 * device, it reports each noise as loaded once its player asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFan {

    /**
     * The player last reported as loaded. Each new player is reported once.
     */
    private LoopMediaPlayer reported;

    @Test
    public void start() throws Exception {
        // Resolves the launcher activity from the manifest rather than naming a class.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app(), info.activityInfo.name);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name)
                .asSubclass(Activity.class);

        if (System.getProperty("language") != null) {
            // Set before any launch so resources resolve in that language.
            Locale.setDefault(new Locale(System.getProperty("language")));
        }
        MainActivity activity = null;
        // Each pass builds a new activity and so counts a launch. launches defaults to 1, and only
        // the last activity is kept.
        for (int i = Integer.getInteger("launches", 1); i > 0; i--) {
            activity = (MainActivity) Robolectric.buildActivity(type, launcher).setup().get();
        }
        show(activity, "started");
        for (String tap : System.getProperty("taps", "").split(",")) {
            // With no taps given, split returns one empty entry, which is skipped here.
            if (tap.trim().isEmpty()) {
                continue;
            }
            act(activity, tap.trim());
            shadowOf(Looper.getMainLooper()).idle();
            show(activity, tap.trim());
        }
    }

    private void act(MainActivity activity, String tap) throws InterruptedException {
        String[] pick = tap.split("=");
        // App ids are looked up first, then the platform's ids, where a prompt's button1 to
        // button3 live. id stays 0 when neither has the name.
        int id = app().getResources().getIdentifier(pick[0], "id", app().getPackageName());
        if (id == 0) {
            id = app().getResources().getIdentifier(pick[0], "id", "android");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An open dialog takes the tap first when it holds that view.
        View view = dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
                ? dialog.findViewById(id) : id != 0 ? activity.findViewById(id) : null;
        if (tap.equals("back")) {
            activity.onBackPressed();
        } else if (tap.equals("wait")) {
            // A real sleep, so the countdown's one-second timer can tick.
            Thread.sleep(1000);
        } else if (tap.equals("loss") || tap.equals("gain")) {
            // loss is transient, so a later gain resumes the fan, sound and countdown.
            activity.onAudioFocusChange(tap.equals("loss") ? AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                    : AudioManager.AUDIOFOCUS_GAIN);
        } else if (view instanceof Spinner && pick.length == 2) {
            ((Spinner) view).setSelection(Integer.parseInt(pick[1]));
        } else if (view != null) {
            view.performClick();
        } else {
            System.out.println("no view " + tap);
        }
    }

    private void show(MainActivity activity, String step) {
        if (activity.mLoopPlayer != null && activity.mLoopPlayer != reported) {
            // Reports each new player's sample as loaded once, which starts its loop.
            reported = activity.mLoopPlayer;
            shadowOf(reported.getSoundPool()).notifyResourceLoaded(activity.noiseId, true);
        }
        // noiseId is a raw resource, printed by its entry name.
        String noise = app().getResources().getResourceEntryName(activity.noiseId);
        System.out.println("[" + step + "] timer " + activity.lblTimer.getText()
                + " | level " + activity.seekBarSpeed.getProgress()
                + " | spin " + activity.animator.getDuration() + " ms"
                + " | noise " + activity.selectedOption
                + (activity.mLoopPlayer == null ? " silent" : " playing " + noise + " at "
                        + activity.seekBarSpeed.getProgress() + "/3")
                + " | fan image " + app().getResources().getResourceEntryName(
                        shadowOf(activity.imgFan.getDrawable()).getCreatedFromResId())
                + " | Set Timer text " + visible(activity.btnSetTimer)
                + ", image " + visible(activity.btnImageSetTimer)
                + ", More " + visible(activity.btnMore));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog is printed. Alert prompts have a message view and the timer dialog
        // does not.
        if (dialog != null && dialog.isShowing()) {
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            System.out.println("    dialog: " + (message != null ? message.getText()
                    : "timer, Done " + visible(dialog.findViewById(R.id.btnDone))));
        }
        // getNextStartedActivity consumes the intent, so each start prints once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("    started: " + started);
        }
        if (shadowOf(activity).isTaskMovedToBack()) {
            System.out.println("    in the background, finishing: " + activity.isFinishing());
        }
    }

    private static String visible(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
