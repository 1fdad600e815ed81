/*
 * Exercises the players that PlayerCreatorManager builds, under Robolectric. setUp registers the
 * song with ShadowMediaPlayer and keeps the latest MediaPlayer and shadow the platform creates.
 * Tests use these to set seek delays, check volume and fire the private buffering listener.
 * create() builds a player for an output type and records every listener callback as a string in
 * mEvents, which tests check for content, order and counts. Host.run and Host.runUntil sit between
 * each asynchronous step and its check.
 */
package com.sonyericsson.mediaproxy.player.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.common.Method;
import com.sonyericsson.mediaproxy.player.defaultplayer.DefaultPlayerImpl;
import com.sonyericsson.mediaproxy.player.dlnaplayer.DlnaPlayerCreator;
import com.sonyericsson.musicvisualizer.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.ClockEngine;

@RunWith(RobolectricTestRunner.class)
public class PlayerCreatorManagerTest {

    private static final Uri SONG = Uri.parse("file:///sdcard/song.ogg");

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<String> mEvents = new ArrayList<>();
    private MediaPlayer mMediaPlayer;
    private ShadowMediaPlayer mShadow;

    @Before
    public void setUp() {
        // The song lasts 60000 ms and takes 100 ms to prepare, which is why a run of 200 follows
        // prepareAsync.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mContext, SONG),
                new ShadowMediaPlayer.MediaInfo(60000, 100));
        // Overwritten at every MediaPlayer creation, so mShadow always belongs to the most
        // recently created one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            mMediaPlayer = player;
            mShadow = shadow;
        });
    }

    /**
     * Passes null creator arguments. Each callback appends a tag, plus the percent, size or error
     * code where the callback has one.
     */
    private IPlayer create(int output) {
        IPlayer player = PlayerCreatorManager.getInstance().create(mContext, output, null);
        player.setOnPreparedListener(ip -> mEvents.add("prepared"));
        player.setOnSeekCompleteListener(ip -> mEvents.add("seeked"));
        player.setOnCompletionListener(ip -> mEvents.add("completed"));
        player.setOnAutoPausedListener(ip -> mEvents.add("auto-paused"));
        player.setOnAutoStartedListener(ip -> mEvents.add("auto-started"));
        player.setOnBufferingUpdateListener((ip, percent) -> mEvents.add("buffered " + percent));
        player.setOnVideoSizeChangedListener((ip, w, h) -> mEvents.add("video " + w + "x" + h));
        player.setOnErrorListener((ip, what, extra) -> mEvents.add("error " + what));
        return player;
    }

    @Test
    public void defaultOutputPlaysAFileOnTheAndroidPlayer() throws Exception {
        IPlayer player = create(PlayerCreatorManager.OUTPUT_TYPE_DEFAULT);
        assertTrue(player instanceof DefaultPlayerImpl);
        player.setDataSource(mContext, SONG);
        player.prepareAsync();
        Host.run(200);
        assertTrue(mEvents.contains("prepared"));
        assertEquals(60000, player.getDuration());
        player.start();
        Host.run(1000);
        assertTrue(player.isPlaying());
        // With a 100 ms seek delay the position stays put right after seekTo and reaches 30000
        // only once the seek completes.
        mShadow.setSeekDelay(100);
        int before = player.getCurrentPosition();
        player.seekTo(30000);
        assertEquals(before, player.getCurrentPosition());
        Host.run(200);
        assertTrue(mEvents.contains("seeked"));
        assertTrue(player.getCurrentPosition() >= 30000);

        // flash(5000) moves the position from at least 30000 to at least 35000. With a single
        // chapter, prevChapter goes back to the start.
        player.flash(5000);
        Host.run(200);
        assertTrue(player.getCurrentPosition() >= 35000);
        assertEquals(1, player.getNumOfChapter());
        player.prevChapter();
        Host.run(200);
        assertTrue(player.getCurrentPosition() < 1000);
        player.setMute(true);
        assertEquals(0f, mShadow.getLeftVolume(), 0f);
        player.setLooping(true);
        assertTrue(player.isLooping());
        player.pause();
        assertFalse(player.isPlaying());
        player.stop();
        // The default player accepts DTCP-IP sources but not progressive download, whose setter
        // throws.
        assertTrue(player.isMethodSupported(Method.SetDataSourceDtcpIp));
        assertFalse(player.isMethodSupported(Method.SetDataSourceProgressiveDL));
        assertThrows(UnsupportedOperationException.class,
                () -> player.setDataSourceProgressiveDL(mContext, SONG, 100));

        player.reset();
        // The DTCP-IP call is expected to turn into this single URI carrying host, port, content
        // URI, position and seek type. Media info is registered under that URI with no prepare
        // delay, and getSourceUri confirms the player used it.
        Uri dtcp = Uri.parse("dtcpip://AKEHost=localhost,AKEPort=8000,URI=http://localhost/c1,"
                + "CurrentPosition=500,SeekType=Byte");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mContext, dtcp),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
        player.setDataSourceDtcpIp(mContext, Uri.parse("http://localhost/c1"), "localhost", 8000,
                20000, IPlayer.DtcpSeekType.BYTE, 500);
        player.prepare();
        assertEquals(dtcp, mShadow.getSourceUri());
        assertEquals(20000, player.getDuration());

        // Without listeners of its own, the player still ends its seeks and winds after
        // prepareAsync.
        IPlayer bare = PlayerCreatorManager.getInstance().create(mContext,
                PlayerCreatorManager.OUTPUT_TYPE_DEFAULT, null);
        bare.setDataSource(mContext, SONG);
        bare.prepareAsync();
        Host.run(200);
        bare.setPlaySpeed(4f);
        assertTrue(Host.runUntil(3000, () -> bare.getCurrentPosition() > 3000));
        bare.setPlaySpeed(IPlayer.NORMAL_PLAY_SPEED);
        mShadow.setSeekDelay(100);
        bare.seekTo(30000);
        Host.run(200);
        assertTrue(bare.getCurrentPosition() >= 30000);
    }

    @Test
    public void playSpeedWindsByTimedSeeksWithinTheBufferedPart() throws Exception {
        IPlayer player = create(PlayerCreatorManager.OUTPUT_TYPE_DEFAULT);
        player.setDataSource(mContext, SONG);
        // prepare runs synchronously here, and setPlaySpeed(4f) alone starts playback, as
        // isPlaying shows.
        player.prepare();
        player.seekTo(10000);
        Host.run(100);
        player.setPlaySpeed(4f);
        assertTrue(player.isPlaying());
        assertTrue(Host.runUntil(3000, () -> player.getCurrentPosition() > 13000));
        player.setPlaySpeed(-4f);
        // Winding back has to drop the position more than 2000 below this value.
        int wound = player.getCurrentPosition();
        assertTrue(Host.runUntil(3000, () -> player.getCurrentPosition() < wound - 2000));
        player.setPlaySpeed(IPlayer.NORMAL_PLAY_SPEED);

        // Winding onto the head or the end completes once and stops there.
        player.seekTo(1000);
        Host.run(100);
        player.setPlaySpeed(-6f);
        Host.run(2000);
        assertEquals(0, player.getCurrentPosition());
        player.seekTo(59000);
        Host.run(100);
        player.setPlaySpeed(6f);
        Host.run(1000);
        assertEquals(60000, player.getCurrentPosition());
        assertEquals(2, Collections.frequency(mEvents, "completed"));

        // Reaches the buffering listener the player installed on the MediaPlayer and fires it with
        // 25 percent; the player passes this on as buffered 25.
        java.lang.reflect.Field buffering = MediaPlayer.class.getDeclaredField("mOnBufferingUpdateListener");
        buffering.setAccessible(true);
        ((MediaPlayer.OnBufferingUpdateListener) buffering.get(mMediaPlayer)).onBufferingUpdate(mMediaPlayer, 25);
        assertTrue(mEvents.contains("buffered 25"));
        // 25 percent of 60000 is 15000. Winding at 4x from 14000 is expected to end at 15100
        // within 100, close to that mark.
        player.seekTo(14000);
        Host.run(100);
        player.setPlaySpeed(4f);
        Host.run(100);
        assertEquals(15100, player.getCurrentPosition(), 100);

        // A reset forgets a pending seek and the buffered part.
        player.setPlaySpeed(IPlayer.NORMAL_PLAY_SPEED);
        // The 10000 ms delay keeps the seek to 5000 pending when reset runs. After preparing again
        // the position is 0, and winding from 40000, well past the old 15000 mark, still moves
        // forward.
        mShadow.setSeekDelay(10000);
        player.seekTo(5000);
        player.reset();
        player.setDataSource(mContext, SONG);
        player.prepare();
        assertEquals(0, player.getCurrentPosition());
        mShadow.setSeekDelay(0);
        player.seekTo(40000);
        Host.run(100);
        player.setPlaySpeed(4f);
        Host.run(100);
        assertTrue(player.getCurrentPosition() > 40000);
    }

    @Test
    public void dlnaOutputPlaysASourceOnTheRenderer() throws Exception {
        File movie = File.createTempFile("movie", ".mp4");
        // Each line sets a property the DLNA player reports below: duration, audio languages,
        // subtitles, chapter starts and video size.
        Files.write(movie.toPath(), ("duration=10000\naudio=eng,jpn\nsubtitle=eng\n"
                + "chapters=0,4000,8000\nvideo=640x360\n").getBytes());
        IPlayer player = create(PlayerCreatorManager.OUTPUT_TYPE_DLNA);
        // Starting before a data source is set throws, and so does pausing a prepared player that
        // hasn't started.
        assertThrows(IllegalStateException.class, player::start);
        player.setDataSource(mContext, Uri.fromFile(movie));
        player.prepare();
        Host.run(50);
        // The video size is reported before prepared.
        assertEquals("[video 640x360, prepared]", mEvents.toString());
        assertEquals(10000, player.getDuration());
        assertEquals(2, player.getNumOfStreams(IPlayer.StreamType.Audio));
        // Audio streams keep file order, so index 1 is jpn.
        assertEquals("jpn", player.getStreamInfo(IPlayer.StreamType.Audio, 1).getLanguage());
        player.selectStream(IPlayer.StreamType.Subtitle, 0);
        assertEquals(0, player.getSelectedIndex(IPlayer.StreamType.Subtitle));
        assertThrows(IllegalStateException.class, player::pause);

        player.start();
        Host.run(1000);
        assertEquals(1000, player.getCurrentPosition(), 100);
        // From about 1000 the next chapter start is 4000, which is chapter 1; this jump adds the
        // seeked event.
        player.nextChapter();
        assertEquals(1, player.getCurrentChapter());
        // At 2x, 1000 ms of play from 4000 reaches 6000.
        player.setPlaySpeed(2f);
        Host.run(1000);
        assertEquals(6000, player.getCurrentPosition(), 150);
        // ClockEngine.latest() acts as the device. Pausing there stops playback and reports
        // auto-paused, and starting again reports auto-started.
        ClockEngine.latest().pauseByDevice();
        Host.run(50);
        assertFalse(player.isPlaying());
        ClockEngine.latest().startByDevice();
        // From about 6000 at 2x, 2500 ms covers the 4000 remaining to 10000, so the track
        // completes and playback stops.
        Host.run(2500);
        assertEquals("[video 640x360, prepared, seeked, auto-paused, auto-started, completed]",
                mEvents.toString());
        assertFalse(player.isPlaying());
        assertTrue(player.getMetadata(false, false) != null);

        // After the end, start plays from the beginning; after a stop, prepareAsync prepares again.
        player.start();
        Host.run(200);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() < 1000);
        player.stop();
        player.prepareAsync();
        Host.run(200);
        assertEquals(2, Collections.frequency(mEvents, "prepared"));
        // The DLNA player takes no DTCP-IP sources, and after release start throws again.
        assertFalse(player.isMethodSupported(Method.SetDataSourceDtcpIp));
        player.release();
        assertThrows(IllegalStateException.class, player::start);
    }

    @Test
    public void creatorsCanBeReplacedAndAMissingOneGivesNoPlayer() {
        PlayerCreatorManager manager = PlayerCreatorManager.getInstance();
        IPlayer mine = create(PlayerCreatorManager.OUTPUT_TYPE_DEFAULT);
        // The replacement creator returns the same player object for every DLNA request.
        manager.setPlayerCreatorForOutput(PlayerCreatorManager.OUTPUT_TYPE_DLNA, (context, args) -> mine);
        assertSame(mine, manager.create(mContext, PlayerCreatorManager.OUTPUT_TYPE_DLNA, null));
        // Puts a DlnaPlayerCreator back, so later DLNA creations on this manager stop returning
        // the test's player.
        manager.setPlayerCreatorForOutput(PlayerCreatorManager.OUTPUT_TYPE_DLNA, new DlnaPlayerCreator());
        // Output 7 has no creator and gives null. setPlayerCreatorForOutput(7, null) and a create
        // call with a null context both throw IllegalArgumentException.
        assertNull(manager.create(mContext, 7, null));
        assertThrows(IllegalArgumentException.class, () -> manager.setPlayerCreatorForOutput(7, null));
        assertThrows(IllegalArgumentException.class,
                () -> manager.create(null, PlayerCreatorManager.OUTPUT_TYPE_DEFAULT, null));
    }
}
