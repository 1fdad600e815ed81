/*
 * Hosts a full-screen music visualizer: a FrameLayout stacks an inflated mini-player view over a
 * visualizer surface view, under an overlaid action bar whose visibility follows the mini player.
 * doResume builds the mini player, the core event listener and the surface view, and registers a
 * broadcast receiver. doPause undoes this, and the two are called in pairs to rebuild the scene on
 * configuration changes, play-state changes and storage removal. Playback broadcasts go to the
 * core listener and the mini player, and a new track id or path rebuilds the core, rolling another
 * theme when the saved theme is Random. Single taps go to the core listener, D-pad releases move
 * focus to the mini player, and the menu opens theme and info dialogs.
 */
package com.sonyericsson.musicvisualizer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sonyericsson.musicvisualizer.MusicVisualizerDefinition.UXTheme;
import com.sonyericsson.musicvisualizer.MusicVisualizerMiniPlayer.UXMiniPlaterListener;
import com.sonyericsson.musicvisualizer.MusicVisualizerThemeSelectDialog.UXThemeSelectDialogListener;
import com.sonyericsson.musicvisualizer.util.MusicVisualizerDebugUtil;

import java.util.EnumSet;
import java.util.Random;

/**
 * Main Activity class.
 * All UI components are initialized and managed here.
 *
 */
public class MusicVisualizerActivity extends Activity implements OnGestureListener,
                                                                 UXThemeSelectDialogListener,
                                                                 UXMiniPlaterListener,
                                                                 AnimationListener {

    private static final String TAG = "VisualizerActivity";

    /**
     * Created in doResume and set to null in doPause. It builds the visualizer core and receives
     * single taps, theme changes and playback broadcasts.
     */
    private MusicVisualizerCommonCoreEventListener mCoreEventListener = null;
    /**
     * Visualizer surface, kept below the mini player in mBaseLayout. doPause removes it and sets
     * it to null, so doResume creates a new one.
     */
    private UXVisualizerSurfaceView mCoreSurfaceView = null;
    /**
     * Replaced on every full doResume pass. onStop drops it, and onConfigurationChanged recycles
     * its bitmap and drops it.
     */
    private MusicVisualizerMiniPlayer mPlayer;
    private ActionBar mActionBar;
    private GestureDetector mGestureDetector = null;
    private MusicVisualizerThemeSelectDialog mThemeSelectDialog = null;
    private MusicVisualizerInfoDialog mInfoDialog = null;
    private FrameLayout mBaseLayout = null;
    /**
     * Inflated from the miniplayer layout and reused across doResume passes until doPause or
     * onConfigurationChanged removes it and sets it to null.
     */
    private View mPlayerView = null;
    private Window mWindow = null;
    /**
     * True while mMediaPlayerListener is registered, so doPause unregisters only what was
     * registered and doResume registers only once.
     */
    private boolean mRegistered = false;
    /**
     * Set when a new track or removed storage should make generateNextTheme roll another random
     * theme. generateNextTheme clears it on every call.
     */
    private boolean mNeedToChangeTheme = false;
    /**
     * ILLEGAL_TRACK_ID means no track id is known.
     */
    private int mTrackId = MusicVisualizerDefinition.ILLEGAL_TRACK_ID;
    /**
     * Path of the last track seen. It is only used as the new-track test when no track id is
     * known.
     */
    private String mCurrentPath = null;
    /**
     * Direction of the running slide animation. onAnimationEnd reads it to tell the mini player
     * whether the slide ended shown (true) or hidden (false).
     */
    private boolean mIsToBeShown = false;
    /**
     * Makes doResume run once per doPause. doPause sets it back to false.
     */
    private boolean mIsResumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.checkTotalTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "onCreate");

        // Makes the hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mWindow = getWindow();
        MusicVisualizerDebugUtil.showLog(TAG, "create");
        // A window feature must be requested before content is added, so this comes before
        // setContentView. The overlay lets the action bar float over the visualizer instead of
        // shrinking it.
        mWindow.requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        mBaseLayout = new FrameLayout(this);
        setContentView(mBaseLayout);
        mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes the
        // activity.
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart() {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "onStart");
        try {
            // A new detector is built on each start with this activity as listener, so the gesture
            // callbacks below receive what onTouchEvent feeds it.
            mGestureDetector = new GestureDetector(getApplicationContext(), this);
            MusicVisualizerDebugUtil.showLog(TAG, "GestureDetector");
        } catch (NullPointerException error) {
            MusicVisualizerDebugUtil.showLog(TAG, "NullPointerException: " + error.getMessage());
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "onResume");
        // The screen is kept on only while resumed. onPause clears the flag, and the HDMI
        // broadcast can also toggle it.
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        doResume();
        super.onResume();
    }

    /**
     * Builds the whole scene in order: receiver, mini player, core listener, surface view, core,
     * and finally the action bar state from the saved mini-player preference. Each step reuses
     * what still exists, so after doPause only the parts doPause removed are made again.
     */
    private void doResume() {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "doResume");
        // A second call without doPause in between returns here and leaves the existing player and
        // core untouched.
        if (mIsResumed) {
            MusicVisualizerDebugUtil.showLog(TAG, "doResume : already called.");
            return;
        }
        mIsResumed = true;
        if (!mRegistered) {
            registerBroadcastReceiver();
            mRegistered = true;
        }
        // mPlayerView survives onStop, so a restart reuses the same inflated view. doPause sets it
        // to null, which forces a fresh inflate here.
        if (mPlayerView == null) {
            mPlayerView = getLayoutInflater().inflate(R.layout.miniplayer, null);
        }
        // An older player still held here, for example after onPause without onStop, has its
        // bitmap recycled before it is replaced.
        if (mPlayer != null) {
            mPlayer.doRecycleBitmap();
            mPlayer = null;
        }
        mPlayer = new MusicVisualizerMiniPlayer(getApplicationContext(), mPlayerView);
        mPlayer.setUXMiniPlaterListener(this);

        if (mCoreEventListener == null) {
            MusicVisualizerDebugUtil.showLog(TAG, "mCoreEventListener created");
            mCoreEventListener = new MusicVisualizerCommonCoreEventListener(getApplicationContext());
        }
        // The player is new on every pass, so the core listener is handed the new player's
        // playback controller each time.
        mCoreEventListener.setPlaybackController(mPlayer.getPlaybackController());

        if (mCoreSurfaceView == null) {
            MusicVisualizerDebugUtil.showLog(TAG, "mCoreSurfaceView create");
            mCoreSurfaceView = new UXVisualizerSurfaceView(this);
        }
        if (mPlayer != null) {
            mPlayer.doResume();
        }
        // createCore runs after the player view and surface view exist, so it can add both and
        // stack the mini player above the visualizer.
        createCore();
        if (mActionBar != null) {
            // The saved preference decides whether the action bar shows, matching the mini
            // player's shown or hidden state.
            if (MusicVisualizerPreference.isMiniPlayerShown(getApplicationContext())) {
                showActionBar();
            } else {
                hideActionBar();
            }
        }
    }

    /**
     * Rolls the theme if needed, builds the core on the surface view, and makes both views
     * children of mBaseLayout with the mini player on top. doResume calls it, and so does the
     * receiver on a new track after removing the surface view.
     */
    private void createCore() {
        // Runs before createCore on the listener, so any new random-theme choice is already stored
        // when the core is built.
        generateNextTheme();
        if (mCoreEventListener != null && mCoreSurfaceView != null) {
            mCoreEventListener.createCore(mCoreSurfaceView);
        }
        if (mCoreSurfaceView != null && mBaseLayout != null) {
            MusicVisualizerDebugUtil.showLog(TAG, "indexOfChild: " + mBaseLayout.indexOfChild(mCoreSurfaceView));
            // indexOfChild returns -1 when the view is not a child. A view that already has a
            // parent cannot be added again, so it is only added when absent.
            if (mBaseLayout.indexOfChild(mCoreSurfaceView) == -1) {
                mBaseLayout.addView(mCoreSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
                // Keeping the surface unfocusable leaves D-pad focus to the mini player, which is
                // where dispatchKeyEvent sends it.
                mCoreSurfaceView.setFocusable(false);
            }
        }
        if (mPlayerView != null && mBaseLayout != null) {
            MusicVisualizerDebugUtil.showLog(TAG, "indexOfChild: " + mBaseLayout.indexOfChild(mPlayerView));
            // FrameLayout draws later children on top. If the surface view was just re-added, the
            // existing player view is brought to front so it stays above the visualizer.
            if (mBaseLayout.indexOfChild(mPlayerView) == -1) {
                mBaseLayout.addView(mPlayerView, new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT));
            } else {
                mBaseLayout.bringChildToFront(mPlayerView);
            }
        }
    }

    /**
     * Acts only when the saved theme is Random. It keeps a separate stored random choice and
     * rerolls it only when mNeedToChangeTheme is set, or when that stored choice is still Random
     * itself.
     */
    private void generateNextTheme() {
        MusicVisualizerDebugUtil.showLog(TAG, "generateNextTheme");
        if (MusicVisualizerPreference.getVisualizeTheme(getApplicationContext()).
                       equals(MusicVisualizerDefinition.UXTheme.Random)) {
            MusicVisualizerDebugUtil.showLog(TAG, "Random");
            UXTheme currentTheme =
                MusicVisualizerPreference.getVisualizeThemeForRandom(getApplicationContext());
            Random rand = new Random();
            // num is the count of UXTheme constants, and nextInt(num - 1) yields an index from 0
            // to num - 2. With 5 constants, for example, it yields 0 to 3, so ordinal 4 is never
            // drawn here.
            final int num = EnumSet.allOf(UXTheme.class).size();
            int nextId = rand.nextInt(num - 1);
            MusicVisualizerDebugUtil.showLog(TAG, "nextId: " + nextId);
            if (mNeedToChangeTheme) {
                MusicVisualizerDebugUtil.showLog(TAG, "currentTheme: " + currentTheme.ordinal());
                // Draws again until the index differs from the current random choice, so a flagged
                // change always lands on another theme. Example: with current ordinal 2, a draw of
                // 2 loops again and a draw of 0 ends the loop.
                while (nextId == currentTheme.ordinal()) {
                    nextId = rand.nextInt(num - 1);
                    MusicVisualizerDebugUtil.showLog(TAG, "nextId: " + nextId);
                }
                MusicVisualizerPreference.setVisualizerThemeForRandom(getApplicationContext(),
                           MusicVisualizerDefinition.UXTheme.values()[nextId]);
            } else {
                MusicVisualizerDebugUtil.showLog(TAG, "Else");
            }
            // currentTheme was read before any reroll. While it is still Random, this draw
            // replaces whatever was stored above, and it is not checked against the old choice.
            if (currentTheme.equals(UXTheme.Random)) {
                MusicVisualizerDebugUtil.showLog(TAG, "Initialize");
                nextId = rand.nextInt(num - 1);
                MusicVisualizerPreference.setVisualizerThemeForRandom(getApplicationContext(),
                           MusicVisualizerDefinition.UXTheme.values()[nextId]);
            }
        } else {
            MusicVisualizerDebugUtil.showLog(TAG, "not Random");
        }
        // Cleared on every path, so each request for a change gives at most one reroll.
        mNeedToChangeTheme = false;
    }

    @Override
    protected void onPause() {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "onPause");
        // Matches the flag set in onResume.
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        doPause();
        super.onPause();
    }

    /**
     * Undoes doResume: unregisters the receiver, pauses the player, shuts down the core listener,
     * removes both views, then clears mIsResumed so the next doResume runs fully. mPlayer itself
     * is kept, and doResume later recycles and replaces it.
     */
    private void doPause() {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "doPause");
        if (mRegistered) {
            mRegistered = false;
            // The receiver was registered with two filters. A single unregisterReceiver call
            // removes every filter registered for it.
            getApplicationContext().unregisterReceiver(mMediaPlayerListener);
        }
        if (mPlayer != null) {
            mPlayer.doPause();
        }
        if (mCoreEventListener != null) {
            // The listener is shut down and dropped, so doResume creates a new one. onSingleTapUp
            // and the track broadcasts check it for null in the meantime.
            mCoreEventListener.shutdown();
            mCoreEventListener = null;
        }
        if (mBaseLayout != null) {
            if (mCoreSurfaceView != null) {
                mBaseLayout.removeView(mCoreSurfaceView);
                mCoreSurfaceView = null;
            }
            if (mPlayerView != null) {
                mBaseLayout.removeView(mPlayerView);
                // Dropping the view makes doResume inflate a fresh miniplayer layout.
                mPlayerView = null;
            }
        }
        mIsResumed = false;
    }

    @Override
    protected void onStop() {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "onStop");
        // Stops and drops the player, so the next doResume creates a new one without recycling an
        // old bitmap.
        if (mPlayer != null) {
            mPlayer.doStop();
            mPlayer = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "onDestroy");
        if (mBaseLayout != null) {
            if (mPlayerView != null) {
                mBaseLayout.removeView(mPlayerView);
                mPlayerView = null;
            }
            mBaseLayout = null;
        }
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * Returns null between doPause and the next doResume.
     */
    public MusicVisualizerCommonCoreEventListener getCoreEventListener() {
        return mCoreEventListener;
    }

    private void showActionBar() {
        MusicVisualizerDebugUtil.showLog(TAG, "showActionBar()");
        if (mActionBar != null) {
            mActionBar.show();
        }
    }

    private void hideActionBar() {
        MusicVisualizerDebugUtil.showLog(TAG, "hideActionBar()");
        if (mActionBar != null) {
            mActionBar.hide();
        }
    }

    /**
     * Moves the focus to the mini player when a D-pad key is released
     * while the action bar is hidden.
     *
     * @param event
     *            information about a key event, See KeyEvent for more details.
     *
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ret only matters on the focus path. Every other branch returns false or the result of
        // super.
        boolean ret = true;
        // Only D-pad releases are intercepted. Key presses and all other keys go to
        // super.dispatchKeyEvent.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
                && event.getAction() == KeyEvent.ACTION_UP) {
            // If the player view lacks focus and the action bar is hidden, focus moves to the
            // player and the release is consumed. In the other cases false is returned without
            // calling super, so the release is not dispatched to the views.
            if (mPlayerView != null && !mPlayerView.hasFocus()) {
                // requestFocus.
                if (!mActionBar.isShowing()) {
                    mPlayerView.requestFocus();
                    return ret;
                }
                return false;
            }
            return false;
        }
        ret = super.dispatchKeyEvent(event);
        return ret;
    }
    /**
     * Handles the action bar menu items.
     *
     * @param item The menu item that was selected.
     *
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MusicVisualizerDebugUtil.showLog(TAG, "onOptionsItemSelected");
        // Every branch breaks out, and for every item the result of super.onOptionsItemSelected is
        // returned.
        switch (item.getItemId()) {
        case android.R.id.home:
            MusicVisualizerDebugUtil.showLog(TAG, "Home");
            finish();
            break;
        case R.id.theme:
            // A new dialog is made on each selection, with this activity passed as both arguments.
            // The activity implements the dialog listener, and onNotifyUXThemeChanged receives the
            // choice.
            mThemeSelectDialog = new MusicVisualizerThemeSelectDialog();
            if (mThemeSelectDialog != null) {
                mThemeSelectDialog.initialize(this, this);
                mThemeSelectDialog.show();
            }
            break;
        case R.id.info:
            mInfoDialog = new MusicVisualizerInfoDialog(this);
            if (mInfoDialog != null) {
                mInfoDialog.show();
            }
            break;
        default :
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes touch events to the gesture detector.
     *
     * @param event The motion event.
     *
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MusicVisualizerDebugUtil.showLog(TAG, "onTouchEvent");
        boolean handled = false;
        // Events the detector reports as handled are consumed, and all others go to the default
        // handling.
        if (mGestureDetector.onTouchEvent(event)) {
            handled = true;
            MusicVisualizerDebugUtil.showLog(TAG, "onTouchEvent true");
        } else {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    /**
     * Called when the current Configuration of the device has changed.
     *
     * @param newConfig The new device configuration.
     *
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MusicVisualizerDebugUtil.showLog(TAG, "onConfigurationChanged");
        // Clearing the flag makes the rebuild below keep the current random theme instead of
        // rolling a new one.
        mNeedToChangeTheme = false;
        // doPause already removes the player view and sets mPlayerView to null, so the player-view
        // check below finds null. The player is recycled and dropped so doResume inflates and
        // builds both anew for the new configuration.
        doPause();
        if (mPlayer != null) {
            mPlayer.doRecycleBitmap();
            mPlayer = null;
        }
        if (mPlayerView != null) {
            mBaseLayout.removeView(mPlayerView);
            mPlayerView = null;
        }
        doResume();
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }


    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }


    @Override
    public void onLongPress(MotionEvent event) {
    }


    @Override
    public void onShowPress(MotionEvent event) {
    }


    /**
     * Returning true makes scroll moves count as handled in onTouchEvent.
     */
    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        return true;
    }


    /**
     * A tap is passed to the core listener as whole-pixel coordinates. Returning false lets
     * onTouchEvent fall back to super for it.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (mCoreEventListener != null) {
            mCoreEventListener.handleTouchEvent((int)event.getX(), (int)event.getY());
        }
        return false;
    }

    /**
     * Creates the options menu.
     *
     * @param menu The options menu in which you place your items.
     *
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        // Returning true is what lets the inflated menu be displayed.
        return true;
    }

    @Override
    public void onNotifyUXThemeChanged(UXMusicData musicData, UXTheme theme) {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "onNotifyUXThemeChanged");
        if (theme.equals(UXTheme.Random)) {
            MusicVisualizerDebugUtil.showLog(TAG, "Random");
            UXTheme currentTheme =
                MusicVisualizerPreference.getVisualizeThemeForRandom(getApplicationContext());
            Random rand = new Random();
            // Same range as in generateNextTheme, 0 to num - 2, redrawn until it differs from the
            // stored random choice.
            final int num = EnumSet.allOf(UXTheme.class).size();
            int nextId = rand.nextInt(num - 1);
            while (nextId == currentTheme.ordinal()) {
                nextId = rand.nextInt(num - 1);
                MusicVisualizerDebugUtil.showLog(TAG, "nextId: " + nextId);
            }
            MusicVisualizerPreference.setVisualizerThemeForRandom(getApplicationContext(),
                           MusicVisualizerDefinition.UXTheme.values()[nextId]);
            mCoreEventListener.changeTheme(musicData, MusicVisualizerDefinition.UXTheme.values()[nextId]);
        } else {
            MusicVisualizerDebugUtil.showLog(TAG, "theme: " + theme.ordinal());
            MusicVisualizerPreference.setVisualizerTheme(getApplicationContext(), theme);
            mCoreEventListener.changeTheme(musicData, theme);
        }
    }

    @Override
    public void onMiniPlayerPlayStateChanged() {
        // Recreate playback view.
        MusicVisualizerDebugUtil.showLog(TAG, "onMiniPlayerStateChanged");
        if (mBaseLayout != null) {
            if (mCoreSurfaceView != null) {
                mBaseLayout.removeView(mCoreSurfaceView);
            }
            if (mPlayerView != null) {
                mBaseLayout.removeView(mPlayerView);
            }
        }
        // doResume runs once per doPause, so the rest is torn down before it builds anew.
        doPause();
        doResume();
    }

    /**
     * mIsToBeShown is set before the animation starts, so onAnimationEnd reports the hidden state.
     * setFillAfter(false) keeps the view from holding the animation's end transform.
     */
    private void slideOutMiniPlayer() {
        MusicVisualizerDebugUtil.showLog(TAG, "slideOutMiniPlayer");
        mIsToBeShown = false;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.miniplayer_close);
        animation.setFillAfter(false);
        animation.setFillEnabled(true);
        animation.setAnimationListener(this);
        if (mPlayerView != null) {
            mPlayerView.startAnimation(animation);
        }
    }

    /**
     * Mirrors slideOutMiniPlayer with the open animation and marks the target state as shown.
     */
    private void slideInMiniPlayer() {
        MusicVisualizerDebugUtil.showLog(TAG, "slideInMiniPlayer");
        mIsToBeShown = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.miniplayer_open);
        animation.setFillAfter(false);
        animation.setFillEnabled(true);
        animation.setAnimationListener(this);
        if (mPlayerView != null) {
            mPlayerView.startAnimation(animation);
        }
    }

    @Override
    public void onMiniPlayerDisplayStateChanged(boolean isShown) {
        // ActionBar control
        if (isShown) {
            MusicVisualizerDebugUtil.showLog(TAG, "action bar show");
            slideInMiniPlayer();
            showActionBar();
        } else {
            MusicVisualizerDebugUtil.showLog(TAG, "action bar hide");
            slideOutMiniPlayer();
            hideActionBar();
        }
    }


    /**
     * Registers the receiver for playback and storage broadcasts.
     *
     */
    private void registerBroadcastReceiver() {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "registerBroadcastReceiver");
        // Has its own guard, so a call while registered does nothing. doResume also sets
        // mRegistered after calling it.
        if (!mRegistered) {
            mRegistered = true;
            IntentFilter commandFilter = new IntentFilter();
            commandFilter.addAction(MusicVisualizerDefinition.TRACK_STARTED_INTENT);
            commandFilter.addAction(MusicVisualizerDefinition.TRACK_PAUSED_INTENT);
            commandFilter.addAction(MusicVisualizerDefinition.TRACK_PREPARED_INTENT);
            commandFilter.addAction(MusicVisualizerDefinition.TRACK_SKIPPED_INTENT);
            commandFilter.addAction(MusicVisualizerDefinition.EXTRA_PLAYBACK_POSITION_CHANGED);
            // Given as a literal action string, and the receiver reads its "state" extra.
            commandFilter.addAction("android.intent.action.HDMI_PLUGGED");
            commandFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            commandFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            commandFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            commandFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            commandFilter.addAction(MusicVisualizerDefinition.TRACK_PLAYERROR_INTENT);
            // This filter has no data scheme, so it only matches intents that carry no data uri.
            getApplicationContext().registerReceiver(mMediaPlayerListener, commandFilter);
            // The storage broadcasts carry a file: uri, which only a filter with that scheme takes.
            IntentFilter storageFilter = new IntentFilter(commandFilter);
            storageFilter.addDataScheme("file");
            getApplicationContext().registerReceiver(mMediaPlayerListener, storageFilter);
        }
    }

       /**
    * BroadcastReceiver for MediaPlayerListener
    *
    */
    private BroadcastReceiver mMediaPlayerListener =
                                  new BroadcastReceiver() {

                                      @Override
                                      public void onReceive(Context context, Intent intent) {
                                          MusicVisualizerDebugUtil.checkTime(TAG);
                                          MusicVisualizerDebugUtil.showLog(TAG, "MadiaPlayerListener onReceive");
                                          String action = intent.getAction();
                                          MusicVisualizerDebugUtil.showLog(TAG, "action: " + action);
                                          Uri mediaStorageUri = intent.getData();
                                          if (action != null) {
                                              // A missing state extra counts as unplugged, which
                                              // keeps the screen on. When plugged, the keep-on
                                              // flag is cleared.
                                              if (action.equals("android.intent.action.HDMI_PLUGGED")) {
                                                  boolean isHdmiPlugged =
                                                          intent.getBooleanExtra("state", false);
                                                  MusicVisualizerDebugUtil.showLog(TAG, "ACTION_HDMI_PLUGGED : isHdmiPlugged = " + isHdmiPlugged);
                                                  if (!isHdmiPlugged) {
                                                      mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                                  } else {
                                                      mWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                                  }
                                              } else if (action.equals(MusicVisualizerDefinition.TRACK_PAUSED_INTENT)) {
                                                  MusicVisualizerDebugUtil.showLog(TAG, "TRACK_PAUSED_INTENT");
                                                  // Pause and start go to both the core listener and
                                                  // the player, and each is skipped when null.
                                                  if (mCoreEventListener != null) {
                                                      mCoreEventListener.notifyBroadcast(action);
                                                  }
                                                  if (mPlayer != null) {
                                                      mPlayer.notifyBroadcast(action);
                                                  }
                                              }  else if (action.equals(MusicVisualizerDefinition.TRACK_STARTED_INTENT)) {
                                                  MusicVisualizerDebugUtil.showLog(TAG, "TRACK_STARTED_INTENT");
                                                  if (mCoreEventListener != null) {
                                                      mCoreEventListener.notifyBroadcast(action);
                                                  }
                                                  if (mPlayer != null) {
                                                      mPlayer.notifyBroadcast(action);
                                                  }
                                              } else if (action.equals(MusicVisualizerDefinition.TRACK_PREPARED_INTENT)
                                                          || action.equals(MusicVisualizerDefinition.TRACK_SKIPPED_INTENT)) {
                                                  // The path is only looked up when no track id is
                                                  // available. A change in either one counts as a
                                                  // new track.
                                                  int trackId = getCurrentTrackId();
                                                  String currentPath = null;
                                                  if (trackId == MusicVisualizerDefinition.ILLEGAL_TRACK_ID) {
                                                      currentPath = getCurrentPath();
                                                  }
                                                  // Example: a stored mTrackId of 12 and a new id of
                                                  // 15 count as a new track. With an unknown id, a
                                                  // path of a.mp3 against a stored a.mp3 does not.
                                                  // When an id is known, currentPath stays null, so
                                                  // mCurrentPath is reset to null.
                                                  if ((trackId != MusicVisualizerDefinition.ILLEGAL_TRACK_ID && mTrackId != trackId)
                                                          || (currentPath != null && !currentPath.equals(mCurrentPath))) {
                                                      MusicVisualizerDebugUtil.showLog(TAG, "Different track");
                                                      mTrackId = trackId;
                                                      mCurrentPath = currentPath;
                                                      mNeedToChangeTheme = true;
                                                      // The surface view is removed so createCore re-adds
                                                      // it with a new core, brings the player view above
                                                      // it, and rolls the theme through
                                                      // mNeedToChangeTheme.
                                                      if (mBaseLayout != null && mCoreSurfaceView != null) {
                                                          mBaseLayout.removeView(mCoreSurfaceView);
                                                      }
                                                      createCore();
                                                  }
                                                  if (mPlayer != null) {
                                                      mPlayer.notifyBroadcast(action);
                                                  }
                                              } else if (action.equals(Intent.ACTION_MEDIA_REMOVED)
                                                      || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                                                      || action.equals(Intent.ACTION_MEDIA_EJECT)
                                                      || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                                                  MusicVisualizerDebugUtil.showLog(TAG, "SD Card removed");
                                                  // The current track's file path is compared with the
                                                  // storage uri. isSameLocation stays false when
                                                  // either one is null.
                                                  String currentFilePath = mCoreEventListener.getCurrentTrackFilePath();
                                                  boolean isSameLocation = false;
                                                  if (currentFilePath != null && mediaStorageUri != null) {
                                                      isSameLocation = MusicVisualizerUtil.isSameStorageLocation(currentFilePath,
                                                              mediaStorageUri.toString());
                                                      MusicVisualizerDebugUtil.showLog(TAG, "isSameLocation: " + isSameLocation);
                                                  }
                                                  // The SD card is not current running music resource
                                                  if (mediaStorageUri != null && !isSameLocation) {
                                                      MusicVisualizerDebugUtil.showLog(TAG, "SD card which has"
                                                              + " current track is not removed");
                                                      mNeedToChangeTheme = false;
                                                      doPause();
                                                      doResume();
                                                  } else {
                                                      MusicVisualizerDebugUtil.showLog(TAG, "SD card which has"
                                                              + " current track is removed");
                                                      mNeedToChangeTheme = true;
                                                      doPause();
                                                      doResume();
                                                      mPlayer.notifyBroadcast(action);
                                                  }
                                              } else if (action.equals(MusicVisualizerDefinition.TRACK_PLAYERROR_INTENT)) {
                                                     MusicVisualizerDebugUtil.showLog(TAG, "TRACK_PLAYERROR_INTENT");
                                                     // -1 is used when the intent lacks the extra.
                                                     int errorCode = intent.getIntExtra(MusicVisualizerDefinition.EXTRA_ERROR_CODE, -1);
                                                     showErrorMessage(errorCode);
                                                } else {
                                                    // Actions not matched above, such as
                                                    // EXTRA_PLAYBACK_POSITION_CHANGED, go to the mini
                                                    // player alone.
                                                    if (mPlayer != null) {
                                                        mPlayer.notifyBroadcast(action);
                                                    }
                                                }
                                          }
                                      }
                              };

    private void showErrorMessage(int errorCode) {
        MusicVisualizerDebugUtil.showLog(TAG, "showErrormessage");
        // Only the media-unknown and security codes get their own text. Every other code, known or
        // not, shows the generic failure message.
        int message = R.string.visualizer_strings_playback_error_generic_failure_txt;
        switch (errorCode) {
        case MusicVisualizerDefinition.PLAYBACK_SERVICE_ERROR_GENERIC_FAILURE:
            MusicVisualizerDebugUtil.showLog(TAG, "PLAYBACK_SERVICE_ERROR_GENERIC_FAILURE");
            message = R.string.visualizer_strings_playback_error_generic_failure_txt;
            break;
        case MusicVisualizerDefinition.PLAYBACK_SERVICE_ERROR_MEDIA_UNKNOWN:
            MusicVisualizerDebugUtil.showLog(TAG, "PLAYBACK_SERVICE_ERROR_MEDIA_UNKNOWN");
            message = R.string.visualizer_strings_playback_error_media_unknown_txt;
            break;
        case MusicVisualizerDefinition.PLAYBACK_SERVICE_ERROR_SECURITY:
            MusicVisualizerDebugUtil.showLog(TAG, "PLAYBACK_SERVICE_ERROR_SECURITY");
            message = R.string.visualizer_strings_playback_error_media_security_txt;
            break;
        case MusicVisualizerDefinition.PLAYBACK_SERVICE_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
            MusicVisualizerDebugUtil.showLog(TAG, "PLAYBACK_SERVICE_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
            message = R.string.visualizer_strings_playback_error_generic_failure_txt;
            break;
        case MusicVisualizerDefinition.PLAYBACK_SERVICE_MEDIA_ERROR_SERVER_DIED:
            MusicVisualizerDebugUtil.showLog(TAG, "PLAYBACK_SERVICE_MEDIA_ERROR_SERVER_DIED");
            message = R.string.visualizer_strings_playback_error_generic_failure_txt;
            break;
        default:
            MusicVisualizerDebugUtil.showLog(TAG, "Other errors");
            message = R.string.visualizer_strings_playback_error_generic_failure_txt;
            break;
        }
        // Built with the application context rather than this activity.
        Toast.makeText(getApplicationContext(),message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        MusicVisualizerDebugUtil.showLog(TAG, "onAnimationStart");
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        MusicVisualizerDebugUtil.showLog(TAG, "onAnimationEnd");
        if (mPlayer != null) {
            mPlayer.onSlideAnimationFinished(mIsToBeShown);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        MusicVisualizerDebugUtil.showLog(TAG, "onAnimationRepeat");
    }

    @Override
    public void onNotifyTrackId(int trackId, String trackPath) {
        MusicVisualizerDebugUtil.showLog(TAG, "onNotiyTrackId(), trackId=" + trackId + ", trackPath=" + trackPath);
        mTrackId = trackId;
        mCurrentPath = trackPath;
    }

    @Override
    public void onNotifyAlbumArtPressed() {
        finish();
    }

    private int getCurrentTrackId() {
        // ILLEGAL_TRACK_ID means no player or controller is available. The receiver then falls back
        // to the path.
        int trackId = MusicVisualizerDefinition.ILLEGAL_TRACK_ID;
        if (mPlayer != null) {
            MusicVisualizerPlaybackController controller = mPlayer.getPlaybackController();
            if (controller != null) {
                trackId = controller.getTrackId();
            }
        }
        return trackId;
    }

    /**
     * Returns null when no player or controller exists. The receiver never treats a null path as a
     * new track.
     */
    private String getCurrentPath() {
        String currentPath = null;
        if (mPlayer != null) {
            MusicVisualizerPlaybackController controller = mPlayer.getPlaybackController();
            if (controller != null) {
                currentPath = controller.getPath();
            }
        }
        return currentPath;
    }
}
