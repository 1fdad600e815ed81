/*
 * Runs the Genie content resolver wrapper against the fixture database under Robolectric; the
 * factory returns this wrapper after setUp calls Phone.withLibrary(true). Each test goes through
 * the wrapper with MediaStore URIs and column names and checks the rows, streams and counts that
 * come back. The sync-lyrics test is the exception: it first writes straight into
 * Database.of(mContext). Results are read with strings(), which walks and closes each cursor, so a
 * cursor is consumed once. The last test starts MusicVisualizerActivity and waits on RendererLog
 * and the album-art view for what the wrapper feeds it.
 */
package com.sonyericsson.mediaproxy.content.genie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Playlists;
import android.widget.ImageView;

import com.sony.walkman.mediadb.Database;
import com.sonyericsson.mediaextra.provider.MediaExtraStore;
import com.sonyericsson.mediaproxy.content.ContentResolverWrapper;
import com.sonyericsson.mediaproxy.content.RecordingRemoveListener;
import com.sonyericsson.mediaproxy.content.factory.ContentResolverWrapperFactory;
import com.sonyericsson.mediaproxy.content.lyrics.Lyric;
import com.sonyericsson.musicvisualizer.MusicVisualizerActivity;
import com.sonyericsson.musicvisualizer.R;
import com.sonyericsson.musicvisualizer.host.Host;
import com.sonyericsson.musicvisualizer.host.Phone;
import com.sonyericsson.musicvisualizer.host.RendererLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Album art is decoded from the database's streams, which only native graphics decodes for real.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenieContentResolverWrapperTest {

    private static final Uri TRACKS = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    private final Context mContext = RuntimeEnvironment.getApplication();
    private ContentResolverWrapper mWrapper;

    @Before
    public void setUp() {
        // Has to come before the factory call, because the first test checks which wrapper the
        // factory chose.
        Phone.withLibrary(true);
        mWrapper = ContentResolverWrapperFactory.getContentResolverWrapper(mContext);
    }

    /**
     * Collects one column from every row from the cursor's current position onward, then closes
     * the cursor, so it can't be read again afterwards.
     */
    private static List<String> strings(Cursor cursor, String column) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndex(column)));
        }
        cursor.close();
        return values;
    }

    /**
     * Always asks for _id as well as the wanted column. Selection arguments are null, so
     * selections passed here carry their values inline.
     */
    private List<String> query(Uri uri, String column, String selection, String sortOrder) {
        return strings(mWrapper.query(uri, new String[] {"_id", column}, selection, null, sortOrder),
                column);
    }

    /**
     * try-with-resources takes over the passed stream, so it is closed even when reading throws.
     */
    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void factoryGivesTheGenieWrapperWhenTheWalkmanDatabaseIsInstalled() {
        assertTrue(mWrapper instanceof GenieContentResolverWrapper);
        assertTrue(mWrapper.getCapability().isSyncLyricsSupported());
        assertEquals(9, mWrapper.getCapability().getRootFilter().length);
    }

    @Test
    public void readsTracksAlbumsArtistsAndGenresWithMediaStoreNames() {
        // Ids 1 and 3 are Morning Light and Rain Song. Sorting by title descending puts Rain Song
        // first, and the LIMIT 1 carried inside the sort order keeps only that row.
        assertEquals(Arrays.asList("Rain Song"), query(TRACKS, "title", "_id IN (1,3)", "title DESC LIMIT 1"));
        // NOT IN (1,3) leaves only track 2.
        assertEquals(Arrays.asList("Night Drive"), query(TRACKS, "title", "_id NOT IN (1,3)", null));
        // The same ids through the window-width variant, with no sort order, come back as Morning
        // Light then Rain Song.
        assertEquals(Arrays.asList("Morning Light", "Rain Song"), strings(mWrapper.queryWithSetCursorWindowWidth(
                TRACKS, new String[] {"title"}, "_id IN (1,3)", null, null, 4096), "title"));
        Cursor track = mWrapper.query(ContentUris.withAppendedId(TRACKS, 2), new String[] {"_data", "duration"},
                null, null, null);
        assertTrue(track.moveToFirst());
        assertTrue(track.getString(track.getColumnIndex("_data")).endsWith("night.mp3"));
        assertEquals(180000, track.getLong(track.getColumnIndex("duration")));

        Cursor albums = mWrapper.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "album", "numsongs"}, null, null, null);
        assertEquals(Arrays.asList("City", "Sunrise"), strings(albums, "album"));
        // numsongs lines up with the album order above: City has 2 tracks and Sunrise has 1.
        assertEquals(Arrays.asList("2", "1"), strings(mWrapper.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] {"numsongs"}, null, null, null), "numsongs"));
        // Artist 3 is Kenji, as the artist query below shows, and his only album is City; the
        // artist's albums URI gives the same answer.
        assertEquals(Arrays.asList("City"), query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "album",
                "artist_id = 3", null));
        assertEquals(Arrays.asList("City"), query(
                Uri.parse(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI + "/3/albums"), "album", null, null));
        // The artist list includes the unknown-artist row under the literal name <unknown>.
        assertEquals(Arrays.asList("<unknown>", "Aoi", "Kenji"),
                query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "artist", null, null));
        assertEquals(Arrays.asList("Kenji"),
                query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "artist", "_id = 3", null));

        // The genre is created through the wrapper and linked to Phone.TRACK_WITH_ART. Its id is
        // then read back by name so that the members URI can be built from it.
        mWrapper.addGenre("Jazz", Phone.TRACK_WITH_ART);
        Cursor genres = mWrapper.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "name"}, "name = ?", new String[] {"Jazz"}, null);
        assertTrue(genres.moveToFirst());
        assertEquals("Jazz", genres.getString(genres.getColumnIndex("name")));
        long genre = genres.getLong(genres.getColumnIndex("_id"));
        assertEquals(Arrays.asList("Jazz"), query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "name",
                "name = 'Jazz'", null));
        // The new genre's members resolve to track titles, here the single track Morning Light.
        assertEquals(Arrays.asList("Morning Light"),
                query(MediaStore.Audio.Genres.Members.getContentUri("external", genre), "title", null, null));
    }

    @Test
    public void writesPlaylistsAndTheirMembers() {
        ContentValues values = new ContentValues();
        values.put(Playlists.NAME, "Mix");
        // insert returns the new playlist's URI, and parseId turns its last segment into the id
        // used below.
        long playlist = ContentUris.parseId(mWrapper.insert(Playlists.EXTERNAL_CONTENT_URI, values));
        assertTrue(mWrapper.isPlaylistUserCreated(playlist));
        Uri members = Playlists.Members.getContentUri("external", playlist);
        values = new ContentValues();
        values.put(Playlists.Members.AUDIO_ID, 1);
        mWrapper.insert(members, values);
        ContentValues[] more = {new ContentValues(), new ContentValues()};
        more[0].put(Playlists.Members.AUDIO_ID, 2);
        more[1].put(Playlists.Members.AUDIO_ID, 3);
        // bulkInsert reports one row per ContentValues. After it the playlist holds audio ids 1, 2
        // and 3 in insertion order.
        assertEquals(2, mWrapper.bulkInsert(members, more));
        assertEquals(Arrays.asList("1", "2", "3"), query(members, "audio_id", null, null));

        // Moving index 0 to index 2 turns [1, 2, 3] into [2, 3, 1].
        assertTrue(mWrapper.moveItem(playlist, 0, 2));
        assertEquals(Arrays.asList("2", "3", "1"), query(members, "audio_id", null, null));
        values = new ContentValues();
        values.put(Playlists.Members.PLAY_ORDER, 0);
        // update returns the number of member rows it touched. Tracks 1 and 3 are members and 5 is
        // not, so the three calls count 2, 1 and 0.
        assertEquals(2, mWrapper.update(members, values, "audio_id IN (1,3)", null));
        assertEquals(1, mWrapper.update(members, values, "audio_id IN (1,5)", null));
        assertEquals(0, mWrapper.update(members, values, "audio_id = 5", null));
        // Deleting audio 2 leaves tracks 1 and 3, and the member query returns their titles
        // through the track columns.
        assertEquals(1, mWrapper.delete(members, "audio_id = ?", new String[] {"2"}));
        assertEquals(Arrays.asList("Morning Light", "Rain Song"), query(members, "title", null, null));

        values = new ContentValues();
        values.put(Playlists.NAME, "Best");
        assertEquals(1, mWrapper.update(Playlists.EXTERNAL_CONTENT_URI, values, "_id = " + playlist, null));
        assertEquals(Arrays.asList("Best"), strings(mWrapper.query(Playlists.EXTERNAL_CONTENT_URI,
                new String[] {"name"}, "name = ?", new String[] {"Best"}, null), "name"));
        // values still holds NAME from the rename, and each pass overwrites it, so the two inserts
        // differ only in name.
        for (String name : new String[] {"Old", "New"}) {
            values.put(Playlists.NAME, name);
            mWrapper.insert(Playlists.EXTERNAL_CONTENT_URI, values);
        }
        assertEquals(Arrays.asList("New"), query(Playlists.EXTERNAL_CONTENT_URI, "name",
                "name NOT IN ('Best', 'Old')", null));
        // Deleting by the playlist's own URI needs no selection. Best goes, and New then Old
        // remain, an order that differs from insertion order.
        assertEquals(1, mWrapper.delete(ContentUris.withAppendedId(Playlists.EXTERNAL_CONTENT_URI, playlist),
                null, null));
        assertEquals(Arrays.asList("New", "Old"), query(Playlists.EXTERNAL_CONTENT_URI, "name", null, null));
    }

    @Test
    public void readsAndWritesArtSmfmfPlayedTracksAndRemovesTracks() throws Exception {
        // The fixture cover is found as sunrise.png next to track 1's file, whose path comes from
        // the wrapper's track URI.
        byte[] sunrise = Files.readAllBytes(new File(mWrapper.getTrackUri(1).getPath()).toPath()
                .resolveSibling("sunrise.png"));
        // Album 1's art comes back byte for byte, both from the albumart URI and from the URI of
        // track 1 itself.
        assertArrayEquals(sunrise, read(mWrapper.openInputStream(Uri.parse("content://media/external/audio/albumart/1"))));
        assertArrayEquals(sunrise, read(mWrapper.openInputStream(ContentUris.withAppendedId(TRACKS, 1))));
        assertTrue(mWrapper.hasAlbumArt(1));
        assertFalse(mWrapper.hasAlbumArt(2));
        mWrapper.addAlbumArt(sunrise, 2);
        assertTrue(mWrapper.hasAlbumArt(2));
        // An album without tracks has nothing to write to.
        mWrapper.addAlbumArt(sunrise, 99);
        ContentValues yomi = new ContentValues();
        // Yomi rows go to album 1 and to album 99, which has no tracks. Only album 1's yomi is
        // read back, through the yomi column of its album URI.
        for (long album : new long[] {1, 99}) {
            yomi.put("album_id", album);
            yomi.put("album_yomi", "さんらいず");
            mWrapper.insert(MediaExtraStore.AlbumYomi.EXTERNAL_CONTENT_URI, yomi);
        }
        assertEquals(Arrays.asList("さんらいず"), query(ContentUris.withAppendedId(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 1), "yomi", null, null));

        Uri smfmf = ContentUris.withAppendedId(MediaExtraStore.SmfmfInfo.EXTERNAL_CONTENT_URI, 1);
        // After addSmfmfData, track 1's smfmf row reports version 1 and its stream returns the
        // stored bytes unchanged.
        mWrapper.addSmfmfData("tones".getBytes(), 1);
        Cursor version = mWrapper.query(smfmf, new String[] {"version"}, null, null, null);
        assertTrue(version.moveToFirst());
        assertEquals(1, version.getInt(version.getColumnIndex("version")));
        assertEquals("tones", new String(read(mWrapper.openInputStream(smfmf))));

        assertFalse(mWrapper.hasArtistImage(1));
        // Artist 1 gets raw bytes and artist 2 gets the result of Phone.image; afterwards both
        // report an image.
        mWrapper.addArtistImage(sunrise, 1);
        mWrapper.addArtistImage(Phone.image("face.png", java.awt.Color.GREEN), 2);
        assertTrue(mWrapper.hasArtistImage(1));
        assertTrue(mWrapper.hasArtistImage(2));
        // This wrapper names the file path column filepath, whereas the MediaStore wrapper keeps
        // _data.
        assertEquals("filepath", mWrapper.getColumnName("_data"));

        // Track 1 is marked played with setPlayed, and track 2 with a play_count update through
        // TRACKS. With both counted as played, the never-played cursor for playlist -1 holds only
        // Rain Song.
        mWrapper.setPlayed(1);
        ContentValues played = new ContentValues();
        played.put("play_count", 1);
        assertEquals(1, mWrapper.update(TRACKS, played, "_id = 2", null));
        assertEquals(Arrays.asList("Rain Song"), strings(mWrapper.getNeverPlayedPlaylistCursor(-1,
                new String[] {"_id", "_data", "title"}), "title"));

        // The path is taken before removal, because track 2's row is gone afterwards.
        File night = new File(mWrapper.getTrackUri(2).getPath());
        // Only id 2 passes the filter. Track 2 is deleted together with its file, while track 3 is
        // reported failed and keeps its row, so Rain Song is still listed.
        RecordingRemoveListener listener = new RecordingRemoveListener(2);
        mWrapper.removeTracks(mWrapper.query(TRACKS, new String[] {"_id", "_data"}, "_id IN (2,3)", null, null),
                listener);
        assertEquals(Arrays.asList(2), listener.deleted);
        assertEquals(Arrays.asList(3), listener.failed);
        assertFalse(night.exists());
        assertEquals(Arrays.asList("Morning Light", "Rain Song"), query(TRACKS, "title", null, null));
    }

    @Test
    public void observersAndTypesMeetOnTheDatabasesUri() {
        boolean[] changed = {false};
        // The observer is registered and notified on the same MediaStore URI through the wrapper.
        // changed is read only after Host.run(100), so a notification that arrives after
        // notifyChange returns still counts.
        mWrapper.registerContentObserver(TRACKS, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        mWrapper.notifyChange(TRACKS, null);
        Host.run(100);
        assertTrue(changed[0]);
        // getRawUri keeps the path but swaps the authority for Database.AUTHORITY. getType gives a
        // directory type for the track list.
        assertEquals(Uri.parse("content://" + Database.AUTHORITY + "/external/audio/media"),
                mWrapper.getRawUri(TRACKS));
        assertEquals("vnd.android.cursor.dir/vnd.walkman.media", mWrapper.getType(TRACKS));
    }

    @Test
    public void syncLyricsGiveLinesTimesAndTheLineOfAPlayPosition() {
        ContentValues values = new ContentValues();
        // Timed lines go straight into the objects table for track 2. The tag [00:05.50] is 5 s
        // plus 50 hundredths, which is 5500 ms.
        values.put("synclyric", "[00:01.00]Lights on the road\n[00:05.50]Night drive\n".getBytes());
        Database.of(mContext).update("objects", values, "_id = 2", null);
        // values is reused, so track 3 gets only the untimed text.
        values.put("synclyric", "no time here".getBytes());
        Database.of(mContext).update("objects", values, "_id = 3", null);

        Lyric lyric = mWrapper.getSyncLyrics(2);
        lyric.setup();
        // Track 2 parses to status 1 with two lines. Position 6000 is past the second line's 5500,
        // so its index is 1; position 500 is before the first line's 1000, so it gets -1.
        assertEquals(1, lyric.getStatus());
        assertEquals(Arrays.asList("Lights on the road", "Night drive"), lyric.getLines());
        assertEquals(5500, lyric.getTime(1));
        assertEquals(1, lyric.getIndex(6000));
        assertEquals(-1, lyric.getIndex(500));
        // Text without time tags gives status 3. Track 1 had no synclyric written, so it gives no
        // Lyric at all.
        Lyric broken = mWrapper.getSyncLyrics(3);
        broken.setup();
        assertEquals(3, broken.getStatus());
        assertNull(mWrapper.getSyncLyrics(1));
    }

    @Test
    public void visualizerShowsATrackFromTheGenieDatabase() {
        // The result of this first take() is dropped. Later results are appended to told, so the
        // expected text can build up over several polls.
        RendererLog.take();
        ActivityController<MusicVisualizerActivity> controller =
                Robolectric.buildActivity(MusicVisualizerActivity.class).setup();
        StringBuilder told = new StringBuilder();
        // The first track is Morning Light with 65536 bytes of cover art. The next, Rain Song, is
        // shown with the labels Unknown artist and Unknown album, not the <unknown> value from the
        // artist query.
        assertTrue(Host.runUntil(8000, () -> told.append(RendererLog.take()).toString()
                .contains("music title=Morning Light artist=Aoi album=Sunrise length=215000"
                        + " smfmf=Version0(0 bytes) lyrics=0 coverart=65536 bytes")));
        ImageView art = controller.get().findViewById(R.id.album_art);
        assertTrue(Host.runUntil(8000, () -> ((BitmapDrawable) art.getDrawable()).getBitmap() != null));

        // Clicking next moves on to the second track, whose line is then awaited in told.
        controller.get().findViewById(R.id.next_button).performClick();
        assertTrue(Host.runUntil(8000, () -> told.append(RendererLog.take()).toString()
                .contains("music title=Rain Song artist=Unknown artist album=Unknown album length=150000"
                        + " smfmf=Version1(26 bytes)")));
        controller.pause().stop().destroy();
    }
}
