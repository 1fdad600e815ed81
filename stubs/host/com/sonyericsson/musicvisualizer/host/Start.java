/*
 * The start: Android's part is played by Robolectric. Starts MusicVisualizerActivity from the
 * manifest with the stand-ins of stubs/, lets it run a few seconds, prints what the screen shows
 * and what the renderer stand-in was told, and writes a PNG of the window to target/start.png.
 * Run it with: mvn -q test-compile exec:exec@start
 * or, with the Walkman media database installed: mvn -q test-compile exec:exec@start -Dstart.args=walkman
 * Each "next" in the arguments presses the next button, and the start runs a few seconds more.
 */
package com.sonyericsson.musicvisualizer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.mediaproxy.content.factory.ContentResolverWrapperFactory;
import com.sonyericsson.musicvisualizer.MusicVisualizerActivity;
import com.sonyericsson.musicvisualizer.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

/**
 * Starts the app and shows what it does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static final long RUN_MS = 4000;

    private static final int[] CONTROLS = {
        R.id.album_art, R.id.prev_button, R.id.play_pause_button, R.id.next_button,
        R.id.mode_change, R.id.mode_change_hide,
    };

    /**
     * Runs the start.
     *
     * @param args "walkman" to start with the Walkman media database installed; "next" for
     *         each press of the next button
     */
    public static void main(String[] args) {
        System.setProperty("start.walkman", String.valueOf(Arrays.asList(args).contains("walkman")));
        System.setProperty("start.next", String.valueOf(Collections.frequency(Arrays.asList(args), "next")));
        run(Start.class);
    }

    /**
     * Runs a program's test method under Robolectric, then exits.
     *
     * @param program the program's class
     */
    public static void run(Class<?> program) {
        Result result = JUnitCore.runClasses(program);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Starts the activity and reports what it shows.
     *
     * @throws IOException when the PNG cannot be written
     */
    @Test
    public void start() throws IOException {
        Phone.withLibrary(Boolean.getBoolean("start.walkman"));
        Activity activity = Robolectric.buildActivity(MusicVisualizerActivity.class).setup().get();
        Host.run(RUN_MS);
        for (int next = Integer.getInteger("start.next", 0); next > 0; next--) {
            activity.findViewById(R.id.next_button).performClick();
            Host.run(RUN_MS);
        }

        System.out.println("== media database read through "
                + ContentResolverWrapperFactory.getContentResolverWrapper(activity).getClass().getSimpleName());
        System.out.println("== screen");
        System.out.println("action bar: " + activity.getActionBar().getTitle()
                + (activity.getActionBar().isShowing() ? " (shown)" : " (hidden)"));
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            System.out.println("menu item: " + menu.getItem(i).getTitle());
        }
        System.out.println("track: " + text(activity, R.id.track_name));
        System.out.println("artist: " + text(activity, R.id.artist_name));
        System.out.println("album: " + text(activity, R.id.album_name));
        StringBuilder visible = new StringBuilder("visible controls:");
        for (int id : CONTROLS) {
            View control = activity.findViewById(id);
            if (control != null && control.isShown()) {
                visible.append(' ').append(activity.getResources().getResourceEntryName(id));
            }
        }
        System.out.println(visible);
        System.out.println("== renderer was told");
        System.out.print(RendererLog.take());

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("user.dir"), "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window written to " + png);
        activity.finish();
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
