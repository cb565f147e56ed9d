/*
 * Runs the app's single fan screen: a spinning fan image whose spin speed and looping noise volume
 * follow a four-step seek bar (0 off, 1–3 rising), three fan styles that swap artwork and noise
 * clip, and an optional countdown that turns the fan off. Every level change, whether from tapping
 * the fan, the Off/Low/Mid/High areas, the countdown or a refused audio focus request, is routed
 * through seekBarSpeed's listener, which updates fanSpeed, isOff, the animator and the
 * LoopMediaPlayer. The countdown ticks on a java.util.Timer thread and is passed to mHandler so it
 * runs on the main thread. Audio focus loss pauses playback and the countdown, and focus gain or
 * regained window focus restarts them, while ads, rating prompts and analytics events hang off
 * launches and switch-offs.
 */
package com.solvelio.sleepaidfan;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the click, wheel and audio focus listener interfaces itself, so this one instance
 * receives all of them; onClick and onItemSelected branch on the view id.
 */
public class MainActivity extends Activity implements View.OnClickListener,
        WheelPicker.OnItemSelectedListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Current noise player, or null while the fan is off or audio focus is lost; playNoise
     * replaces it whole, and the seek bar listener changes its SoundPool stream volume in place
     * when it can.
     */
    LoopMediaPlayer mLoopPlayer;
    MediaPlayer mPlayer;

    /**
     * Raw resource of the clip for the selected style, set by switchOption and handed to
     * LoopMediaPlayer by playNoise; noiseUri is set alongside it but only logged.
     */
    int noiseId;
    Uri noiseUri;
    /**
     * Re-entry guard for playNoise, static so every instance shares it; while it is true,
     * switchOption returns without doing anything.
     */
    public static Boolean isLoading;
    /**
     * Becomes true once the interstitial has been shown, so showInterstitial shows it at most once
     * per activity instance; it must be non-null before loadPreference runs, because it is unboxed
     * there.
     */
    Boolean isAlreadyLoaded;

    RelativeLayout layoutOff, layoutLow, layoutMid, layoutHigh, layoutFan;
    /**
     * Read from the default preferences in loadPreference; when true, neither a banner nor an
     * interstitial is requested.
     */
    Boolean removeAdPurchased;
    /**
     * Launch counter, incremented and saved on each onCreate; launches 1 and 8 skip the
     * interstitial.
     */
    int loadCount;
    /**
     * Duration in ms of one full turn of the fan image: 0 when off, otherwise 800 − 200 × level,
     * so level 1 gives 600, level 2 gives 400 and level 3 gives 200, the fastest spin.
     */
    int fanSpeed;
    ImageView imgFan, imgCage, imgSliderBackground;
    /**
     * selectedOption is the fan style 1–3 (default 2); selectedVolume is the seek bar level 0–3
     * and also serves as the on/off switch.
     */
    int selectedOption, selectedVolume;
    Boolean isOff;
    ObjectAnimator animator;

    ImageButton btnOption1, btnOption2, btnOption3, btnMore, btnImageSetTimer;
    Button btnSetTimer;

    SeekBar seekBarSpeed;
    /**
     * Raised just before code calls seekBarSpeed.setProgress after it has already written
     * selectedVolume; without it, the listener would see selectedVolume == progress and ignore the
     * change. Only the listener clears it.
     */
    Boolean didClickVolume;

    TextView lblTimer, lblMute;
    ImageView imgMute;

    Dialog timerDialog;
    WheelPicker wheelHour, wheelMinute;

    /**
     * Remaining countdown time shown in lblTimer, which mHandler lowers by one second per tick;
     * tempHour and tempMinute hold the wheel picks until Done copies them over.
     */
    int timerHour, timerMinute, timerSecond;
    public int tempHour, tempMinute;

    /**
     * timer is null when no countdown exists. timerDoneClick may leave it created but unscheduled
     * while the fan is off, and the seek bar listener treats that as a pending countdown to start.
     * timerStart becomes non-zero once any countdown has been scheduled.
     */
    Timer timer;
    long timerStart;

    SleepAidFanApplication app;

    AdView mAdView;
    InterstitialAd mInterstitialAd;

    AppEventsLogger logger;

    /**
     * focus keeps the last audio focus state seen (0 before any change); timer_run records that a
     * countdown was ticking, so resumeTimer can restart it after the Timer was cancelled; stop is
     * true after a focus loss has stopped playback and false once playNoise builds a new player.
     */
    int focus = 0;
    boolean timer_run = false;
    boolean stop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_main);

        app = SleepAidFanApplication.getInstance();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        app.setDisplayMode(metrics.widthPixels, metrics.heightPixels, metrics.density);

        logger = AppEventsLogger.newLogger(this.getApplicationContext());
        logger.logEvent("App Launch");

        // AppRater.launchCount is called only until the off branch of the seek bar listener has
        // saved shownPrompt as "true".
        SharedPreferences prefs = getSharedPreferences("appRater", Context.MODE_PRIVATE);
        String shown = prefs.getString("shownPrompt", "");
        if (!shown.equals("true")) {
            AppRater.launchCount(this);
        }

        // Focus is requested once here and the result ignored; onWindowFocusChanged requests it
        // again and handles a refusal.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // These defaults must be in place before loadPreference and switchOption run:
        // loadPreference unboxes isAlreadyLoaded, and switchOption reads isLoading and
        // selectedVolume.
        isLoading = false;
        isAlreadyLoaded = false;
        fanSpeed = 0;
        selectedOption = 2;
        isOff = true;
        selectedVolume = 0;
        timer = null;

        mPlayer = null;
        mLoopPlayer = null;
        didClickVolume = false;

        loadPreference();

        imgFan = (ImageView) findViewById(R.id.imgFan);

        imgCage = (ImageView) findViewById(R.id.imgCage);

        imgSliderBackground = (ImageView) findViewById(R.id.imgSliderBackground);

        lblTimer = (TextView) findViewById(R.id.lblTimer);

        // One 0–360° turn repeated forever with a linear interpolator, so the duration alone sets
        // the spin speed; it starts with fanSpeed 0, the off state.
        animator = ObjectAnimator.ofFloat(imgFan, "rotation", 0, 360);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setDuration(fanSpeed);
        animator.start();

        seekBarSpeed = (SeekBar) findViewById(R.id.seekBarSpeed);
        // The seek bar is inset by an eighth of the screen width on each side, e.g. 135 px per
        // side on a 1080 px wide display.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekBarSpeed
                .getLayoutParams();
        params.setMargins(metrics.widthPixels / 8, 0, metrics.widthPixels / 8, 0);
        seekBarSpeed.setLayoutParams(params);
        seekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Acts on a real change of level, or on a forced one flagged by didClickVolume
                // when the caller has already updated selectedVolume.
                if (didClickVolume || selectedVolume != progress) {

                    didClickVolume = false;

                    selectedVolume = progress;
                    // switchOption runs while isOff still holds the old state; it needs only
                    // selectedVolume, which picks the shadowed blade image at 0 and the plain one
                    // otherwise.
                    switchOption(selectedOption);

                    if (progress == 0) // off
                    {
                        if (Locale.getDefault().getLanguage().toString().equals("en"))
                            logger.logEvent("Off Button (English Version)");
                        else
                            logger.logEvent("Off Button (Non-English Version)");

                        // Rating prompt on each switch-off: if a remind_date is stored, the rating
                        // dialog returns once 864,000,000 ms (10 days) have passed since it;
                        // otherwise, once launch_count in the same preferences reaches 8,
                        // shownPrompt is saved as "true" and the feedback dialog opens.
                        SharedPreferences prefs = getSharedPreferences("appRater",
                                Context.MODE_PRIVATE);
                        long launch_count = prefs.getLong("launch_count", 0);

                        if (prefs.contains("remind_date")) {
                            Long remind_date = prefs.getLong("remind_date", 0);
                            if (System.currentTimeMillis() >= remind_date + 864000000) {
                                logger.logEvent("Reminder Me Later Review Prompt Shown");
                                showRatingDialog();
                            }
                        } else {
                            if (launch_count >= 8) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("shownPrompt", "true");
                                editor.commit();
                                showFeedbackDialog();
                            }
                        }

                        // Turning off clears the countdown entirely, so a timer set earlier does
                        // not survive an off/on cycle.
                        fanSpeed = 0;
                        isOff = true;
                        timerHour = 0;
                        timerMinute = 0;
                        timerSecond = 0;
                        setTimerLabel();

                        if (timer != null) {
                            timer.cancel();
                        }

                        timer = null;
                        timer_run = false;
                    } else {
                        if (progress == 1)
                            logger.logEvent("Set Volume Low");
                        else if (progress == 2)
                            logger.logEvent("Set Volume Medium");
                        else if (progress == 3)
                            logger.logEvent("Set Volume High");

                        // A Timer that exists while the fan was off was created unscheduled by
                        // timerDoneClick; turning the fan on is what starts that countdown, with a
                        // first tick at once and then one every 1000 ms.
                        if (timer != null && isOff == true) {
                            MyTimer updateTimer = new MyTimer();
                            timer.scheduleAtFixedRate(updateTimer, 0, 1000);
                            timerStart = System.currentTimeMillis();
                            timer_run = true;
                        }
                        fanSpeed = 800 - (progress * 200);

                        Log.e("speed", String.valueOf(fanSpeed));

                        isOff = false;
                    }
                    // The animator restarts with the new duration on both branches, so switching
                    // off gives it duration 0.
                    animator.setDuration(fanSpeed);
                    animator.start();

                    // When on, the running stream's volume is changed in place if the player has a
                    // SoundPool and a non-zero stream id, at selectedVolume / 3 (0.33, 0.67 or
                    // 1.0); otherwise playNoise builds a new player. When off, playNoise stops and
                    // drops the player.
                    if (isOff == false) {
                        if (mLoopPlayer == null) {
                            playNoise();
                        } else if (mLoopPlayer.getSoundPool() != null
                                   && mLoopPlayer.getStreamId() != 0) {
                            Log.e("volume", String.valueOf((float) (selectedVolume / 3.0)));
                            mLoopPlayer.getSoundPool().setVolume(mLoopPlayer.getStreamId(),
                                    (float) (selectedVolume / 3.0),
                                    (float) (selectedVolume / 3.0));
                        } else {
                            playNoise();

                        }
                    } else {
                        playNoise();

                    }
                }
            }

        });

        btnOption1 = (ImageButton) findViewById(R.id.btnFanOption1);
        btnOption1.setOnClickListener(this);

        btnOption2 = (ImageButton) findViewById(R.id.btnFanOption2);
        btnOption2.setOnClickListener(this);

        btnOption3 = (ImageButton) findViewById(R.id.btnFanOption3);
        btnOption3.setOnClickListener(this);

        btnSetTimer = (Button) findViewById(R.id.btnSetTimer);
        btnSetTimer.setOnClickListener(this);

        btnImageSetTimer = (ImageButton) findViewById(R.id.btnImageSetTimer);
        btnImageSetTimer.setOnClickListener(this);

        btnMore = (ImageButton) findViewById(R.id.btnMore);
        btnMore.setOnClickListener(this);

        lblMute = (TextView) findViewById(R.id.lblMute);

        imgMute = (ImageView) findViewById(R.id.imgMute);

        layoutOff = (RelativeLayout) findViewById(R.id.layoutOff);
        layoutOff.setOnClickListener(this);

        layoutLow = (RelativeLayout) findViewById(R.id.layoutLow);
        layoutLow.setOnClickListener(this);

        layoutMid = (RelativeLayout) findViewById(R.id.layoutMid);
        layoutMid.setOnClickListener(this);

        layoutHigh = (RelativeLayout) findViewById(R.id.layoutHigh);
        layoutHigh.setOnClickListener(this);

        layoutFan = (RelativeLayout) findViewById(R.id.layoutFan);
        layoutFan.setOnClickListener(this);

        // switchOption must run before the first playNoise so noiseId and noiseUri are set;
        // because isOff is still true, this first playNoise creates no player.
        switchOption(selectedOption);

        setUpLocalizationSetting();

        playNoise();

    }

    @Override
    public void onClick(View v) {

        // Every level control writes selectedVolume first and then moves the seek bar with
        // didClickVolume raised, so the listener does the actual on/off, speed and audio work.
        switch (v.getId()) {
        case R.id.btnMore:
            logger.logEvent("More Button");
            Intent intent = new Intent(MainActivity.this, MoreActivity.class);
            startActivity(intent);
            this.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
            break;

        case R.id.layoutFan:

            // Tapping the fan toggles between off and the lowest level, not the last level used.
            if (selectedVolume == 0) {
                selectedVolume = 1;
                logger.logEvent("Fan On (Pressing the big fan to turn it on)");
            } else {
                selectedVolume = 0;
                if (Locale.getDefault().getLanguage().toString().equals("en"))
                    logger.logEvent("Fan Off (Pressing the big fan to turn it off - English Version)");
                else
                    logger.logEvent("Fan Off (Pressing the big fan to turn it off - Non-English Version)");
            }

            switchOption(selectedOption);

            didClickVolume = true;
            seekBarSpeed.setProgress(selectedVolume);

            break;

        case R.id.layoutOff:
            selectedVolume = 0;

            didClickVolume = true;
            seekBarSpeed.setProgress(selectedVolume);

            switchOption(selectedOption);
            break;

        case R.id.layoutLow:
            selectedVolume = 1;

            didClickVolume = true;
            seekBarSpeed.setProgress(selectedVolume);

            switchOption(selectedOption);
            break;

        case R.id.layoutMid:
            selectedVolume = 2;

            didClickVolume = true;
            seekBarSpeed.setProgress(selectedVolume);

            switchOption(selectedOption);
            break;

        case R.id.layoutHigh:
            selectedVolume = 3;

            didClickVolume = true;
            seekBarSpeed.setProgress(selectedVolume);

            switchOption(selectedOption);
            break;

        case R.id.btnSetTimer:
        case R.id.btnImageSetTimer:
            logger.logEvent("Set Timer");
            showTimerDialog();
            break;

        case R.id.btnFanOption1:
            // Picking the style already selected does nothing; a new style swaps artwork and
            // noiseId, and then playNoise restarts playback with the new clip, or keeps it stopped
            // when the fan is off.
            if (selectedOption != 1) {
                selectedOption = 1;
                switchOption(selectedOption);
                playNoise();
            }
            break;
        case R.id.btnFanOption2:
            if (selectedOption != 2) {
                selectedOption = 2;
                switchOption(selectedOption);
                playNoise();
            }
            break;
        case R.id.btnFanOption3:
            if (selectedOption != 3) {
                selectedOption = 3;
                switchOption(selectedOption);
                playNoise();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Repaints the style buttons, fan blade, cage, slider background and timer buttons for the
     * given style and sets noiseId and noiseUri to its clip; it logs a "Fan Noise" event on every
     * call, level changes included. A value outside 1–3 leaves all three buttons unselected and
     * the clip unchanged.
     */
    public void switchOption(int option) {
        if (! isLoading) {
            // 8 dp converted to pixels with rounding: at density 2.0, 8 × 2 + 0.5 = 16.5, which
            // truncates to 16 px. Unselected buttons get this padding and the selected one gets
            // none, so its image draws larger.
            float scale = this.getResources().getDisplayMetrics().density;
            int padding = (int) (8 * scale + 0.5f);

            btnOption1.setImageDrawable(getResources().getDrawable(R.drawable.bottom3_unselected));
            btnOption2.setImageDrawable(getResources().getDrawable(R.drawable.bottom4_unselected));
            btnOption3.setImageDrawable(getResources().getDrawable(R.drawable.bottom5_unselected));

            btnOption1.setPadding(padding, padding, padding, padding);
            btnOption2.setPadding(padding, padding, padding, padding);
            btnOption3.setPadding(padding, padding, padding, padding);

            if (option == 1) {
                btnOption1.setImageDrawable(getResources().getDrawable(R.drawable.bottom3_selected));
                btnOption1.setPadding(0, 0, 0, 0);
                if (selectedVolume == 0)
                    imgFan.setImageDrawable(getResources().getDrawable(R.drawable.fanblade3));
                else
                    imgFan.setImageDrawable(getResources().getDrawable(R.drawable.fanblade3_noshadow));

                imgCage.setImageDrawable(getResources().getDrawable(R.drawable.cage3));

                imgSliderBackground.setImageDrawable(getResources().getDrawable(
                    R.drawable.volumebar3));

                // Timer button backgrounds are looked up by name at run time, so drawables named
                // button_timer1–3 must exist; getIdentifier returns 0 for a missing name.
                btnSetTimer
                        .setBackgroundResource(getResources().getIdentifier("button_timer1",
                            "drawable", getPackageName()));
                btnImageSetTimer.setBackgroundResource(getResources().getIdentifier(
                    "button_timer1", "drawable", getPackageName()));

                logger.logEvent("Fan Noise 1");

                noiseUri = Uri.parse("android.resource://" + this.getPackageName() + "/"
                                     + R.raw.noise_31);

                noiseId = R.raw.noise_31;
            } else if (option == 2) {
                btnOption2.setImageDrawable(getResources().getDrawable(R.drawable.bottom4_selected));
                btnOption2.setPadding(0, 0, 0, 0);
                if (selectedVolume == 0)
                    imgFan.setImageDrawable(getResources().getDrawable(R.drawable.fanblade4));
                else
                    imgFan.setImageDrawable(getResources().getDrawable(R.drawable.fanblade4_noshadow));
                imgCage.setImageDrawable(getResources().getDrawable(R.drawable.cage4));
                imgSliderBackground.setImageDrawable(getResources().getDrawable(
                    R.drawable.volumebar4));
                btnSetTimer
                        .setBackgroundResource(getResources().getIdentifier("button_timer2",
                            "drawable", getPackageName()));
                btnImageSetTimer.setBackgroundResource(getResources().getIdentifier(
                    "button_timer2", "drawable", getPackageName()));

                logger.logEvent("Fan Noise 2");

                noiseUri = Uri.parse("android.resource://" + this.getPackageName() + "/"
                                     + R.raw.noise_41);

                noiseId = R.raw.noise_41;
            } else if (option == 3) {
                btnOption3.setImageDrawable(getResources().getDrawable(R.drawable.bottom5_selected));
                btnOption3.setPadding(0, 0, 0, 0);
                if (selectedVolume == 0)
                    imgFan.setImageDrawable(getResources().getDrawable(R.drawable.fanblade5));
                else
                    imgFan.setImageDrawable(getResources().getDrawable(R.drawable.fanblade5_noshadow));
                imgCage.setImageDrawable(getResources().getDrawable(R.drawable.cage5));
                imgSliderBackground.setImageDrawable(getResources().getDrawable(
                    R.drawable.volumebar5));
                btnSetTimer
                        .setBackgroundResource(getResources().getIdentifier("button_timer3",
                            "drawable", getPackageName()));
                btnImageSetTimer.setBackgroundResource(getResources().getIdentifier(
                    "button_timer3", "drawable", getPackageName()));

                logger.logEvent("Fan Noise 3");

                noiseUri = Uri.parse("android.resource://" + this.getPackageName() + "/"
                                     + R.raw.noise_51);

                noiseId = R.raw.noise_51;
            }
        }
    }

    /**
     * Formats the remaining time as HH:MM:SS, padding each part to at least two digits; e.g. 1 h 5
     * min 0 s gives "01:05:00".
     */
    public void setTimerLabel() {
        String strTime = "";
        if (timerHour < 10)
            strTime = "0" + String.valueOf(timerHour);
        else
            strTime = String.valueOf(timerHour);

        if (timerMinute < 10)
            strTime += ":0" + String.valueOf(timerMinute);
        else
            strTime += ":" + String.valueOf(timerMinute);

        if (timerSecond < 10)
            strTime += ":0" + String.valueOf(timerSecond);
        else
            strTime += ":" + String.valueOf(timerSecond);

        lblTimer.setText(strTime);
    }

    public void loadPreference() {
        int scale = this.getResources().getDisplayMetrics().densityDpi;
        int height = (int) this.getResources().getDimension(R.dimen.selectionFanSize);
        float width = this.getResources().getDisplayMetrics().density;

        // The launch counter is read, incremented and committed synchronously on each onCreate, so
        // the first launch sees loadCount 1.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        loadCount = settings.getInt("NumberOfLoading", 0);

        removeAdPurchased = settings.getBoolean("removeAdPurchased", false);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
            this).edit();
        editor.putInt("NumberOfLoading", ++loadCount);
        editor.commit();

        // Without the ad-removal purchase a banner is always requested; an interstitial is
        // requested on every launch except 1 and 8, and is shown from its onAdLoaded callback,
        // i.e. whenever loading finishes.
        if (! removeAdPurchased) {
            mAdView = (AdView) this.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            if (loadCount != 1 && loadCount != 8 && isAlreadyLoaded == false) {
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_full_screen));

                // The request registers one device id as a test device; other devices get ordinary
                // ads.
                AdRequest interstitialRequest = new AdRequest.Builder().addTestDevice(
                    "B3EEABB8EE11C2BE770B684D95219ECB").build();

                mInterstitialAd.loadAd(interstitialRequest);

                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
            }

        }
    }

    /**
     * Rechecks the launch, purchase and already-shown conditions at callback time and shows only a
     * fully loaded ad; setting isAlreadyLoaded before show limits it to one showing.
     */
    private void showInterstitial() {
        if (loadCount != 1 && loadCount != 8 && isAlreadyLoaded == false
            && ! removeAdPurchased) {
            if (mInterstitialAd.isLoaded()) {
                isAlreadyLoaded = true;
                mInterstitialAd.show();
            }
        }
    }

    /**
     * Brings the noise player in line with isOff: when on, any existing player is stopped and a
     * new LoopMediaPlayer is made for noiseId at selectedVolume / 3; when off, the player is
     * stopped and cleared. The call is skipped if isLoading is already set.
     */
    public void playNoise() {

        Log.e("URI", noiseUri.toString());
        if (isLoading) {
            Log.e("=====CANCEL======", "=======CANCEL=====");
        } else {
            Log.e("=========PASS==========", "=======PASS========");
            // While isLoading is true, switchOption returns without changes and any nested
            // playNoise call is skipped.
            isLoading = true;

            if (isOff == false) {
                if (mLoopPlayer != null) {
                    mLoopPlayer.stopPlay();
                    mLoopPlayer = null;
                }
                mLoopPlayer = null;

                mLoopPlayer = new LoopMediaPlayer(this, noiseId, (float) (selectedVolume / 3.0));
                // stop is cleared only here, once a new player exists; the focus handlers use it
                // to tell whether playback must be rebuilt.
                stop = false;

            } else {
                if (mLoopPlayer != null) {
                    mLoopPlayer.stopPlay();
                    mLoopPlayer = null;
                }
                mLoopPlayer = null;
            }

            Log.e("========Loaded=======", "==========Loaded=========");
            isLoading = false;
        }

    }

    /**
     * Runs on the Timer's background thread and only posts message 1 to mHandler, so all countdown
     * state and view updates happen on the main thread.
     */
    class MyTimer extends TimerTask {
        public void run() {
            mHandler.obtainMessage(1).sendToTarget();
        }
    }

    private void showTimerDialog() {
        // The staged values restart at 0 each time, so pressing Done without scrolling a wheel
        // sets a zero countdown, whatever the wheels display.
        tempHour = 0;
        tempMinute = 0;

        // Full-screen translucent dialog anchored to the bottom with dimming removed;
        // setCancelable(false) means only the Done or Cancel buttons close it.
        timerDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

        timerDialog.setContentView(R.layout.dialog_timer);

        timerDialog.setCancelable(false);

        Window window = timerDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(wlp);

        wheelHour = (WheelPicker) timerDialog.findViewById(R.id.hourWheel);
        wheelHour.setOnItemSelectedListener(this);

        wheelMinute = (WheelPicker) timerDialog.findViewById(R.id.minWheel);
        wheelMinute.setOnItemSelectedListener(this);

        Button btnDone = (Button) timerDialog.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerDoneClick();
            }
        });

        ImageButton btnImageDone = (ImageButton) timerDialog.findViewById(R.id.btnImageDone);
        btnImageDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerDoneClick();
            }
        });

        Button btnCancel = (Button) timerDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.logEvent("Timer Pop Up Cancel");

                timerDialog.dismiss();
            }
        });

        ImageButton btnImageCancel = (ImageButton) timerDialog.findViewById(R.id.btnImageCancel);
        btnImageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.logEvent("Timer Pop Up Cancel");

                timerDialog.dismiss();
            }
        });

        TextView lblHr = (TextView) timerDialog.findViewById(R.id.lblHr);

        TextView lblMin = (TextView) timerDialog.findViewById(R.id.lblMin);

        TextView lblSemiColon = (TextView) timerDialog.findViewById(R.id.lblSemiColon);

        // English uses the text labels and text buttons; other languages keep the hour/minute
        // labels' space but hide them (INVISIBLE), show a separator and use the image buttons.
        if (Locale.getDefault().getLanguage().toString().equals("en")) {
            lblHr.setVisibility(View.VISIBLE);
            lblMin.setVisibility(View.VISIBLE);
            btnDone.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);

            btnImageDone.setVisibility(View.GONE);
            btnImageCancel.setVisibility(View.GONE);

            lblSemiColon.setVisibility(View.GONE);

        } else {
            lblHr.setVisibility(View.INVISIBLE);
            lblMin.setVisibility(View.INVISIBLE);

            lblSemiColon.setVisibility(View.VISIBLE);

            btnDone.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);

            btnImageDone.setVisibility(View.VISIBLE);
            btnImageCancel.setVisibility(View.VISIBLE);

        }

        timerDialog.show();

    }

    /**
     * The wheel position index is stored directly as the hour or minute count; nothing takes
     * effect until timerDoneClick copies it.
     */
    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        switch (picker.getId()) {
        case R.id.hourWheel:
            tempHour = position;
            break;
        case R.id.minWheel:
            tempMinute = position;
            break;
        }

    }

    /**
     * English shows the text timer button and text mute label; other languages show the image
     * variants and hide the More button.
     */
    public void setUpLocalizationSetting() {
        if (Locale.getDefault().getLanguage().toString().equals("en")) {
            btnMore.setVisibility(View.VISIBLE);
            btnSetTimer.setVisibility(View.VISIBLE);
            btnImageSetTimer.setVisibility(View.INVISIBLE);

            lblMute.setVisibility(View.VISIBLE);
            imgMute.setVisibility(View.INVISIBLE);

        } else {
            btnMore.setVisibility(View.INVISIBLE);
            btnSetTimer.setVisibility(View.INVISIBLE);
            btnImageSetTimer.setVisibility(View.VISIBLE);

            lblMute.setVisibility(View.INVISIBLE);
            imgMute.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so MyTimer's messages are
     * handled there. Each message takes one second off the remaining time, borrowing downward:
     * 1:00:00 becomes 0:59:59 and 0:01:00 becomes 0:00:59.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (timerSecond == 0) {
                if (timerMinute == 0) {
                    // A tick arriving with everything already at zero forces the fan off through
                    // the seek bar.
                    if (timerHour == 0) {
                        timerHour = 0;
                        timerMinute = 0;
                        timerSecond = 0;

                        isOff = true;

                        selectedVolume = 0;
                        switchOption(selectedOption);

                        didClickVolume = true;
                        seekBarSpeed.setProgress(selectedVolume);

                    } else {
                        timerHour--;
                        timerMinute = 59;
                        timerSecond = 59;
                    }

                } else {
                    timerMinute--;
                    timerSecond = 59;
                }

            } else {
                timerSecond--;
            }

            setTimerLabel();

            // When the decrement reaches 0:00:00, the Timer is cancelled and dropped, timer_run is
            // cleared and the seek bar is set to 0 with didClickVolume raised, which stops the
            // spin and the noise in the listener.
            if (timerHour == 0 && timerMinute == 0 && timerSecond == 0) {
                if (timer != null) {
                    timer.cancel();
                }

                isOff = true;
                timer = null;

                timerHour = 0;
                timerMinute = 0;
                timerSecond = 0;

                setTimerLabel();

                timer_run = false;

                selectedVolume = 0;
                switchOption(selectedOption);

                didClickVolume = true;
                seekBarSpeed.setProgress(selectedVolume);

            }

        }
    };

    public void timerDoneClick() {
        logger.logEvent("Timer Pop Up Done");

        timerHour = tempHour;
        timerMinute = tempMinute;
        timerSecond = 0;

        setTimerLabel();

        if (selectedVolume == 0 || selectedOption == 0) {
            isOff = true;
        } else {
            isOff = false;
        }

        // Any previous countdown is cancelled before the new one is built, so the old Timer stops
        // ticking.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer_run = false;

        // A fresh Timer is always created, even with the fan off, and the seek bar listener starts
        // it when the fan is turned on. With the fan on and a non-zero choice it is scheduled at
        // once with zero delay, so a 5-minute choice shows 00:04:59 straight away; a 0:00 choice
        // leaves it unscheduled.
        timer = new Timer();
        if (isOff == false && (timerHour != 0 || timerMinute != 0)) {
            MyTimer updateTimer = new MyTimer();
            timer.scheduleAtFixedRate(updateTimer, 0, 1000);
            timerStart = System.currentTimeMillis();
            timer_run = true;
        }

        timerDialog.dismiss();
    }

    /**
     * Back sends the task to the background instead of finishing the activity, so the player and
     * countdown are not torn down here.
     */
    @Override
    public void onBackPressed() {
    	moveTaskToBack(true);
	}
    
  /**
   * Consumes the back key itself (returns true) and moves the task back; other keys get the
   * default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result;
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        result = true;
      	moveTaskToBack(true);
        break;
      default:
        result = super.onKeyDown(keyCode, event);
        break;
    }

    return result;
  }

    /**
     * Both kinds of loss stop and drop the player, set stop, cancel the countdown Timer and set
     * the animator duration to 0, leaving timer_run and the remaining time untouched so
     * resumeTimer continues where it paused. Gain resumes the countdown, restores the spin speed
     * and rebuilds playback. Other focus changes, such as a duckable loss, are not handled.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // focus records the last loss (transient or permanent) so that onWindowFocusChanged
            // knows it must restart playback.
            focus = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
            Log.e("@pause", "pause");
            if (mLoopPlayer != null) {
                mLoopPlayer.stopPlay();
                mLoopPlayer = null;
            }

            stop = true;

            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            animator.setDuration(0);
            animator.start();

        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            focus = AudioManager.AUDIOFOCUS_GAIN;

            resumeTimer();

            Log.e("focusGain", "focusGain");
            animator.setDuration(fanSpeed);
            animator.start();
            playNoise();

        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            focus = AudioManager.AUDIOFOCUS_LOSS;
            Log.e("@stop", "stop");
            if (mLoopPlayer != null) {
                mLoopPlayer.stopPlay();
                mLoopPlayer = null;
            }
            stop = true;

            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            animator.setDuration(0);
            animator.start();

        }
    }

    /**
     * On regaining window focus, audio focus is requested again; after a recorded loss, a grant
     * resumes the countdown and, if playback was stopped, the spin and noise. A refused request
     * turns the fan off through the seek bar and repaints the style.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int status = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            Log.e("focus", String.valueOf(focus));
            if (status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                && (focus == AudioManager.AUDIOFOCUS_LOSS
                    || focus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)) {

                resumeTimer();

                Log.e("windowFocus", "windowFocus");
                Log.e("stop", String.valueOf(stop));
                if (stop) {
                    animator.setDuration(fanSpeed);
                    animator.start();
                    playNoise();
                }

            } else if (status == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                selectedVolume = 0;
                didClickVolume = true;
                seekBarSpeed.setProgress(selectedVolume);
                switchOption(selectedOption);
                Log.e("fails", "fails");
            }
        }

    }

    /**
     * Restarts ticking only when no Timer exists, a countdown was running, and one has been
     * scheduled at least once (timerStart non-zero). It resumes from the remaining fields, so time
     * spent without audio focus is not counted down.
     */
    public void resumeTimer() {
        Log.e("timerRun", String.valueOf(timer_run));
        if (timer == null && timer_run) {
            timer = new Timer();
            if (timerStart != 0) {
                MyTimer updateTimer = new MyTimer();
                timer.scheduleAtFixedRate(updateTimer, 0, 1000);
                timer_run = true;
            }
        }

    }

    /**
     * Asks whether the user likes the app: Yes leads to the rating dialog and No to an email
     * chooser. The launch count is reset when it opens, and the dialog cannot be dismissed without
     * choosing.
     */
    public void showFeedbackDialog() {
        logger.logEvent("Love prompt shown");
        AppRater.resetLaunchCount(this);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                MainActivity.this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.feedback_msg));

        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                logger.logEvent("Yes pressed on Love Prompt");
                showRatingDialog();
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logger.logEvent("No Pressed on Love Prompt");
                showEmailIntent();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setCancelable(false);

        alertDialog.show();
    }

    /**
     * Resets the launch count and clears any remind-later state before showing. Rate opens the
     * store listing for this package, No thanks only closes the dialog, and Remind Me Later hands
     * over to AppRater.remindLater.
     */
    public void showRatingDialog() {
        AppRater.resetLaunchCount(this);
        AppRater.removeRemindLater(this);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                MainActivity.this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.rating_title));
        alertDialogBuilder.setMessage(getResources().getString(R.string.rating_msg));
        alertDialogBuilder.setPositiveButton("Rate Sleep Aid Fan",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        logger.logEvent("Rate Sleep Aid Fan clicked");
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                        // The store opens in its own document and task with no history entry; if
                        // no app handles the market scheme, the web store page for the same
                        // package is opened instead.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                              + getPackageName())));
                        }
                    }
                });
        alertDialogBuilder.setNeutralButton("No thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logger.logEvent("No Thanks Clicked");
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton("Remind Me Later",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logger.logEvent("Remind Me Later clicked");
                        AppRater.remindLater(MainActivity.this);
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setCancelable(false);

        alertDialog.show();
    }

    /**
     * Opens a chooser of mail apps with a fixed recipient and the localized subject and body from
     * resources.
     */
    public void showEmailIntent() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "support@fanapp.example ", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
                .getString(R.string.email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_body));
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

}
