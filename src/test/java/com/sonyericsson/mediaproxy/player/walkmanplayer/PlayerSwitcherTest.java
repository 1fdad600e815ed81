/*
 * Tests drive the IPlayer that PlayerCreatorManager creates for the default output, with the
 * Robolectric runner. Listener callbacks are recorded as strings in mEvents, and Host.run advances
 * time so that playback and callbacks can happen. The tests expect the player to be a
 * PlayerSwitcher. Files on the phone, progressive downloads, DTCP-IP sources and media-store
 * content should play on WalkmanPlayer. An ogg file should go to the Android MediaPlayer, whose
 * shadow setUp captures. An mpg file should fail to prepare.
 */
package com.sonyericsson.mediaproxy.player.walkmanplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.manager.PlayerCreatorManager;
import com.sonyericsson.musicvisualizer.host.Host;
import com.sonyericsson.musicvisualizer.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import standin.ClockEngine;

@RunWith(RobolectricTestRunner.class)
public class PlayerSwitcherTest {

    /**
     * File content for Phone.file. The tests expect it to give a duration of 8000 ms, one audio
     * stream and two subtitle streams (eng, jpn).
     */
    private static final String SONG = "duration=8000\naudio=eng\nsubtitle=eng,jpn\n";

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<String> mEvents = new ArrayList<>();
    /**
     * Reassigned by the create listener whenever a MediaPlayer is made, so it always points at the
     * newest Android-side player.
     */
    private ShadowMediaPlayer mAndroid;
    private IPlayer mPlayer;

    @Before
    public void setUp() {
        // The package is added before create; the tests then expect the returned player to be a
        // PlayerSwitcher.
        shadowOf(mContext.getPackageManager()).addPackage("com.sony.walkman.media.service");
        Phone.withLibrary(false);
        // Registered before any player exists, so that even a MediaPlayer built inside create or
        // setDataSource is captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mAndroid = shadow);
        mPlayer = PlayerCreatorManager.getInstance().create(mContext,
                PlayerCreatorManager.OUTPUT_TYPE_DEFAULT, null);
        // The completion text names the class of the player that finished, which shows which side
        // handled the source.
        mPlayer.setOnCompletionListener(ip -> mEvents.add("completed by " + ip.getClass().getSimpleName()));
        mPlayer.setOnBufferingUpdateListener((ip, percent) -> mEvents.add("buffered " + percent));
        mPlayer.setOnErrorListener((ip, what, extra) -> mEvents.add("error " + what));
    }

    @Test
    public void walkmanPlayerPlaysAFileThroughItsStates() throws Exception {
        assertTrue(mPlayer instanceof PlayerSwitcher);
        mPlayer.setOnPreparedListener(ip -> mEvents.add("prepared"));
        mPlayer.setMute(true);
        Uri song = Uri.parse("file://" + Phone.file("song.mp3", SONG));
        mPlayer.setDataSource(mContext, song);
        // Mute was set before the data source, and the walkman engine still starts at volume 0.
        assertEquals(0f, ClockEngine.latest().getVolume(), 0f);
        // Start is rejected until the source has been prepared.
        assertThrows(IllegalStateException.class, mPlayer::start);
        // A reset drops the events of the source before it.
        mPlayer.prepare();
        mPlayer.reset();
        mPlayer.setDataSource(mContext, song);
        // The prepared callback only arrives after Host.run; the earlier, synchronous prepare
        // leaves no event because reset came after it.
        mPlayer.prepareAsync();
        Host.run(100);
        assertEquals("[prepared]", mEvents.toString());
        // Pause is rejected while the player is prepared but not started.
        assertThrows(IllegalStateException.class, mPlayer::pause);
        assertEquals(8000, mPlayer.getDuration());
        assertEquals(2, mPlayer.getNumOfStreams(IPlayer.StreamType.Subtitle));
        assertEquals("jpn", mPlayer.getStreamInfo(IPlayer.StreamType.Subtitle, 1).getLanguage());
        // SONG has one audio stream, so index 1 is out of range.
        assertThrows(IndexOutOfBoundsException.class,
                () -> mPlayer.getStreamInfo(IPlayer.StreamType.Audio, 1));
        mPlayer.start();
        Host.run(1000);
        mPlayer.pause();
        // After 1000 ms of playing, the position is 1000 within a tolerance of 100.
        assertEquals(1000, mPlayer.getCurrentPosition(), 100);
        mPlayer.seekTo(4000);
        mPlayer.setPlaySpeed(2f);
        mPlayer.start();
        Host.run(1000);
        // From 4000 at double speed, 1000 ms of host time adds 2000 ms of media: 6000 within 150.
        assertEquals(6000, mPlayer.getCurrentPosition(), 150);
        assertTrue(mPlayer.getMetadata(false, false) != null);
        // The remaining 2000 ms of media take 1000 ms at 2x, so 1500 ms passes the end and
        // completion fires once.
        Host.run(1500);
        assertEquals("[prepared, completed by WalkmanPlayer]", mEvents.toString());
        // After completion, prepare is illegal until a reset.
        assertThrows(IllegalStateException.class, mPlayer::prepare);
        assertNull(mPlayer.getErrorDetail());
    }

    @Test
    public void progressiveDownloadAndDtcpIpSourcesPlayOnTheWalkmanPlayer() throws Exception {
        String part = Phone.file("part.m4a", SONG);
        // The stated total is four times the file's length, so the file holds a quarter of it and
        // the first buffering event reads 25.
        mPlayer.setDataSourceProgressiveDL(mContext, Uri.parse("file://" + part), SONG.length() * 4);
        mPlayer.prepare();
        mPlayer.start();
        Host.run(100);
        assertEquals("buffered 25", mEvents.get(0));
        assertTrue(mPlayer.isPlaying());

        mPlayer.reset();
        // After prepare, the test expects the duration to come from the 30000 argument and the
        // start position from the 10000 argument.
        mPlayer.setDataSourceDtcpIp(mContext, Uri.parse("http://localhost/content/7"), "localhost", 8000,
                30000, IPlayer.DtcpSeekType.TIME, 10000);
        mPlayer.prepare();
        assertEquals(30000, mPlayer.getDuration());
        assertEquals(10000, mPlayer.getCurrentPosition());
    }

    @Test
    public void switcherSendsWalkmanTypesAndContentToWalkmanAndTheRestToAndroid() throws Exception {
        Phone.file("morning.mp3", SONG);
        mPlayer.setLooping(true);
        // Media-store id 1 is expected to resolve to morning.mp3, so its duration comes from SONG.
        mPlayer.setDataSource(mContext, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1));
        mPlayer.prepare();
        assertEquals(8000, mPlayer.getDuration());
        mPlayer.start();
        // Playing 9000 ms of an 8000 ms song leaves it playing only because looping is on.
        Host.run(9000);
        assertTrue(mPlayer.isPlaying());

        mPlayer.reset();
        Uri ogg = Uri.parse("file:///sdcard/radio.ogg");
        // Robolectric's ShadowMediaPlayer can only prepare a source whose MediaInfo is registered;
        // here the duration is 3000 ms and the preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mContext, ogg),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        mPlayer.setDataSource(mContext, ogg);
        assertEquals(ogg, mAndroid.getSourceUri());
        assertEquals(AudioManager.STREAM_MUSIC, mAndroid.getTheAudioStreamType());
        // The looping flag set before the reset carries over to the Android side.
        assertTrue(mPlayer.isLooping());
        mPlayer.setLooping(false);
        mPlayer.prepare();
        mPlayer.start();
        // 3500 ms passes the 3000 ms end, so DefaultPlayerImpl reports completion.
        Host.run(3500);
        assertEquals("[completed by DefaultPlayerImpl]", mEvents.toString());

        mPlayer.reset();
        mPlayer.setDataSource(mContext, Uri.parse("file://" + Phone.file("clip.mpg", SONG)));
        // The mpg file makes prepare throw an IOException. The error detail is read after Host.run
        // and is expected to be MEDIA_ERROR_UNKNOWN.
        assertThrows(java.io.IOException.class, mPlayer::prepare);
        Host.run(50);
        assertEquals(IPlayer.MEDIA_ERROR_UNKNOWN, mPlayer.getErrorDetail().getWhat());
    }
}
