/*
 * The phone around the app, for the start and the tests: registers the media store, media-extra
 * and music service stand-ins with Robolectric, fills the media store with a few tracks (one with
 * album art, one with SMF/MF data and no artist or album, one with a .lrc file), queues them in
 * that order with one plugin's entry that has no media-store row, and plays. With Walkman, the Walkman
 * media database's packages are installed and its database holds the same tracks. The DLNA app's
 * push service can be registered too.
 */
package com.sonyericsson.musicvisualizer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;

import com.sony.walkman.mediadb.Database;
import com.sonyericsson.dlna.pushplayer2.service.PushServiceImpl;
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
    /** The Walkman media database's package, whose presence selects it. */
    public static final String WALKMAN_DATABASE = "com.sony.walkman.database.media";

    private static File sDir;

    private Phone() {
    }

    /**
     * Registers the providers and the music service, with an empty queue.
     *
     * @return the music service
     */
    public static MusicPlaybackService install() {
        Application application = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        Robolectric.setupContentProvider(MediaExtraProvider.class, MediaExtraProvider.AUTHORITY);
        ProviderInfo extra = new ProviderInfo();
        extra.authority = MediaExtraProvider.AUTHORITY;
        extra.packageName = MediaExtraProvider.AUTHORITY;
        extra.name = MediaExtraProvider.class.getName();
        shadowOf(application.getPackageManager()).addOrUpdateProvider(extra);
        MusicPlaybackService service = Robolectric.setupService(MusicPlaybackService.class);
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
     * @param walkman whether the Walkman media database is installed and holds the tracks too
     * @return the music service
     */
    public static MusicPlaybackService withLibrary(boolean walkman) {
        Application application = RuntimeEnvironment.getApplication();
        if (walkman) {
            shadowOf(application.getPackageManager()).addPackage(WALKMAN_DATABASE);
            Robolectric.setupContentProvider(WalkmanMediaProvider.class, Database.AUTHORITY);
        }
        MusicPlaybackService service = install();
        ContentResolver resolver = application.getContentResolver();
        SQLiteDatabase db = walkman ? Database.of(application) : null;
        try {
            sDir = Files.createTempDirectory("media").toFile();
            String sunrise = image("sunrise.png", Color.ORANGE);
            album(resolver, 1, "Sunrise", sunrise);
            album(resolver, 2, "City", null);
            track(resolver, db, TRACK_WITH_ART, "morning.mp3", "Morning Light", "Aoi", 1,
                    "Sunrise", 1, 215000);
            track(resolver, db, TRACK_WITH_SMFMF, "rain.mp3", "Rain Song", "<unknown>", 2, null,
                    2, 150000);
            track(resolver, db, TRACK_WITH_LYRICS, "night.mp3", "Night Drive", "Kenji", 3, "City",
                    2, 180000);
            file("night.lrc", "[00:01.00]Lights on the road\n[00:05.50]Night drive\n"
                    + "[00:09:00]Home again\n");
            String smfmf = file("rain.smfmf", "SMFMF rain beats and tempo");
            ContentValues values = new ContentValues();
            values.put("_id", TRACK_WITH_SMFMF);
            values.put("version", 2);
            values.put("_data", smfmf);
            resolver.insert(MediaExtraStore.SmfmfInfo.EXTERNAL_CONTENT_URI, values);
            if (db != null) {
                values = new ContentValues();
                values.put("coverart", Files.readAllBytes(new File(sunrise).toPath()));
                db.update("objects", values, "album_id = 1", null);
                values = new ContentValues();
                values.put("smfmf_v1", Files.readAllBytes(new File(smfmf).toPath()));
                values.put("smfmf_12tonev1_state", 1);
                db.update("objects", values, "_id = " + TRACK_WITH_SMFMF, null);
            }
            service.setQueue(Arrays.asList(Entry.track(TRACK_WITH_ART),
                    Entry.track(TRACK_WITH_SMFMF), Entry.track(TRACK_WITH_LYRICS),
                    Entry.file(file("stream.mp3", ""), "Live Stream", "Radio", "On Air", 60000,
                            image("stream.png", Color.CYAN), image("radio.png", Color.MAGENTA))));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        service.play();
        return service;
    }

    /**
     * Registers the DLNA app's push service, as the phone has it.
     *
     * @return the push service
     */
    public static PushServiceImpl installDlnaApp() {
        PushServiceImpl service = Robolectric.setupService(PushServiceImpl.class);
        ComponentName name = new ComponentName("com.sonyericsson.dlna", PushServiceImpl.class.getName());
        Intent intent = new Intent(PushServiceImpl.ACTION).setComponent(name);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, name, service.onBind(intent));
        return service;
    }

    private static void album(ContentResolver resolver, int id, String name, String art) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put(MediaStore.Audio.AlbumColumns.ALBUM, name);
        values.put(MediaStore.Audio.AlbumColumns.ALBUM_ART, art);
        resolver.insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, values);
    }

    /** Adds a track to the media store, its artist, and to the Walkman database when given. */
    private static void track(ContentResolver resolver, SQLiteDatabase walkman, int id,
            String file, String title, String artist, int artistId, String album, int albumId,
            long duration) throws IOException {
        ContentValues values = new ContentValues();
        values.put("_id", artistId);
        values.put(MediaStore.Audio.ArtistColumns.ARTIST, artist);
        resolver.insert(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, values);
        values = new ContentValues();
        values.put("_id", id);
        values.put(MediaStore.Audio.AudioColumns.TITLE, title);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
        values.put(MediaStore.Audio.AudioColumns.ARTIST_ID, artistId);
        values.put(MediaStore.Audio.AudioColumns.ALBUM, album);
        values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, albumId);
        values.put(MediaStore.Audio.AudioColumns.DURATION, duration);
        String path = file(file, "");
        if (walkman != null) {
            values.put("filepath", path);
            walkman.insertOrThrow("objects", null, values);
            values.remove("filepath");
        }
        values.put(MediaStore.Audio.AudioColumns.DATA, path);
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Writes a file in the media folder.
     *
     * @param name the file's name
     * @param text its text
     * @return its path
     * @throws IOException when it cannot be written
     */
    public static String file(String name, String text) throws IOException {
        File file = new File(sDir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /**
     * Writes a PNG image of a coloured disc in the media folder.
     *
     * @param name the file's name
     * @param color the disc's colour
     * @return its path
     * @throws IOException when it cannot be written
     */
    public static String image(String name, Color color) throws IOException {
        File file = new File(sDir, name);
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillOval(8, 8, 80, 80);
        graphics.dispose();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }
}
