/*
 * Opens the app under Robolectric as a device's launcher would, and is the entry point the other
 * tests use. launch clears MainActivity's static player and then calls open. open registers the
 * recitation's length with ShadowMediaPlayer and builds the activity. Calling open on its own
 * builds another activity in the same process that keeps the player, which is how tests imitate a
 * restart or rotation.
 */
package com.lanmevel.hanumanchalisa;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The start: does the host's part of opening the app, as a device's launcher would, under
 * Robolectric. Run it with {@code mvn -B test -Dtest=AppStart}; it saves a picture of the window
 * to target/start.png. The tests open the app through {@link #launch()} too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** The recitation's length, as a device reads it from res/raw/hanumanchalisa.ogg. */
    static final int RECITATION_MS = 560000;

    /**
     * Starts a new process's MainActivity: no player left from an earlier start, the
     * recitation's length known to the shadow player.
     */
    static ActivityController<Activity> launch() throws Exception {
        // The player lives in a static field, which can keep its value from one test to the next,
        // so it is cleared to give each launch the null a new process would see.
        Field player = MainActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        player.set(null, null);
        return open();
    }

    /** Builds MainActivity from the launcher entry of the manifest, in the running process. */
    static ActivityController<Activity> open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Registered before the activity is built, so the shadow player reports 560000 ms with no
        // preparation delay for this resource URI. The URI must match the one the player is given.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.hanumanchalisa),
                new ShadowMediaPlayer.MediaInfo(RECITATION_MS, 0));
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> activity = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // This only builds the controller, and callers run the lifecycle with setup() or create().
        return Robolectric.buildActivity(activity, intent);
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch().setup().get();
        // Runs three seconds of posted main-thread work, such as the banner's reported load,
        // before the window is drawn.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the window to " + file.getAbsolutePath());
    }
}
