/*
 * The phone around the app, for the start and the tests: registers the media store, media-extra
 * and music service stand-ins with Robolectric, fills the media store with a few tracks (one with
 * album art, one with SMF/MF data and no artist or album, one with a .lrc file), queues them in
 * that order with one entry that has no media-store row, and plays.
 */
package com.sonyericsson.musicvisualizer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

import com.sonyericsson.mediaextra.provider.MediaExtraStore;
import com.sonyericsson.musicvisualizer.host.MusicPlaybackService.Entry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Sets up the phone's media and music service.
 */
public final class Phone {

    /** The track with album art. */
    public static final int TRACK_WITH_ART = 1;
    /** The track with a .lrc file beside it. */
    public static final int TRACK_WITH_LYRICS = 2;
    /** The track with SMF/MF data, and no artist or album. */
    public static final int TRACK_WITH_SMFMF = 3;
    /** The queue position of the entry with no media-store row. */
    public static final int NO_ID_POSITION = 3;

    private Phone() {
    }

    /**
     * Registers the providers and the music service, with an empty queue.
     *
     * @return the music service
     */
    public static MusicPlaybackService install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        Robolectric.setupContentProvider(MediaExtraProvider.class, MediaExtraProvider.AUTHORITY);
        MusicPlaybackService service = Robolectric.setupService(MusicPlaybackService.class);
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(MusicPlaybackService.ACTION);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(application, MusicPlaybackService.class),
                service.onBind(intent));
        return service;
    }

    /**
     * Registers the stand-ins, fills the media store and queues its tracks and a file entry,
     * playing from the first.
     *
     * @return the music service
     */
    public static MusicPlaybackService withLibrary() {
        MusicPlaybackService service = install();
        try {
            File dir = Files.createTempDirectory("media").toFile();
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            album(resolver, 1, "Sunrise", image(new File(dir, "sunrise.png"), Color.ORANGE));
            album(resolver, 2, "City", null);
            track(resolver, TRACK_WITH_ART, file(dir, "morning.mp3", ""), "Morning Light",
                    "Aoi", "Sunrise", 1, 215000);
            track(resolver, TRACK_WITH_LYRICS, file(dir, "night.mp3", ""), "Night Drive",
                    "Kenji", "City", 2, 180000);
            file(dir, "night.lrc", "[00:01.00]Lights on the road\n[00:05.50]Night drive\n"
                    + "[00:09:00]Home again\n");
            track(resolver, TRACK_WITH_SMFMF, file(dir, "rain.mp3", ""), "Rain Song",
                    "<unknown>", null, 2, 150000);
            ContentValues smfmf = new ContentValues();
            smfmf.put("_id", TRACK_WITH_SMFMF);
            smfmf.put("version", 2);
            smfmf.put("_data", file(dir, "rain.smfmf", "SMFMF rain beats and tempo"));
            resolver.insert(MediaExtraStore.SmfmfInfo.EXTERNAL_CONTENT_URI, smfmf);
            service.setQueue(Arrays.asList(Entry.track(TRACK_WITH_ART),
                    Entry.track(TRACK_WITH_SMFMF), Entry.track(TRACK_WITH_LYRICS),
                    Entry.file(file(dir, "stream.mp3", ""), "Live Stream", "Radio", "On Air",
                            60000, image(new File(dir, "stream.png"), Color.CYAN))));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        service.play();
        return service;
    }

    private static void album(ContentResolver resolver, int id, String name, String art) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put(MediaStore.Audio.AlbumColumns.ALBUM, name);
        values.put(MediaStore.Audio.AlbumColumns.ALBUM_ART, art);
        resolver.insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, values);
    }

    private static void track(ContentResolver resolver, int id, String path, String title,
            String artist, String album, int albumId, long duration) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put(MediaStore.Audio.AudioColumns.DATA, path);
        values.put(MediaStore.Audio.AudioColumns.TITLE, title);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
        values.put(MediaStore.Audio.AudioColumns.ALBUM, album);
        values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, albumId);
        values.put(MediaStore.Audio.AudioColumns.DURATION, duration);
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static String file(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private static String image(File file, Color color) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillOval(8, 8, 80, 80);
        graphics.dispose();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }
}
