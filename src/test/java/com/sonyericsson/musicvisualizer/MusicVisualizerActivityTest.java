/*
 * Robolectric tests of MusicVisualizerActivity against the music service returned by
 * Phone.withLibrary(false). What the activity tells the renderer is read as text lines from
 * RendererLog. The told helper polls the log under Host.runUntil, buffers the lines in mTold, and
 * consumes them up to the matched line, so successive calls check lines in the order they were
 * logged. Tests drive the activity through views, menu items, dialogs, broadcasts, touch and key
 * events, and the service's binder. They check the mini player's texts, toasts, stored
 * preferences, and that restarts shut the renderer down and initialize it again. tearDown takes
 * any started activity through pause, stop and destroy.
 */
package com.sonyericsson.musicvisualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.music.IPlayback;
import com.sonyericsson.musicvisualizer.MusicVisualizerDefinition.UXTheme;
import com.sonyericsson.musicvisualizer.host.Host;
import com.sonyericsson.musicvisualizer.host.MusicPlaybackService;
import com.sonyericsson.musicvisualizer.host.MusicPlaybackService.Entry;
import com.sonyericsson.musicvisualizer.host.Phone;
import com.sonyericsson.musicvisualizer.host.RendererLog;
import com.sonyericsson.musicvisualizer.serviceconnection.Worker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.LongSupplier;

@RunWith(RobolectricTestRunner.class)
public class MusicVisualizerActivityTest {

    /**
     * Upper bound of host time for each wait on the renderer or the UI.
     */
    private static final long WAIT_MS = 8000;

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Log text already taken from RendererLog but not yet consumed by a matching told call.
     */
    private final StringBuilder mTold = new StringBuilder();
    private MusicPlaybackService mService;
    private ActivityController<MusicVisualizerActivity> mController;
    private MusicVisualizerActivity mActivity;

    @Before
    public void setUp() {
        // Discards whatever earlier tests left in the log before this test starts.
        RendererLog.take();
        // Kept so that tests can bind to it, replace its queue and start playback.
        mService = Phone.withLibrary(false);
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    /** Starts the activity; returns what the renderer was told of the music. */
    private String start() {
        // Robolectric's setup takes the activity through create, start and resume, so the renderer
        // begins at once.
        mController = Robolectric.buildActivity(MusicVisualizerActivity.class).setup();
        mActivity = mController.get();
        return told("music title=");
    }

    /** Waits until the renderer is told a line that contains the text; returns that line. */
    private String told(String text) {
        // A one-element array, so the lambda can store the match.
        String[] line = new String[1];
        assertTrue("renderer told " + text + " in:\n" + mTold, Host.runUntil(WAIT_MS, () -> {
            mTold.append(RendererLog.take());
            // Every buffered line is scanned, and the last match wins: with "theme A" and then
            // "theme B" buffered, told("theme ") returns "theme B".
            for (String each : mTold.toString().split("\n")) {
                if (each.contains(text)) {
                    line[0] = each;
                }
            }
            return line[0] != null;
        }));
        // Deletes the buffer through the end of the match. Earlier lines go with it, and later
        // lines stay for the next told call.
        mTold.delete(0, mTold.indexOf(line[0]) + line[0].length());
        return line[0];
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // performClick returns true only if a click listener ran, so this also proves the view is
        // wired.
        assertTrue(mActivity.findViewById(id).performClick());
    }

    private void menu(int id) {
        shadowOf(mActivity).clickMenuItem(id);
    }

    private void broadcast(Intent intent) {
        mContext.sendBroadcast(intent);
        // 300 ms of host time lets the receiver handle the broadcast before the test checks.
        Host.run(300);
    }

    @Test
    public void startsFromTheManifestWithMiniPlayerAndMenu() {
        mController = Robolectric.buildActivity(MusicVisualizerActivity.class).setup();
        mActivity = mController.get();

        assertTrue(mActivity.findViewById(R.id.play_pause_button).isShown());
        assertTrue(mActivity.findViewById(R.id.mode_change).isShown());
        Menu menu = shadowOf(mActivity).getOptionsMenu();
        assertEquals("Theme", menu.findItem(R.id.theme).getTitle());
        assertEquals("Info", menu.findItem(R.id.info).getTitle());
    }

    @Test
    public void aRefusedServiceStartBindsNothing() {
        // From targetSdk 21 on, Android refuses the implicit intent of the music service.
        mContext.getApplicationInfo().targetSdkVersion = 21;
        mController = Robolectric.buildActivity(MusicVisualizerActivity.class).setup();
        // No bound connection is left after the refused start.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void visualizesTheCurrentTrackAndFeedsItsPosition() {
        mController = Robolectric.buildActivity(MusicVisualizerActivity.class).setup();
        mActivity = mController.get();

        String theme = told("theme ");
        // The renderer gets a concrete theme, never Random itself.
        assertNotEquals("theme Random", theme);
        assertTrue(told("screen ").matches("screen \\d+x\\d+"));
        // Every field of the first queued track, including a cover art of 65536 bytes.
        assertEquals("music title=Morning Light artist=Aoi album=Sunrise length=215000"
                + " smfmf=Version0(0 bytes) lyrics=0 coverart=65536 bytes playstate=Play",
                told("music "));
        // Position feeding reaches the renderer once playback is reported.
        assertTrue(Host.runUntil(WAIT_MS, () -> RendererLog.position() > 0));

        // A reconnect of the music service keeps one feeding thread.
        LongSupplier feeding = () -> Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof UXPlayPositionFeedingThread).count();
        long before = feeding.getAsLong();
        ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication())
                .getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(null);
        // Reconnects with a fresh binder from the same service, as a restarted service would.
        connection.onServiceConnected(null, mService.onBind(null));
        assertEquals(before, feeding.getAsLong());
    }

    @Test
    public void entryWithoutMediaStoreIdShowsTheServicesData() throws Exception {
        IPlayback playback = IPlayback.Stub.asInterface(mService.onBind(null));
        // Steps the queue forward to the entry that has no media-store id.
        for (int i = 0; i < Phone.NO_ID_POSITION; i++) {
            playback.next();
        }
        assertEquals("music title=Live Stream artist=Radio album=On Air length=60000"
                + " smfmf=Version0(0 bytes) lyrics=0 coverart=65536 bytes playstate=Play", start());
        assertEquals("Live Stream", text(R.id.track_name));
        // The entry carries its plugin's icon, so its own art is asked for and shown.
        ImageView art = mActivity.findViewById(R.id.album_art);
        assertTrue(Host.runUntil(WAIT_MS, () -> String.valueOf(shadowOf(
                ((BitmapDrawable) art.getDrawable()).getBitmap()).getCreatedFromPath()).endsWith("stream.png")));
        // The track before it, the entry, and that track again: its data each time.
        playback.prev();
        told("music title=Night Drive");
        playback.next();
        told("music title=Live Stream");
        playback.prev();
        told("music title=Night Drive");

        // A next entry whose length has not come yet does not take this entry's length.
        mActivity.getCoreEventListener().onTrackIdUpdated(-1, "/late.mp3");
        mActivity.getCoreEventListener().onAlbumIdUpdated(-1);
        Host.run(300);
        // The late entry gets the generic failure toast, and no "Unknown track" data reaches the
        // renderer.
        assertEquals(mContext.getString(R.string.visualizer_strings_playback_error_generic_failure_txt),
                ShadowToast.getTextOfLatestToast());
        assertFalse(RendererLog.take().contains("Unknown track"));

        // An entry of length 0 after a media-store track: the renderer is not told of it.
        mService.setQueue(Arrays.asList(Entry.file(Phone.file("silence.mp3", ""), "Silence", "None",
                "Void", 0, null, null), Entry.track(Phone.TRACK_WITH_LYRICS)));
        mService.play();
        // From the started first entry, next reaches Night Drive.
        playback.next();
        told("music title=Night Drive");
        // The toast count is cleared so that only a toast from the following step counts.
        ShadowToast.reset();
        // This step is expected to land on the zero-length Silence entry.
        playback.next();
        assertTrue(Host.runUntil(WAIT_MS, () -> ShadowToast.shownToastCount() > 0));
        // A further second of host time gives any late renderer call a chance to appear before the
        // log is checked.
        Host.run(1000);
        assertFalse(RendererLog.take().contains("Silence"));
    }

    @Test
    public void miniPlayerShowsNamesAndAlbumArtOrTheUnknownTexts() throws Exception {
        start();
        // Names arrive asynchronously, so the test waits for the album name before reading the
        // other fields.
        assertTrue(Host.runUntil(WAIT_MS, () -> text(R.id.album_name).equals("Sunrise")));
        assertEquals("Morning Light", text(R.id.track_name));
        assertEquals("Aoi", text(R.id.artist_name));
        ImageView art = mActivity.findViewById(R.id.album_art);
        assertTrue(Host.runUntil(WAIT_MS, () -> ((BitmapDrawable) art.getDrawable()).getBitmap() != null));

        click(R.id.next_button);
        // The second track has no artist or album, so the mini player falls back to the unknown
        // texts.
        assertTrue(Host.runUntil(WAIT_MS, () -> text(R.id.album_name).equals("Unknown album")));
        assertEquals("Rain Song", text(R.id.track_name));
        assertEquals("Unknown artist", text(R.id.artist_name));
    }

    @Test
    public void playPauseButtonPausesThroughTheServiceAndTellsTheRenderer() {
        start();
        MusicVisualizerPlayPauseButton button = mActivity.findViewById(R.id.play_pause_button);
        // The content description names the action, so it reads Pause while the music plays.
        assertTrue(Host.runUntil(WAIT_MS, () -> "Pause".contentEquals(button.getContentDescription())));

        click(R.id.play_pause_button);
        assertEquals("playstate Pause", told("playstate "));
        assertTrue(Host.runUntil(WAIT_MS, () -> "Play".contentEquals(button.getContentDescription())));

        click(R.id.play_pause_button);
        assertEquals("playstate Play", told("playstate "));
    }

    @Test
    public void nextAndPreviousVisualizeTheNewTrackInAnotherRandomTheme() {
        start();
        // The random theme drawn for the current track is stored in preferences.
        UXTheme before = MusicVisualizerPreference.getVisualizeThemeForRandom(mContext);

        click(R.id.next_button);
        // The surface is added again for the new track, and the renderer starts again on it.
        told("shutdown");
        told("initialize");
        String theme = told("theme ");
        // A new track draws a different random theme and stores it in place of the old one.
        assertNotEquals("theme " + before, theme);
        assertEquals("theme " + MusicVisualizerPreference.getVisualizeThemeForRandom(mContext), theme);
        // Rain Song carries smfmf data of Version2 and 26 bytes.
        assertTrue(told("music title=").startsWith("music title=Rain Song artist=Unknown artist"
                + " album=Unknown album length=150000 smfmf=Version2(26 bytes)"));

        click(R.id.next_button);
        assertTrue(told("music title=Night Drive").contains("title=Night Drive artist=Kenji album=City"
                + " length=180000 smfmf=Version0(0 bytes) lyrics=3"));
        // The first lyric line is sent with its time of 1000 ms.
        assertEquals("lyric 1000 Lights on the road", told("lyric "));
        click(R.id.prev_button);
        told("music title=Rain Song");

        // A queued track that has been removed from the media store: no data, and a toast.
        mService.setQueue(Arrays.asList(Entry.track(99), Entry.track(Phone.TRACK_WITH_ART)));
        // The first next from Rain Song is expected to reach Morning Light in the new queue.
        click(R.id.next_button);
        told("music title=Morning Light");
        ShadowToast.reset();
        // The following next lands on the removed entry: the renderer shuts down, a toast is
        // shown, and no music line follows.
        click(R.id.next_button);
        told("shutdown");
        assertTrue(Host.runUntil(WAIT_MS, () -> ShadowToast.shownToastCount() > 0));
        Host.run(1000);
        // Unconsumed lines in mTold are checked too, because told may have buffered lines after
        // "shutdown".
        assertFalse((mTold + RendererLog.take()).contains("music "));
    }

    @Test
    public void miniPlayerPlayStateChangeRebuildsTheVisualizerAndThePlayer() {
        start();
        // Called directly; the renderer is initialized again, and the play button is still shown.
        mActivity.onMiniPlayerPlayStateChanged();
        told("initialize");
        assertTrue(mActivity.findViewById(R.id.play_pause_button).isShown());
    }

    @Test
    public void serviceWorkersClosedWhenEmptyRunTheTasksStillQueued() {
        // Twenty workers, each closed while its second task is still queued.
        int[] finished = {0};
        for (int worker = 0; worker < 20; worker++) {
            // Each worker gets two no-op tasks and is closed right after posting.
            Worker each = new Worker(10);
            for (int task = 0; task < 2; task++) {
                each.post(new Worker.Task() {
                    @Override
                    public void onExecute() {
                    }

                    @Override
                    public void onFinish() {
                        finished[0]++;
                    }
                });
            }
            each.closeWhenEmpty();
        }
        // All 40 tasks (20 workers times 2) must reach onFinish, despite the early close.
        assertTrue(Host.runUntil(WAIT_MS, () -> finished[0] == 40));
    }

    @Test
    public void hidingTheMiniPlayerHidesTheActionBarAndIsKeptAcrossARestart() {
        start();
        click(R.id.mode_change);
        // 600 ms of host time lets the mode change complete before visibility is checked.
        Host.run(600);
        assertFalse(mActivity.getActionBar().isShowing());
        assertFalse(mActivity.findViewById(R.id.play_pause_button).isShown());
        assertTrue(mActivity.findViewById(R.id.mode_change_hide).isShown());

        mController.pause().stop().destroy();
        // The new activity reads back the hidden state and starts without the action bar or the
        // mini player.
        start();
        assertFalse(mActivity.getActionBar().isShowing());
        assertFalse(mActivity.findViewById(R.id.play_pause_button).isShown());

        click(R.id.mode_change_hide);
        Host.run(600);
        assertTrue(mActivity.getActionBar().isShowing());
        assertTrue(mActivity.findViewById(R.id.play_pause_button).isShown());
    }

    @Test
    public void tappingTheAlbumArtOrHomeCloses() {
        start();
        // Tapping the art background finishes the activity, and so does the home menu item.
        click(R.id.album_art_bg);
        assertTrue(mActivity.isFinishing());
        mController.pause().stop().destroy();

        start();
        menu(android.R.id.home);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void themeMenuStoresThePickedThemeOrDrawsARandomOneAndCancelKeepsIt() {
        start();
        menu(R.id.theme);
        // Item 0 of the theme list is Random, so a theme's list index is its ordinal plus one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(UXTheme.Balloon.ordinal() + 1);
        assertEquals("theme Balloon", told("theme "));
        assertEquals(UXTheme.Balloon, MusicVisualizerPreference.getVisualizeTheme(mContext));

        menu(R.id.theme);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Picking Random stores Random but sends the renderer a concrete theme, which is also
        // stored as the random pick.
        String drawn = told("theme ");
        assertNotEquals("theme Balloon", drawn);
        assertEquals(UXTheme.Random, MusicVisualizerPreference.getVisualizeTheme(mContext));
        assertEquals(drawn, "theme " + MusicVisualizerPreference.getVisualizeThemeForRandom(mContext));

        menu(R.id.theme);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel closes the dialog, keeps the stored preference and sends no theme to the
        // renderer.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.run(300);
        assertFalse(dialog.isShowing());
        assertEquals(UXTheme.Random, MusicVisualizerPreference.getVisualizeTheme(mContext));
        assertFalse(RendererLog.take().contains("theme "));
    }

    @Test
    public void infoMenuShowsTheInfoDialog() {
        start();
        menu(R.id.info);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mContext.getString(R.string.visualizer_strings_tips_dialog_desc_txt),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void tapOnTheVisualizerReachesTheRenderer() {
        start();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart reach the renderer as one touch at
        // 100,150.
        mActivity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 150, 0));
        mActivity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 150, 0));
        assertEquals("touch 100,150", told("touch "));
    }

    @Test
    public void coverArtRequestIsAnsweredWithAlbumArts() {
        // With the Albums theme, the renderer requests cover art for 3 albums, and the activity
        // answers with all 3 carrying art.
        MusicVisualizerPreference.setVisualizerTheme(mContext, UXTheme.Albums);
        start();
        assertEquals("request coverart 3", told("request coverart"));
        assertEquals("coverart 3 fetched, 3 with art", told("fetched"));
    }

    @Test
    public void broadcastsSetKeepScreenOnShowErrorsAndRebuildOnMediaRemoval() {
        start();
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // HDMI plugged in clears the keep-screen-on flag; unplugged sets it again.
        broadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        assertEquals(0, mActivity.getWindow().getAttributes().flags & keepOn);
        broadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", false));
        assertEquals(keepOn, mActivity.getWindow().getAttributes().flags & keepOn);

        // Each error code from the music app maps to its own toast text: 10 is unknown media, 40
        // is a security error, 30 is a generic failure.
        int[][] errors = {
            {10, R.string.visualizer_strings_playback_error_media_unknown_txt},
            {40, R.string.visualizer_strings_playback_error_media_security_txt},
            {30, R.string.visualizer_strings_playback_error_generic_failure_txt},
        };
        for (int[] error : errors) {
            broadcast(new Intent("com.sonyericsson.music.PLAYBACK_ERROR").putExtra("ERROR_CODE", error[0]));
            assertEquals(mContext.getString(error[1]), ShadowToast.getTextOfLatestToast());
        }

        // Removing media rebuilds the visualizer: the renderer initializes again and is told of
        // the current track.
        broadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///mnt/usb")));
        told("initialize");
        told("music title=Morning Light");
    }

    @Test
    public void rotationKeepsTheThemeAndDpadMovesFocusToTheHiddenMiniPlayer() {
        // The mini player is hidden before start, so focus has to move to the hide control.
        MusicVisualizerPreference.setMiniPlayerStatus(mContext, false);
        start();
        UXTheme theme = MusicVisualizerPreference.getVisualizeThemeForRandom(mContext);
        Configuration landscape = new Configuration(mActivity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // After the change to landscape, the renderer initializes again with the same random
        // theme, not a new one.
        mController.configurationChange(landscape);
        told("initialize");
        assertEquals("theme " + theme, told("theme "));

        // The D-pad down event is consumed, and it moves focus to the mini player's hide control.
        assertTrue(mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertTrue(mActivity.findViewById(R.id.mode_change_hide).hasFocus());
    }
}
