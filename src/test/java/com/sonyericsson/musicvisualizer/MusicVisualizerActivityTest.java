package com.sonyericsson.musicvisualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicVisualizerActivityTest {

    @Test
    public void startsFromTheManifestWithMiniPlayerAndMenu() {
        MusicVisualizerActivity activity =
                Robolectric.buildActivity(MusicVisualizerActivity.class).setup().get();

        assertTrue(activity.findViewById(R.id.play_pause_button).isShown());
        assertTrue(activity.findViewById(R.id.mode_change).isShown());
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Theme", menu.findItem(R.id.theme).getTitle());
        assertEquals("Info", menu.findItem(R.id.info).getTitle());
    }
}
