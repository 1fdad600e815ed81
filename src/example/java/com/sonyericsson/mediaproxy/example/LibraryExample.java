/*
 * Robolectric test that lists the media store's audio tracks through the library's content wrapper
 * and then plays the first one through a player of the default output; main only hands the class
 * to Start.run. The track query is sorted by title and gives the file path that the player's
 * source is built from. The shadow media player must be given that file's details before the
 * player is prepared. The player is driven in the order its state rules need: source, prepare,
 * start, then release.
 */
package com.sonyericsson.mediaproxy.example;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.sonyericsson.mediaproxy.content.ContentResolverWrapper;
import com.sonyericsson.mediaproxy.content.factory.ContentResolverWrapperFactory;
import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.manager.PlayerCreatorManager;
import com.sonyericsson.musicvisualizer.host.Host;
import com.sonyericsson.musicvisualizer.host.Phone;
import com.sonyericsson.musicvisualizer.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The media library's example: tracks are read through ContentResolverWrapperFactory, and a
 * player made through PlayerCreatorManager plays a file. Robolectric plays the phone.
 * Run it with: mvn -q test-compile exec:exec@example
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    /**
     * Runs the example.
     *
     * @param args none
     */
    public static void main(String[] args) {
        Start.run(LibraryExample.class);
    }

    /**
     * Reads the tracks and plays the first one for two seconds.
     *
     * @throws Exception when the file cannot be played
     */
    @Test
    public void example() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Phone.withLibrary(false);

        ContentResolverWrapper resolver = ContentResolverWrapperFactory.getContentResolverWrapper(context);
        String first = null;
        // try-with-resources closes the cursor even if reading a row throws. Columns are read by
        // index, so the projection order (title, artist, duration, _data) must match the indexes 0
        // to 3 used below.
        try (Cursor tracks = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"title", "artist", "duration", "_data"}, null, null, "title")) {
            while (tracks.moveToNext()) {
                // Duration is in ms and integer division drops the remainder, so 215999 prints as
                // 215 s.
                System.out.println("track: " + tracks.getString(0) + " by " + tracks.getString(1)
                        + ", " + tracks.getLong(2) / 1000 + " s");
                // Keeps only the path of the first row, which under the title sort order is the
                // alphabetically first title.
                first = first != null ? first : tracks.getString(3);
            }
        }

        Uri file = Uri.parse("file://" + first);
        // Robolectric's MediaPlayer plays no sound; it is told the file's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, file),
                new ShadowMediaPlayer.MediaInfo(215000, 0));
        // PlayerCreator.create allows null args. The concrete class depends on which creator the
        // manager holds for the default output, which is why it is printed below.
        IPlayer player = PlayerCreatorManager.getInstance().create(context,
                PlayerCreatorManager.OUTPUT_TYPE_DEFAULT, null);
        player.setDataSource(context, file);
        player.prepare();
        player.start();
        Host.run(2000);
        System.out.println(player.getClass().getSimpleName() + " played " + file.getLastPathSegment()
                + " to " + player.getCurrentPosition() + " of " + player.getDuration() + " ms");
        // Ends the player; no call may be made on it afterwards.
        player.release();
    }
}
