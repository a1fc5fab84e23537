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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Activity activity;

    @Before
    public void openApp() throws Exception {
        activity = AppStart.launch().setup().get();
    }

    private TextView line(int index) {
        return (TextView) ((LinearLayout) activity.findViewById(R.id.lnChalisa)).getChildAt(index);
    }

    private int background(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void poll(int positionMs) {
        MainActivity.getMediaPlayer().seekTo(positionMs);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private Intent clickInExitDialog(int id) {
        pressBack();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent clickMenu(int id) {
        shadowOf(getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherOpensTheHindiTextWithItsDurationAndAShownBanner() throws Exception {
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
        assertEquals("09:20", ((TextView) activity.findViewById(R.id.txtDuration)).getText().toString());
        assertEquals(AppStart.RECITATION_MS, ((SeekBar) activity.findViewById(R.id.seekBar1)).getMax());
        assertEquals("Loading Ads", ShadowToast.getTextOfLatestToast());
    }
}
