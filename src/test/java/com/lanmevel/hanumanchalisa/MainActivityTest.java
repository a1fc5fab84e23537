/*
 * Checks MainActivity from the user's side under Robolectric: playback, the timed highlighting of
 * the text, the text settings, the exit dialog and the menu. Each test starts from openApp, which
 * goes through AppStart.launch and so gets a new player. Tests that then call AppStart.open build
 * a second activity in the same process, keeping the player and the stored preferences, to see
 * what survives a restart. The main looper is paused, so idle runs posted work, idleFor also moves
 * the clock, and poll moves the shared player before giving the activity time to catch up.
 */
package com.lanmevel.hanumanchalisa;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reassigned by tests that reopen the app, so the helpers below always look at the newest
     * activity.
     */
    private Activity activity;

    @Before
    public void openApp() throws Exception {
        activity = AppStart.launch().setup().get();
    }

    /**
     * The children of lnChalisa are the 74 lines of text, with the title at index 0.
     */
    private TextView line(int index) {
        return (TextView) ((LinearLayout) activity.findViewById(R.id.lnChalisa)).getChildAt(index);
    }

    private int background(int id) {
        // Gives the resource id the background drawable was created from, so the play and pause
        // icons are compared by id.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The player is never started in these tests, so it stays at positionMs. The 100 ms of
     * main-thread time lets the activity's polling read that position.
     */
    private void poll(int positionMs) {
        MainActivity.getMediaPlayer().seekTo(positionMs);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Activity handles back on the key-up that follows a key-down, so both events are sent.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Returns the intent the button started, or null when it started none. getNextStartedActivity
     * also removes that intent from the queue.
     */
    private Intent clickInExitDialog(int id) {
        pressBack();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent clickMenu(int id) {
        // Runs posted work first, so the toolbar's menu is filled before an item is looked up.
        shadowOf(getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherOpensTheHindiTextWithItsDurationAndAShownBanner() throws Exception {
        // create() without start or resume leaves the banner hidden. The stub AdView reports its
        // load through a posted task, so the banner turns visible only after idle.
        activity = AppStart.launch().create().get();
        View banner = activity.findViewById(R.id.adView);
        assertEquals(View.GONE, banner.getVisibility());
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(activity.getString(R.string.app_name),
                ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        assertEquals(120, ((ImageView) activity.findViewById(R.id.imgBack)).getImageAlpha());
        assertEquals(74, ((LinearLayout) activity.findViewById(R.id.lnChalisa)).getChildCount());
        assertEquals("श्री हनुमान चालीसा", line(0).getText().toString());
        // 560000 ms is 9 min 20 s, shown as 09:20, and the seek bar's maximum is that same length
        // in ms.
        assertEquals("09:20", ((TextView) activity.findViewById(R.id.txtDuration)).getText().toString());
        assertEquals(AppStart.RECITATION_MS, ((SeekBar) activity.findViewById(R.id.seekBar1)).getMax());
        assertEquals("Loading Ads", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startButtonPlaysAndPausesAndARecreatedActivityShowsThePlayingPlayer() throws Exception {
        // Taken before the reopen: AppStart.open does not clear the static player, so the new
        // activity finds it playing and shows the pause icon.
        MediaPlayer player = MainActivity.getMediaPlayer();
        click(R.id.btnStart);
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_pause_circle_outline_black_24dp, background(R.id.btnStart));
        click(R.id.btnStart);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_circle_outline_black_24dp, background(R.id.btnStart));

        click(R.id.btnStart);
        activity = AppStart.open().setup().get();
        assertEquals(R.drawable.ic_pause_circle_outline_black_24dp, background(R.id.btnStart));
        // 559000 ms plus two seconds of clock runs past 560000, so playback completes and the
        // button returns to the play icon.
        player.seekTo(AppStart.RECITATION_MS - 1000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_circle_outline_black_24dp, background(R.id.btnStart));
    }

    @Test
    public void pollingShowsThePositionAndHighlightsTheLineOfItsWindowAndStopsAtDestroy() throws Exception {
        SeekBar seekBar = activity.findViewById(R.id.seekBar1);
        TextView position = activity.findViewById(R.id.txtCurrentPosition);
        poll(3600);
        assertEquals("00:03", position.getText().toString());
        assertEquals(3600, seekBar.getProgress());
        assertHighlighted(2);
        poll(300000);
        assertEquals("05:00", position.getText().toString());
        assertEquals(300000, seekBar.getProgress());
        assertHighlighted(40);

        // The seek bar of this second activity is kept before recreate destroys it. After the next
        // poll it still holds 300000 while the new one shows 400000, so polling stopped with the
        // destroyed activity.
        ActivityController<Activity> rotated = AppStart.open().setup();
        SeekBar destroyedSeekBar = rotated.get().findViewById(R.id.seekBar1);
        rotated.recreate();
        poll(400000);
        assertEquals(300000, destroyedSeekBar.getProgress());
        assertEquals(400000, ((SeekBar) rotated.get().findViewById(R.id.seekBar1)).getProgress());
    }

    /**
     * Only the line at index may be red and every other line must be black, so -1 asserts that
     * none is red.
     */
    private void assertHighlighted(int index) {
        for (int i = 0; i < 74; i++) {
            assertEquals("line " + i, i == index ? Color.RED : Color.BLACK, line(i).getCurrentTextColor());
        }
    }

    @Test
    public void highlightWindowsLeaveTheStartDarkAndKeepTheLineOnABoundary() {
        poll(3587);
        assertHighlighted(-1);
        poll(15000);
        assertHighlighted(2);
        poll(13687 + 1500);
        assertHighlighted(2);
        poll(13688 + 1500);
        assertHighlighted(3);
    }

    @Test
    public void userDragSeeksThePlayerAndTheAppsOwnProgressDoesNot() {
        SeekBar seekBar = activity.findViewById(R.id.seekBar1);
        // setProgress from code reaches the listener with fromUser false, and the player stays at
        // 0.
        seekBar.setProgress(90000);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, MainActivity.getMediaPlayer().getCurrentPosition());
        // Calling the listener with fromUser true imitates a drag, which seeks the player.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 120000, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(120000, MainActivity.getMediaPlayer().getCurrentPosition());
    }

    @Test
    public void languageButtonTogglesTheTextAndTheChoiceIsKept() throws Exception {
        // The third click leaves the text in English, and the reopened activity shows English
        // again because the choice was stored.
        click(R.id.btnLanguage);
        assertEquals("Shri Hanuman Chalisa", line(0).getText().toString());
        click(R.id.btnLanguage);
        assertEquals("श्री हनुमान चालीसा", line(0).getText().toString());
        click(R.id.btnLanguage);
        activity = AppStart.open().setup().get();
        assertEquals("Shri Hanuman Chalisa", line(0).getText().toString());
    }

    @Test
    public void plusAndMinusChangeEveryLineByThreeSpAndTheSizeIsKept() throws Exception {
        // Starting from the stored 20 sp, one plus gives 23 and two minus give 17.
        click(R.id.btnPlus);
        assertTextSize(23);
        click(R.id.btnMinus);
        click(R.id.btnMinus);
        assertTextSize(17);
        activity = AppStart.open().setup().get();
        assertTextSize(17);
    }

    private void assertTextSize(int sp) {
        // getTextSize is in pixels, so the expected size is converted from sp with the display
        // metrics.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, activity.getResources().getDisplayMetrics());
        for (int i = 0; i < 74; i++) {
            assertEquals(px, line(i).getTextSize(), 0.01f);
        }
    }

    @Test
    public void lineButtonSwitchesBetweenTwoLinesAndOneAndTheLayoutIsKept() throws Exception {
        // In the two-line form a verse is split at "\n". btnOne joins the halves with a space and
        // swaps its icon. The one-line form survives a language switch and a reopen, and a further
        // click splits the English verse again.
        assertEquals("जय हनुमान ज्ञान गुन सागर ।\nजय कपीस तिहुँ लोक उजागर ॥", line(10).getText().toString());
        assertEquals(R.drawable.ic_format_align_justify_black_24dp, background(R.id.btnOne));
        click(R.id.btnOne);
        assertEquals("जय हनुमान ज्ञान गुन सागर । जय कपीस तिहुँ लोक उजागर ॥", line(10).getText().toString());
        assertEquals(R.drawable.ic_format_align_center_black_24dp, background(R.id.btnOne));
        click(R.id.btnLanguage);
        assertEquals("Jai Hanuman gyan gun sagar | Jai Kapees tihu lok ujagar ||", line(10).getText().toString());
        activity = AppStart.open().setup().get();
        assertEquals("Jai Hanuman gyan gun sagar | Jai Kapees tihu lok ujagar ||", line(10).getText().toString());
        assertEquals(R.drawable.ic_format_align_center_black_24dp, background(R.id.btnOne));
        click(R.id.btnOne);
        assertEquals("Jai Hanuman gyan gun sagar |\nJai Kapees tihu lok ujagar ||", line(10).getText().toString());
    }

    @Test
    public void backOpensTheExitDialogWhoseButtonsCancelMinimizeAndExit() {
        // Cancel starts nothing and keeps the activity. Minimize opens the home screen with
        // NEW_TASK as its only flag. Exit, after playback was started, stops the player and
        // finishes the activity.
        assertNull(clickInExitDialog(R.id.btnCancel));
        assertFalse(activity.isFinishing());

        Intent home = clickInExitDialog(R.id.btnMinimize);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        assertFalse(activity.isFinishing());

        click(R.id.btnStart);
        clickInExitDialog(R.id.btnExit);
        assertFalse(MainActivity.getMediaPlayer().isPlaying());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogTilesFinishAndOpenTheStorePageOfTheirApp() throws Exception {
        // The image and label of each tile are paired with the app whose store page they open. A
        // fresh activity is opened each round because the tile finishes the previous one.
        int[] tiles = {R.id.ivHanumanAarati, R.id.tvHanumanAarati, R.id.ivBajrangBaan,
                R.id.tvBajrangBaan, R.id.ivHanumanAshtak, R.id.tvHanumanAshtak};
        String[] apps = {"hanumanaarati", "hanumanaarati", "bajrangbaan", "bajrangbaan",
                "hanumanashtak", "hanumanashtak"};
        for (int i = 0; i < tiles.length; i++) {
            activity = AppStart.open().setup().get();
            Intent store = clickInExitDialog(tiles[i]);
            assertTrue(activity.isFinishing());
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.lanmevel." + apps[i], store.getDataString());
        }
    }

    @Test
    public void menuOpensThePublishersAppsAndThisAppsStorePage() {
        assertEquals("market://search?q=pub:\"Example%20Publisher\"", clickMenu(R.id.action_moreapp).getDataString());
        // Rate and Update both lead to this app's own store page.
        assertEquals("market://details?id=com.lanmevel.hanumanchalisa", clickMenu(R.id.action_rate).getDataString());
        assertEquals("market://details?id=com.lanmevel.hanumanchalisa", clickMenu(R.id.action_update).getDataString());
    }

    @Test
    public void feedbackOpensAMailComposerWithTheSubjectAndNoBody() {
        Intent mail = clickMenu(R.id.action_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback: Hanuman Chalisa", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The composer gets no EXTRA_TEXT, since sendEmail adds a body only when one is given.
        assertFalse(mail.hasExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void firstStartWritesTheDefaultsWhereNothingWasStored() throws Exception {
        // These are the values a first start writes where nothing was stored. A fontSize of 20 is
        // the base the plus and minus test counts from.
        assertEquals("1", AppUtils.getPref(activity, "ish"));
        assertEquals("2", AppUtils.getPref(activity, "prefLine"));
        assertEquals("20", AppUtils.getPref(activity, "fontSize"));
        assertEquals("", AppUtils.getPref(activity, "never set"));
    }
}
