/*
 * Runs the MediaStore content resolver wrapper under Robolectric; the factory returns this wrapper
 * after setUp calls Phone.withLibrary(false). Fixture rows are added straight through the platform
 * ContentResolver with insert(). Reads and the calls under test go through the wrapper, so each
 * test checks what the wrapper makes of data it didn't write. One test switches the default locale
 * to Japan to reach yomi sorting, and tearDown restores the locale that was saved when the
 * instance was built.
 */
package com.sonyericsson.mediaproxy.content.mediastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Playlists;

import com.sonyericsson.mediaextra.provider.MediaExtraStore;
import com.sonyericsson.mediaproxy.content.ContentResolverWrapper;
import com.sonyericsson.mediaproxy.content.RecordingRemoveListener;
import com.sonyericsson.mediaproxy.content.factory.ContentResolverWrapperFactory;
import com.sonyericsson.musicvisualizer.host.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreContentResolverWrapperTest {

    private static final Uri TRACKS = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mContext.getContentResolver();
    /**
     * Captured when the test instance is built, before any test changes the JVM-wide default.
     */
    private final Locale mLocale = Locale.getDefault();
    private ContentResolverWrapper mWrapper;

    @Before
    public void setUp() {
        Phone.withLibrary(false);
        mWrapper = ContentResolverWrapperFactory.getContentResolverWrapper(mContext);
    }

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    private static List<String> strings(Cursor cursor, String column) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndex(column)));
        }
        cursor.close();
        return values;
    }

    /**
     * Takes alternating column names and values. Every value is stored as a string via
     * String.valueOf, and an odd number of arguments throws at pairs[i + 1].
     */
    private void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        mResolver.insert(uri, values);
    }

    /**
     * Creates the playlist through the wrapper with the given DATA path, then adds each track
     * directly with play_order equal to its argument position. For example, playlist("x", 1, 2, 3)
     * holds 1, 2, 3 in that order.
     */
    private long playlist(String data, int... tracks) {
        ContentValues values = new ContentValues();
        values.put(Playlists.NAME, "list");
        values.put(Playlists.DATA, data);
        long id = ContentUris.parseId(mWrapper.insert(Playlists.EXTERNAL_CONTENT_URI, values));
        for (int i = 0; i < tracks.length; i++) {
            insert(Playlists.Members.getContentUri("external", id), "audio_id", tracks[i], "play_order", i);
        }
        return id;
    }

    @Test
    public void factoryGivesTheMediaStoreWrapperWithoutTheWalkmanDatabase() {
        assertTrue(mWrapper instanceof MediaStoreContentResolverWrapper);
        assertFalse(mWrapper.getCapability().isSyncLyricsSupported());
    }

    @Test
    public void queriesPassThroughAndJapaneseAlbumAndArtistListsSortByYomi() {
        assertEquals(Arrays.asList("Night Drive"), strings(mWrapper.query(TRACKS,
                new String[] {"title"}, "_id = ?", new String[] {"2"}, null), "title"));
        insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "name", "Ambient");
        // The literal 1 in this members URI assumes the genre just inserted got id 1.
        insert(MediaStore.Audio.Genres.Members.getContentUri("external", 1), "audio_id", 2);
        assertEquals(Arrays.asList("Ambient"), strings(mWrapper.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "name"}, null, null, null), "name"));
        assertEquals(Arrays.asList("Night Drive"), strings(mWrapper.query(MediaStore.Audio.Genres.Members
                .getContentUri("external", 1), new String[] {"title"}, null, null, null), "title"));
        assertEquals(Arrays.asList("City"), strings(mWrapper.query(MediaStore.Audio.Artists.Albums
                .getContentUri("external", 3), new String[] {"album"}, null, null, null), "album"));
        // Yomi readings go only to albums 1 and 2 and to artist 3.
        insert(MediaExtraStore.AlbumYomi.EXTERNAL_CONTENT_URI, "album_id", 1, "album_yomi", "サンライズ");
        insert(MediaExtraStore.AlbumYomi.EXTERNAL_CONTENT_URI, "album_id", 2, "album_yomi", "シティ");
        insert(MediaExtraStore.ArtistYomi.EXTERNAL_CONTENT_URI, "artist_id", 3, "artist_yomi", "ケンジ");
        Uri albums = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        Uri artists = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        // Before the locale switch, sorting by album gives plain name order, City before Sunrise.
        assertEquals(Arrays.asList("City", "Sunrise"),
                strings(mWrapper.query(albums, new String[] {"album"}, null, null, "album"), "album"));

        // Under the Japan locale the same sort follows yomi. Album 1's reading starts with サ and
        // album 2's with シ, and サ comes first, so Sunrise leads whether _id alone or all columns
        // are projected.
        Locale.setDefault(Locale.JAPAN);
        assertEquals(Arrays.asList("Sunrise", "City"),
                strings(mWrapper.query(albums, new String[] {"album"}, null, null, "album"), "album"));
        assertEquals(Arrays.asList("1", "2"),
                strings(mWrapper.query(albums, new String[] {"_id"}, null, null, "album"), "_id"));
        assertEquals(Arrays.asList("Sunrise", "City"),
                strings(mWrapper.query(albums, null, null, null, "album"), "album"));
        // Artists come back as Kenji, the only one with a yomi, then <unknown>, then Aoi.
        Cursor cursor = mWrapper.query(artists, new String[] {"_id", "artist"}, null, null, "artist");
        assertEquals(Arrays.asList("Kenji", "<unknown>", "Aoi"), strings(cursor, "artist"));
        // Even with only artist projected, the cursor exposes a yomi column, which holds Kenji's
        // reading on the first row.
        cursor = mWrapper.query(artists, new String[] {"artist"}, null, null, "artist");
        assertTrue(cursor.moveToFirst());
        assertEquals("ケンジ", cursor.getString(cursor.getColumnIndex("yomi")));
        // While moveToNext returns true the cursor never sits after the last row, and at the end
        // the position equals the count.
        while (cursor.moveToNext()) {
            assertFalse(cursor.isAfterLast());
        }
        assertEquals(cursor.getCount(), cursor.getPosition());
        // Checked while the Japan locale is still set.
        assertTrue(mWrapper.isArtistAlbumSortedByYomi());
    }

    @Test
    public void opensStreamsMovesPlaylistMembersAndTellsUserPlaylists() throws Exception {
        // Track 3's smfmf stream returns the fixture text as its bytes.
        try (InputStream in = mWrapper.openInputStream(
                ContentUris.withAppendedId(MediaExtraStore.SmfmfInfo.EXTERNAL_CONTENT_URI, 3))) {
            assertEquals("SMFMF rain beats and tempo", new String(in.readAllBytes()));
        }
        long played = playlist("/mnt/sdcard/Playlists/mix.m3u", 1, 2, 3);
        // Moving index 0 to index 2 turns [1, 2, 3] into [2, 3, 1], read back in play_order.
        assertTrue(mWrapper.moveItem(played, 0, 2));
        assertEquals(Arrays.asList("2", "3", "1"), strings(mWrapper.query(
                Playlists.Members.getContentUri("external", played), new String[] {"audio_id"}, null, null,
                "play_order"), "audio_id"));
        // mix.m3u under /mnt/sdcard/Playlists and a null DATA both count as user-created.
        // radio.m3u under /sdcard/Music and id -1 do not.
        assertTrue(mWrapper.isPlaylistUserCreated(played));
        assertTrue(mWrapper.isPlaylistUserCreated(playlist(null)));
        assertFalse(mWrapper.isPlaylistUserCreated(playlist("/sdcard/Music/radio.m3u")));
        assertFalse(mWrapper.isPlaylistUserCreated(-1));
        assertEquals(Uri.parse("content://media/external/audio/media/5"), mWrapper.getTrackUri(5));
    }

    @Test
    public void neverPlayedTracksAreThoseOutsideThePlayedPlaylist() {
        // Adds a row with is_music 0, so the counts below show that non-music rows are left out.
        insert(TRACKS, "title", "Ringtone", "is_music", 0);
        long played = playlist("/mnt/sdcard/Playlists/played.m3u", 1);
        // The played playlist holds track 1, so Night Drive and Rain Song remain. With id -1 or an
        // empty playlist all three music tracks count, and the ringtone never does.
        assertEquals(Arrays.asList("Night Drive", "Rain Song"),
                strings(mWrapper.getNeverPlayedPlaylistCursor(played, new String[] {"title"}), "title"));
        assertEquals(3, mWrapper.getNeverPlayedPlaylistCursor(-1, new String[] {"title"}).getCount());
        assertEquals(3, mWrapper.getNeverPlayedPlaylistCursor(playlist(null), new String[] {"title"}).getCount());
    }

    @Test
    public void removeTracksDeletesFilesAndRowsThatTheListenerLets() {
        // The file path is read while track 2's row still exists.
        File night = new File(strings(mWrapper.query(ContentUris.withAppendedId(TRACKS, 2),
                new String[] {"_data"}, null, null, null), "_data").get(0));
        // Only id 2 passes the filter. It is deleted together with its file, while 3 is reported
        // failed and its row stays.
        RecordingRemoveListener listener = new RecordingRemoveListener(2);
        mWrapper.removeTracks(mWrapper.query(TRACKS, new String[] {"_id", "_data"}, "_id IN (2,3)", null, "_id"),
                listener);
        assertEquals(Arrays.asList(2), listener.deleted);
        assertEquals(Arrays.asList(3), listener.failed);
        assertFalse(night.exists());
        assertEquals(Arrays.asList("Morning Light", "Rain Song"),
                strings(mWrapper.query(TRACKS, new String[] {"title"}, null, null, "_id"), "title"));
    }

    @Test
    public void artAndImagesAreReadAndTheCallsLeftEmptyChangeNothing() {
        // Artist 1's image row is inserted directly; album 1 already has art from the fixtures.
        insert(MediaExtraStore.ArtistImageInfo.EXTERNAL_CONTENT_URI, "_id", 1, "_data", "/sdcard/aoi.jpg");
        assertTrue(mWrapper.hasAlbumArt(1));
        assertFalse(mWrapper.hasAlbumArt(2));
        assertTrue(mWrapper.hasArtistImage(1));
        assertFalse(mWrapper.hasArtistImage(2));

        // These writes and setPlayed are all expected to change nothing: album 2 and artist 2
        // still lack art, all three tracks stay never-played, and no lyrics exist.
        mWrapper.addAlbumArt(new byte[] {1}, 2);
        mWrapper.addArtistImage(new byte[] {1}, 2);
        mWrapper.addArtistImage("/sdcard/x.jpg", 2);
        mWrapper.addSmfmfData(new byte[] {1}, 1);
        mWrapper.addGenre("Jazz", 1);
        mWrapper.setPlayed(1);
        assertFalse(mWrapper.hasAlbumArt(2));
        assertFalse(mWrapper.hasArtistImage(2));
        assertEquals(3, mWrapper.getNeverPlayedPlaylistCursor(-1, new String[] {"title"}).getCount());
        assertNull(mWrapper.getSyncLyrics(1));
        // Column names and raw URIs pass through unchanged here, unlike with the Genie wrapper.
        assertEquals("_data", mWrapper.getColumnName("_data"));
        assertEquals(TRACKS, mWrapper.getRawUri(TRACKS));
    }
}
