/*
 * Plays a bundled audio recording while showing its text one line per TextView, and colours the
 * line that matches the current playback position. onCreate runs initViews to wire the views and
 * the shared MediaPlayer, then loadChalisa to build the lines, then updateProgress, which re-posts
 * itself every 100 ms to refresh the time label, seek bar and highlight. Language, line layout and
 * font size are stored as string preferences through AppUtils; button taps change a preference and
 * rebuild the lines. The back key opens a popup to exit, go to the home screen or open store
 * pages, and the options menu opens store pages or a feedback email.
 */
package com.lanmevel.hanumanchalisa;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import util.AppUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener {

    private static String logTag = "MYTAG";

    ImageView startButton, languageButton;

    ImageView plusButton, minusButton, oneLineButton;

    TextView currentPositionText;
    TextView durationText;

    /**
     * Built when the activity object is created, so its posted runnables run on the main thread
     * and may touch views; onDestroy clears it.
     */
    Handler handler = new Handler();
    /**
     * Static, so one player outlives any single activity instance; a recreated activity reuses it
     * instead of loading the audio again.
     */
    private static MediaPlayer mediaPlayer;
    SeekBar seekBar;
    /**
     * Both in milliseconds; duration also serves as the seek bar maximum, so seek bar progress is
     * a playback position.
     */
    static int currentPosition, duration;
    /**
     * Default text size in sp units; loadChalisa replaces it with the stored "fontSize" preference
     * when one exists, or stores this default when none does.
     */
    int fontSize = 20;
    int lineCount = 2;
    /**
     * Colour of the line being sung; clearHighlights resets every other line to black before it is
     * applied.
     */
    int highlightColor = Color.RED;

    LinearLayout chalisaLayout;

    ScrollView chalisaScroll;
    /**
     * Rebuilt by every loadChalisa call in the same order as the children of chalisaLayout;
     * updateProgress looks lines up by fixed index in this list.
     */
    ArrayList<TextView> lineViews;
    private AdView adView;
    /**
     * Static, so the last built request is shared by all instances; initViews replaces it on each
     * call.
     */
    static AdRequest adRequest;

    /**
     * Set by loadChalisa: false when the Hindi text is loaded, true for the English one.
     */
    static Boolean isEnglish = true;


    /**
     * Gives the static listeners and callbacks below access to the shared player; it stays null
     * until the first initViews call.
     */
    static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Static so it takes its context as a parameter; that context must be an Activity, because
     * several buttons cast it to finish it. pValue is not read. Listeners are attached after show,
     * which is fine since taps are only delivered later on the main thread.
     */
    public static void showExitDialog(final Context pContext, String pValue) {

        final Dialog dialog = new Dialog(pContext);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_popup);
        final Button btnExit = dialog.findViewById(R.id.btnExit);
        final Button btnMinimize = dialog.findViewById(R.id.btnMinimize);
        final Button btnCancel = dialog.findViewById(R.id.btnCancel);

        final ImageButton ivHanumanAarati = dialog.findViewById(R.id.ivHanumanAarati);
        final ImageButton ivBajrangBaan = dialog.findViewById(R.id.ivBajrangBaan);
        final ImageButton ivHanumanAshtak = dialog.findViewById(R.id.ivHanumanAshtak);
        final TextView tvHanumanAarati = dialog.findViewById(R.id.tvHanumanAarati);
        final TextView tvBajrangBaan = dialog.findViewById(R.id.tvBajrangBaan);
        final TextView tvHanumanAshtak = dialog.findViewById(R.id.tvHanumanAshtak);


        final Window window = dialog.getWindow();

        // A transparent window background leaves only the popup layout itself visible, without the
        // default dialog frame colour.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams wlp = window.getAttributes();
        // Centres the popup on screen; the change takes effect only once the attributes are
        // written back on the next line.
        wlp.gravity = Gravity.CENTER;

        window.setAttributes(wlp);

        dialog.show();

        btnExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // The player is static and would keep sounding after the activity finishes, so it
                // is paused first.
                if (getMediaPlayer().isPlaying()) {
                    getMediaPlayer().pause();
                }
                ((Activity) pContext).finish();
            }
        });
        btnMinimize.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();

                //If you want to really minimize your application call below code

                Intent i = new Intent(Intent.ACTION_MAIN);
                // The home intent sends the app to the background without finishing the activity
                // or pausing the player, so audio keeps playing.
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pContext.startActivity(i);


            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
        ivHanumanAarati.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The activity finishes first; the store page is then opened from its context. If
                // no app handles market links, there is no page to open and nothing else happens.
                dialog.dismiss();

                ((Activity) pContext).finish();

                try {
                    pContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.lanmevel.hanumanaarati")));
                } catch (ActivityNotFoundException e) {
                }

            }
        });
        // Same sequence as the previous image button, opening a different store page.
        ivBajrangBaan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();

                ((Activity) pContext).finish();
                try {
                    pContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.lanmevel.bajrangbaan")));
                } catch (ActivityNotFoundException e) {
                }

            }
        });
        ivHanumanAshtak.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();
                ((Activity) pContext).finish();

                try {
                    pContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.lanmevel.hanumanashtak")));
                } catch (ActivityNotFoundException e) {
                }

            }
        });
        // The three text labels repeat the three image buttons' actions, so each promoted app has
        // two tap targets.
        tvHanumanAarati.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();

                ((Activity) pContext).finish();

                try {
                    pContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.lanmevel.hanumanaarati")));
                } catch (ActivityNotFoundException e) {
                }

            }
        });
        tvBajrangBaan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();
                ((Activity) pContext).finish();
                try {
                    pContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.lanmevel.bajrangbaan")));
                } catch (ActivityNotFoundException e) {
                }

            }
        });
        tvHanumanAshtak.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();
                ((Activity) pContext).finish();
                try {
                    pContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.lanmevel.hanumanashtak")));
                } catch (ActivityNotFoundException e) {
                }

            }
        });


    }

    /**
     * Short toast helper; only used to announce ad loading.
     */
    private void showMessage(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resets every built line to black so at most one line carries highlightColor after
     * updateProgress applies it.
     */
    void clearHighlights() {
        for (int i = 0; i < lineViews.size(); i++) {
            TextView tempTV = lineViews.get(i);
            tempTV.setTextColor(Color.BLACK);
        }

    }

    /**
     * Rebuilds all line views from scratch: the old views and list are discarded, the text for the
     * stored language is split on newlines, and one centred TextView per line is added. Because
     * updateProgress indexes lineViews directly, the loaded text must split into at least 74
     * lines, and the same indices are used whichever language is loaded.
     */
    void loadChalisa() {
        String line = "";
        lineViews = new ArrayList<>();
        chalisaLayout.removeAllViews();

        // Preference "1" selects the Hindi text; any other value, including empty, selects
        // English. initViews stores "1" when the preference is empty.
        if (AppUtils.getPref(getBaseContext(), "ish").matches("1")) {
            line = getResources().getString(R.string.chalisa_hindi);
            isEnglish = false;

        } else {
            line = getResources().getString(R.string.chalisa_english);
            isEnglish = true;
        }

        // Each source line becomes one view, so blank lines in the resource also become views and
        // count toward the indices used by updateProgress.
        String[] lines = line.split("\n");
        String prefLine = AppUtils.getPref(getApplicationContext(), "prefLine");
        String fSize = AppUtils.getPref(getApplicationContext(), "fontSize");
        // An empty preference means no size was ever saved; the current default is then stored so
        // later reads find a number. For example a saved "23" sets fontSize to 23.
        if (fSize.matches("")) {
            AppUtils.setPref(getApplicationContext(), "fontSize", String.valueOf(fontSize));
        } else {
            fontSize=Integer.valueOf(fSize);
        }


        for (int i = 0; i < lines.length; i++) {

            TextView tv = new TextView(getBaseContext());
            // Two-line mode breaks each verse after its separator: "a | b" becomes "a |\nb", and
            // the same for the danda separator " । ". The view count is unchanged, only line
            // wrapping inside each view.
            if (prefLine.matches("2")) {
                line = lines[i].replace(" | ", " |\n");
                line = line.replace(" । ", " ।\n");
            } else {
                line = lines[i];
            }
            tv.setText(line);
            // Each view is sized to its parent; the containing layout decides how the views stack.
            tv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(fontSize);
            chalisaLayout.addView(tv);
            // The font is loaded from assets once per line; the same file is applied whichever
            // language is shown.
            String fontpath = "DroidHindi.ttf";
            Typeface tf = Typeface.createFromAsset(getAssets(), fontpath);
            tv.setTypeface(tf);
            // Added after the view joins the layout, keeping list index equal to child position.
            lineViews.add(tv);

        }


    }

    /**
     * Finds the views, attaches this activity as click listener, sets up the shared player, seek
     * bar, stored defaults and the banner ad. It must run before loadChalisa and updateProgress,
     * which use the views and the player it sets.
     */
    public void initViews() {

        chalisaLayout = findViewById(R.id.lnChalisa);

        chalisaScroll = findViewById(R.id.svChalisa);

        currentPositionText = findViewById(R.id.txtCurrentPosition);
        durationText = findViewById(R.id.txtDuration);

        seekBar = findViewById(R.id.seekBar1);

        startButton = findViewById(R.id.btnStart);
        languageButton = findViewById(R.id.btnLanguage);
        plusButton = findViewById(R.id.btnPlus);
        minusButton = findViewById(R.id.btnMinus);
        oneLineButton = findViewById(R.id.btnOne);


        startButton.setOnClickListener(this);
        languageButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        oneLineButton.setOnClickListener(this);

        // A player left from an earlier instance is kept; if it is still playing, the start button
        // shows the pause icon to match.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.hanumanchalisa);
        } else if (mediaPlayer.isPlaying()) {
            startButton.setBackgroundResource(R.drawable.ic_pause_circle_outline_black_24dp);
        }

        // Formats the total length as mm:ss. For 185000 ms: minutes = 3, seconds = 185 - 180 = 5,
        // giving "03:05".
        duration = mediaPlayer.getDuration();
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration));
        String minuteStr = (minutes < 10) ? "0" + minutes : String.valueOf(minutes);
        String secondStr = (seconds < 10) ? "0" + seconds : String.valueOf(seconds);
        durationText.setText(String.format("%s:%s", minuteStr, secondStr));

        mediaPlayer.setOnPreparedListener(this);
        // Registered again on every initViews call, so it refers to the current instance's start
        // button even when the player is reused.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                startButton.setBackgroundResource(R.drawable.ic_play_circle_outline_black_24dp);

            }
        });
        // With the maximum set to the length in milliseconds, progress values are positions that
        // can be passed to seekTo unchanged.
        seekBar.setMax(duration);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; updateProgress also sets progress every 100 ms, and those
                // calls arrive with fromUser false, so they do not move playback.
                if (fromUser)
                    getMediaPlayer().seekTo(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // First run defaults the language preference to "1", which loadChalisa reads as Hindi.
        if (AppUtils.getPref(getBaseContext(), "ish").matches("")) {
            AppUtils.setPref(getBaseContext(), "ish", "1");
        }

        // First run defaults to two-line mode; the next check then picks the matching layout icon.
        if (AppUtils.getPref(getApplicationContext(), "prefLine").matches("")) {
            AppUtils.setPref(getApplicationContext(), "prefLine", "2");
        }
        if (AppUtils.getPref(getApplicationContext(), "prefLine").matches("2")) {
            oneLineButton.setBackgroundResource(R.drawable.ic_format_align_justify_black_24dp);
        } else {
            oneLineButton.setBackgroundResource(R.drawable.ic_format_align_center_black_24dp);
        }

        showMessage("Loading Ads");

        // Starts the ads library; the completion callback is left empty and the ad request below
        // does not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adView = findViewById(R.id.adView);
        // The banner stays hidden until the listener reports a loaded ad, so no empty space is
        // shown when loading fails.
        adView.setVisibility(View.GONE);

        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Reads the player position, updates the mm:ss label and seek bar, then picks the highlighted
     * line from fixed time ranges and schedules itself again.
     */
    public void updateProgress() {

        currentPosition = mediaPlayer.getCurrentPosition();
        long minutes = TimeUnit.MILLISECONDS.toMinutes(currentPosition);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(currentPosition) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition));
        String minuteStr = (minutes < 10) ? "0" + minutes : String.valueOf(minutes);
        String secondStr = (seconds < 10) ? "0" + seconds : String.valueOf(seconds);
        currentPositionText.setText(String.format("%s:%s", minuteStr, secondStr));
        // Calls onProgressChanged with fromUser false, so no seek follows.
        seekBar.setProgress(currentPosition);

        // The position is moved 1500 ms earlier before the ranges below are compared, and this
        // shifted value is also what the static field keeps.
        currentPosition -= 1500;
        if (currentPosition > 2087 && currentPosition < 13687) {
            clearHighlights();
            TextView txt = lineViews.get(2);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 13687 && currentPosition < 24365) {
            clearHighlights();
            TextView txt = lineViews.get(3);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 24365 && currentPosition < 35723) {
            clearHighlights();
            TextView txt = lineViews.get(5);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 35723 && currentPosition < 56205) {
            clearHighlights();
            TextView txt = lineViews.get(6);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 56205 && currentPosition < 66920) {
            clearHighlights();
            TextView txt = lineViews.get(10);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 66920 && currentPosition < 82549) {
            clearHighlights();
            TextView txt = lineViews.get(11);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 82549 && currentPosition < 93453) {
            clearHighlights();
            TextView txt = lineViews.get(13);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 93453 && currentPosition < 104311) {
            clearHighlights();
            TextView txt = lineViews.get(14);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 104311 && currentPosition < 114566) {
            clearHighlights();
            TextView txt = lineViews.get(16);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 114566 && currentPosition < 130449) {
            clearHighlights();
            TextView txt = lineViews.get(17);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 130449 && currentPosition < 140981) {
            clearHighlights();
            TextView txt = lineViews.get(19);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 140981 && currentPosition < 151659) {
            clearHighlights();
            TextView txt = lineViews.get(20);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 151659 && currentPosition < 162094) {
            clearHighlights();
            TextView txt = lineViews.get(22);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 162094 && currentPosition < 177626) {
            clearHighlights();
            TextView txt = lineViews.get(23);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 177626 && currentPosition < 188352) {
            clearHighlights();
            TextView txt = lineViews.get(25);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 188352 && currentPosition < 198836) {
            clearHighlights();
            TextView txt = lineViews.get(26);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 198836 && currentPosition < 209223) {
            clearHighlights();
            TextView txt = lineViews.get(28);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 209223 && currentPosition < 225013) {
            clearHighlights();
            TextView txt = lineViews.get(29);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 225013 && currentPosition < 235788) {
            clearHighlights();
            TextView txt = lineViews.get(31);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 235788 && currentPosition < 246175) {
            clearHighlights();
            TextView txt = lineViews.get(32);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 246175 && currentPosition < 256853) {
            clearHighlights();
            TextView txt = lineViews.get(34);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 256853 && currentPosition < 272675) {
            clearHighlights();
            TextView txt = lineViews.get(35);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 272675 && currentPosition < 283353) {
            clearHighlights();
            TextView txt = lineViews.get(37);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 283353 && currentPosition < 294031) {
            clearHighlights();
            TextView txt = lineViews.get(38);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 294031 && currentPosition < 304418) {
            clearHighlights();
            TextView txt = lineViews.get(40);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 304418 && currentPosition < 320241) {
            clearHighlights();
            TextView txt = lineViews.get(41);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 320241 && currentPosition < 331016) {
            clearHighlights();
            TextView txt = lineViews.get(43);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 331016 && currentPosition < 341500) {
            clearHighlights();
            TextView txt = lineViews.get(44);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 341500 && currentPosition < 351886) {
            clearHighlights();
            TextView txt = lineViews.get(46);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 351886 && currentPosition < 367612) {
            clearHighlights();
            TextView txt = lineViews.get(47);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 367612 && currentPosition < 378290) {
            clearHighlights();
            TextView txt = lineViews.get(49);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 378290 && currentPosition < 388968) {
            clearHighlights();
            TextView txt = lineViews.get(50);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 388968 && currentPosition < 399354) {
            clearHighlights();
            TextView txt = lineViews.get(52);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 399354 && currentPosition < 414886) {
            clearHighlights();
            TextView txt = lineViews.get(53);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 414886 && currentPosition < 425467) {
            clearHighlights();
            TextView txt = lineViews.get(55);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 425467 && currentPosition < 435951) {
            clearHighlights();
            TextView txt = lineViews.get(56);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 435951 && currentPosition < 446434) {
            clearHighlights();
            TextView txt = lineViews.get(58);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 446434 && currentPosition < 462173) {
            clearHighlights();
            TextView txt = lineViews.get(59);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 462173 && currentPosition < 472754) {
            clearHighlights();
            TextView txt = lineViews.get(61);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 472754 && currentPosition < 483189) {
            clearHighlights();
            TextView txt = lineViews.get(62);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 483189 && currentPosition < 493527) {
            clearHighlights();
            TextView txt = lineViews.get(64);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 493527 && currentPosition < 509204) {
            clearHighlights();
            TextView txt = lineViews.get(65);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 509204 && currentPosition < 519542) {
            clearHighlights();
            TextView txt = lineViews.get(67);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 519542 && currentPosition < 538083) {
            clearHighlights();
            TextView txt = lineViews.get(68);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 538083 && currentPosition < 554343) {
            clearHighlights();
            TextView txt = lineViews.get(72);
            txt.setTextColor(highlightColor);
        } else if (currentPosition > 554343) {
            clearHighlights();
            TextView txt = lineViews.get(73);
            txt.setTextColor(highlightColor);
        }

        // Poll the playback position again after 100 milliseconds
        handler.postDelayed(new Runnable() {
            // Each call posts the next one, so polling continues every 100 ms until onDestroy
            // removes the runnable. Every onCreate starts another such chain.
            @Override
            public void run() {
                updateProgress();
            }
        }, 100);
    }

    /**
     * Back does not close the activity directly; the exit popup decides what happens.
     */
    @Override
    public void onBackPressed() {
        showExitDialog(MainActivity.this, "");
    }

    /**
     * Shared handler for all five buttons wired in initViews; every branch except the start button
     * rebuilds the lines with loadChalisa.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btnStart:
                // Toggles playback and swaps the icon to show the action the next tap will take.
                if (mediaPlayer.isPlaying()) {
                    if (mediaPlayer == null)
                        return;
                    mediaPlayer.pause();
                    startButton.setBackgroundResource(R.drawable.ic_play_circle_outline_black_24dp);
                } else {
                    if (mediaPlayer == null)
                        return;
                    mediaPlayer.start();
                    startButton.setBackgroundResource(R.drawable.ic_pause_circle_outline_black_24dp);
                }
                break;
            case R.id.btnLanguage:
                // Switches between "1" (Hindi) and "0" (English); an empty value also becomes "0".
                if (AppUtils.getPref(getBaseContext(), "ish").matches("0")) {
                    AppUtils.setPref(getBaseContext(), "ish", "1");
                } else {
                    AppUtils.setPref(getBaseContext(), "ish", "0");
                }
                loadChalisa();
                break;
            case R.id.btnPlus:
                // Each tap changes the size by 3 sp, stores it, then rebuilds every line so the
                // new size applies.
                fontSize += 3;
                AppUtils.setPref(getApplicationContext(), "fontSize", String.valueOf(fontSize));

                loadChalisa();
                break;
            case R.id.btnMinus:
                fontSize -= 3;
                AppUtils.setPref(getApplicationContext(), "fontSize", String.valueOf(fontSize));

                loadChalisa();
                break;
            case R.id.btnOne:
                // Flips between two-line ("2") and one-line ("1") mode and updates the icon to
                // match before rebuilding.
                if (AppUtils.getPref(getApplicationContext(), "prefLine").matches("2")) {
                    AppUtils.setPref(getApplicationContext(), "prefLine", "1");
                    oneLineButton.setBackgroundResource(R.drawable.ic_format_align_center_black_24dp);
                } else {
                    AppUtils.setPref(getApplicationContext(), "prefLine", "2");
                    oneLineButton.setBackgroundResource(R.drawable.ic_format_align_justify_black_24dp);
                }
                loadChalisa();
                break;

        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    /**
     * Order matters: initViews creates the views and player that loadChalisa and updateProgress
     * need, and updateProgress starts the 100 ms polling chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView bgimg = findViewById(R.id.imgBack);
        // Background image alpha on a 0 to 255 scale, so 120 is a little under half opaque.
        bgimg.setAlpha(120);
        initViews();
        loadChalisa();
        updateProgress();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Removes every pending runnable, which ends the polling chain so it no longer touches
        // this instance's views.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        int id = item.getItemId();
        // Menu items with id 1 skip all actions and go straight to the default handling.
        if (id != 1) {
            if (id == R.id.action_moreapp) {
                i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:\"Example%20Publisher\""));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                }
            } else if (id == R.id.action_rate || id == R.id.action_update) {
                // Rate and update both open this app's own store page; if no store app can handle
                // it, nothing happens.
                i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.lanmevel.hanumanchalisa"));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                }
            } else if (id == R.id.action_feedback) {
                String email = "feedback@mail.example";
                String[] email_array = {email};
                String subject = "Feedback: Hanuman Chalisa";
                // The body and the second argument are passed as null, so only recipients and
                // subject are filled in.
                String body = null;
                AppUtils.sendEmail(MainActivity.this, email_array, null, subject, body);
            }

        }
        // Every branch falls through to the default handling, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Rebuilds the lines on every resume, so after onCreate they are built twice, and changed
        // preferences take effect on return.
        loadChalisa();
        super.onResume();
    }

}
