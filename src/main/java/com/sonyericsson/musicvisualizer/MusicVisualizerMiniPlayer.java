/*
 * Drives a mini player panel laid over the visualizer. It wires the play/pause, previous, next,
 * album art and mode buttons found in a supplied view and forwards taps to a
 * MusicVisualizerPlaybackController. It also implements that controller's listener, so the
 * controller's callbacks fill in the artist, track and album text, the album art and the plugin
 * icon. The panel switches between a full state with a dark translucent background and a collapsed
 * state that shows only the mode-change-hide button; this state is stored through
 * MusicVisualizerPreference and reported to a UXMiniPlaterListener. The host calls doResume,
 * doPause and doStop from its lifecycle and passes playback and media intents in through
 * notifyBroadcast.
 */
package com.sonyericsson.musicvisualizer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sonyericsson.musicvisualizer.util.MusicVisualizerDebugUtil;

public class MusicVisualizerMiniPlayer implements
        MusicVisualizerPlaybackController.MusicVisualizerControllerListener, View.OnClickListener {

    private static final String TAG = "UXMiniPlayer";

    private Context mContext = null;

    private View mView = null;
    private MusicVisualizerPlaybackController mPlaybackController = null;

    private MusicVisualizerPlayPauseButton mPlayPauseButton = null;
    private ImageView mAlbumArt = null;
    private ImageView mAlbumArtBG = null;
    private ImageView mAlbumArtFocused = null;
    private ImageView mPluginIcon = null;
    private ProgressBar mProgressBar = null;
    private TextView mArtistName;
    private TextView mTrackName;
    private TextView mAlbumName;
    private Button mModeChange = null;
    private Button mModeChangeHide = null;
    private Button mNextButton = null;
    private Button mPrevButton = null;
    private ImageView mVerticalLine = null;

    /**
     * Bitmap last passed to setAlbumartBitmap, owned by this class and recycled when replaced or
     * in doRecycleBitmap. It stays null while the default art is shown, because setAlbumartBitmap
     * stores the argument and not the substituted default, so the default art is never recycled by
     * a track change.
     */
    private Bitmap mCurrentAlbumArt = null;

    private Bitmap mDefaultAlbumArt = null;
    private Bitmap mBitmapIcon = null;
    private FrameLayout mBackgroundLayout = null;
    /**
     * Alpha 217 of 255 makes the black about 85% opaque. It is applied while the panel is shown;
     * the collapsed state uses 0, which is fully transparent.
     */
    private final int mBackgroundColor = Color.argb(217, 0, 0, 0);
    /**
     * Stays null until setUXMiniPlaterListener is called. onClick dereferences it without a check
     * for the album art and mode buttons, so it must be set before those can be tapped.
     */
    private UXMiniPlaterListener mListener = null;
    /**
     * DEFAULT_TRACK_ID marks that no track id has been received yet, so the first onTrackIdUpdated
     * records the id without announcing a track change.
     */
    private int mCurrentTrackId = MusicVisualizerDefinition.DEFAULT_TRACK_ID;
    /**
     * Set by notifyBroadcast for media removal, eject, unmount and no-filesystem actions, and
     * cleared by a previous or next tap. While it is true, the play/pause button shows an error
     * toast instead of calling the controller.
     */
    private boolean mIsSDCardRemoved = false;
    /**
     * Last state reported by onNotifyPlaybackStatusChanged. It chooses between pause and play on a
     * tap and suppresses the track-changed accessibility announcement while playing.
     */
    private boolean mIsPlaying = false;
    private View mMarginView = null;
    /**
     * Set to true by the prepared, skipped, started and paused intents and not cleared anywhere in
     * this class. It is passed to the play/pause button together with every status change.
     */
    private boolean mChangeStatusFlag = false;

    /**
     * The view must contain every id looked up below. The constructor registers this object as the
     * controller's listener, so all controller callbacks arrive at the methods of this class.
     */
    public MusicVisualizerMiniPlayer(Context context, View view) {
        MusicVisualizerDebugUtil.showLog(TAG, "UXMiniPlayer");
        mView = view;
        mContext = context;
        mPlaybackController = new MusicVisualizerPlaybackController(mContext);
        mPlaybackController.setMusicVisualizerControllerListener(this);

        // Controller buttons
        mNextButton = (Button) mView.findViewById(R.id.next_button);
        mPrevButton = (Button) mView.findViewById(R.id.prev_button);
        mNextButton.setOnClickListener(this);
        mPrevButton.setOnClickListener(this);
        mPlayPauseButton = (MusicVisualizerPlayPauseButton) mView
                .findViewById(R.id.play_pause_button);
        mPlayPauseButton.setOnClickListener(this);

        // Album art
        mAlbumArt = (ImageView) mView.findViewById(R.id.album_art);
        // mCurrentAlbumArt is still null here, so the album art view starts empty until art or the
        // default is delivered.
        mAlbumArt.setImageBitmap(mCurrentAlbumArt);
        mAlbumArtBG = (ImageView) mView.findViewById(R.id.album_art_bg);
        mAlbumArtBG.setOnClickListener(this);
        mAlbumArtFocused = (ImageView) mView.findViewById(R.id.album_art_focused);
        mAlbumArtFocused.setOnClickListener(this);
        mDefaultAlbumArt = MusicVisualizerUtil.getDefaultAlbumArt(mContext);

        // MusicVisualizer Plug-in icon
        mPluginIcon = (ImageView) mView.findViewById(R.id.plugin_icon);
        // The progress spinner is created in code, starts hidden and fills the album_art_progress
        // frame. onPluginIconUpdated shows it while album art for a plugin is pending, and
        // setAlbumartBitmap hides it again.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        mProgressBar.setVisibility(View.GONE);
        FrameLayout albumArtLayout = (FrameLayout) mView.findViewById(R.id.album_art_progress);
        albumArtLayout.addView(mProgressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Track info texts
        mArtistName = (TextView) mView.findViewById(R.id.artist_name);
        mTrackName = (TextView) mView.findViewById(R.id.track_name);
        mAlbumName = (TextView) mView.findViewById(R.id.album_name);

        // Mode change buttons
        mModeChange = (Button) mView.findViewById(R.id.mode_change);
        mModeChange.setOnClickListener(this);
        mModeChangeHide = (Button) mView.findViewById(R.id.mode_change_hide);
        mModeChangeHide.setOnClickListener(this);
        // The hide button starts disabled and faded out because the panel begins in its shown
        // layout; doResume then applies the stored state.
        mModeChangeHide.setEnabled(false);
        invisibleModeChangeHideButtonWithAnim();
        mVerticalLine = (ImageView) mView.findViewById(R.id.verticalLine);

        mBackgroundLayout = (FrameLayout) mView.findViewById(R.id.layout_background);
        mBackgroundLayout.setBackgroundColor(mBackgroundColor);

        mMarginView = mView.findViewById(R.id.mergin_plugin_icon);
    }

    /**
     * Get playback controller method
     */
    public MusicVisualizerPlaybackController getPlaybackController() {
        return mPlaybackController;
    }

    /**
     * Reloads resources freed by doPause and doStop: the default art is recreated if
     * doRecycleBitmap cleared it, and the play/pause bitmaps are reloaded. It then lays out the
     * panel from the stored preference.
     */
    public void doResume() {
        MusicVisualizerDebugUtil.showLog(TAG, "doResume");

        if (mDefaultAlbumArt == null) {
            mDefaultAlbumArt = MusicVisualizerUtil.getDefaultAlbumArt(mContext);
        }

        if (mPlayPauseButton != null) {
            mPlayPauseButton.loadBitmaps();
        }

        if (MusicVisualizerPreference.isMiniPlayerShown(mContext)) {
            MusicVisualizerDebugUtil.showLog(TAG, "show");
            invisibleModeChangeHideButtonWithAnim();
            // In the shown state, the collapse button must be neither focusable nor visible so
            // that focus navigation skips it.
            mModeChangeHide.setFocusable(false);
            mModeChangeHide.setVisibility(View.GONE);
        } else {
            // Collapsed state: every control is hidden and only the mode-change-hide button stays
            // visible, enabled and focusable. This mirrors onSlideAnimationFinished(false).
            MusicVisualizerDebugUtil.showLog(TAG, "hide");
            mPlayPauseButton.setVisibility(View.GONE);
            mArtistName.setVisibility(View.GONE);
            mTrackName.setVisibility(View.GONE);
            mAlbumName.setVisibility(View.GONE);
            mAlbumArt.setVisibility(View.GONE);
            mAlbumArtBG.setVisibility(View.GONE);
            mAlbumArtFocused.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
            mPrevButton.setVisibility(View.GONE);
            mModeChange.setVisibility(View.GONE);
            mVerticalLine.setVisibility(View.GONE);
            mPluginIcon.setVisibility(View.GONE);

            visibleModeChangeHideButtonWithAnim();
            mBackgroundLayout.setBackgroundColor(0);
            mModeChangeHide.setEnabled(true);
            mModeChangeHide.setFocusable(true);
            mModeChangeHide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shuts down the controller and frees the play/pause bitmaps; doResume reloads the bitmaps.
     */
    public void doPause() {
        MusicVisualizerDebugUtil.showLog(TAG, "doPause");

        if (mPlaybackController != null) {
            mPlaybackController.shutdown();
        }
        if (mPlayPauseButton != null) {
            mPlayPauseButton.unloadBitmaps();
        }
    }

    public void doStop() {
        MusicVisualizerDebugUtil.showLog(TAG, "onStop");
        doRecycleBitmap();
    }

    /**
     * Recycles the three bitmaps this class owns and nulls each reference, so a second call is
     * harmless. The image views are cleared afterwards so they are not left holding recycled
     * bitmaps, which Android cannot draw.
     */
    public void doRecycleBitmap() {

        MusicVisualizerDebugUtil.showLog(TAG, "doRecycleBitmap() called.");
        if (mDefaultAlbumArt != null) {
            if (!mDefaultAlbumArt.isRecycled()) {
                mDefaultAlbumArt.recycle();
            }
            mDefaultAlbumArt = null;
        }
        if (mCurrentAlbumArt != null) {
            if (!mCurrentAlbumArt.isRecycled()) {
                mCurrentAlbumArt.recycle();
            }
            mCurrentAlbumArt = null;
        }

        if (mBitmapIcon != null) {
            if (!mBitmapIcon.isRecycled()) {
                mBitmapIcon.recycle();
            }
            mBitmapIcon = null;
        }

        mAlbumArt.setImageBitmap(null);
        mPluginIcon.setImageBitmap(null);
    }

    /**
     * The description names the action a tap would perform: while playing it says pause, and
     * pauseAction sets it to say play.
     */
    private void playAction() {
        mPlayPauseButton.setContentDescription(mContext.getResources().getText(
                R.string.visualizer_strings_miniplayer_talk_pause_txt));
    }

    private void pauseAction() {
        mPlayPauseButton.setContentDescription(mContext.getResources().getText(
                R.string.visualizer_strings_miniplayer_talk_play_txt));
    }

    @Override
    public void onClick(View v) {
        MusicVisualizerDebugUtil.showLog(TAG, "onClick");
        // Album art taps go straight to the listener. Previous and next go to the controller. The
        // mode buttons collapse or expand the panel, and play/pause toggles playback based on
        // mIsPlaying.
        switch (v.getId()) {
            case R.id.album_art_focused:
            case R.id.album_art_bg:
                MusicVisualizerDebugUtil.showLog(TAG, "Album art");
                mListener.onNotifyAlbumArtPressed();
                break;
            case R.id.prev_button:
                MusicVisualizerDebugUtil.showLog(TAG, "Prev button");
                if (mPlaybackController != null) {
                    mPlaybackController.prev();
                    // Skipping to another track clears the removed-media flag, so the next
                    // play/pause tap reaches the controller again.
                    mIsSDCardRemoved = false;
                }
                break;
            case R.id.mode_change:
                MusicVisualizerDebugUtil.showLog(TAG, "Mode change");
                // This only reports the collapse and stores it. The controls are hidden later, in
                // onSlideAnimationFinished(false).
                mListener.onMiniPlayerDisplayStateChanged(false);
                MusicVisualizerPreference.setMiniPlayerStatus(mContext, false);
                mModeChange.setVisibility(View.VISIBLE);
                // Disabling the button blocks repeated collapse taps until
                // onSlideAnimationFinished re-enables it.
                mModeChange.setEnabled(false);
                mModeChangeHide.setFocusable(true);
                break;
            case R.id.play_pause_button:
                // Both branches end in their own break, so the play/pause case never falls through
                // into next_button.
                if (!mIsSDCardRemoved) {
                    if (mPlaybackController != null) {
                        if (mIsPlaying) {
                            mPlaybackController.pause();
                        } else {
                            mPlaybackController.play();
                        }
                        MusicVisualizerDebugUtil.showLog(TAG, "Play pause button");
                    }
                    break;
                } else {
                    MusicVisualizerDebugUtil.showLog(TAG, "Can not playback");
                    Toast.makeText(mContext,
                            R.string.visualizer_strings_playback_error_generic_failure_txt,
                            Toast.LENGTH_LONG).show();
                    break;
                }
            case R.id.next_button:
                MusicVisualizerDebugUtil.showLog(TAG, "next");
                if (mPlaybackController != null) {
                    mPlaybackController.next();
                    mIsSDCardRemoved = false;
                }
                break;
            // Expands the panel: this restores the same layout doResume uses for the shown state
            // and brings back the opaque background.
            case R.id.mode_change_hide:
                /* Display the mini player */
                MusicVisualizerDebugUtil.showLog(TAG, "Mode change hide button ");
                mListener.onMiniPlayerDisplayStateChanged(true);
                MusicVisualizerPreference.setMiniPlayerStatus(mContext, true);
                invisibleModeChangeHideButtonWithAnim();
                mModeChangeHide.setEnabled(false);

                mBackgroundLayout.setBackgroundColor(mBackgroundColor);
                // Make mini player buttons visible
                mPlayPauseButton.setVisibility(View.VISIBLE);
                mArtistName.setVisibility(View.VISIBLE);
                mTrackName.setVisibility(View.VISIBLE);
                mAlbumName.setVisibility(View.VISIBLE);
                mAlbumArt.setVisibility(View.VISIBLE);
                mAlbumArtBG.setVisibility(View.VISIBLE);
                mAlbumArtFocused.setVisibility(View.VISIBLE);
                mNextButton.setVisibility(View.VISIBLE);
                mPrevButton.setVisibility(View.VISIBLE);
                mModeChange.setVisibility(View.VISIBLE);
                mVerticalLine.setVisibility(View.VISIBLE);
                mPluginIcon.setVisibility(View.VISIBLE);
                mModeChangeHide.setFocusable(false);
                mModeChangeHide.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a track-changed announcement only when an accessibility service is enabled. The pooled
     * event is always returned in finally, and any exception is only logged, so a failed
     * announcement never reaches the caller.
     */
    private void sendTrackChangedAccessibilityEvent() {
        AccessibilityEvent e = null;
        AccessibilityManager am = (AccessibilityManager) mContext
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am == null || !am.isEnabled()) {
            return;
        }
        try {
            e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);

            // Set class name
            e.setClassName(mContext.getClass().getName());
            // Set package name
            e.setPackageName(mContext.getPackageName());
            // Set content
            e.setContentDescription(mContext.getResources().getString(
                    R.string.visualizer_strings_miniplayer_talk_track_changed_txt));
            // Send command
            am.sendAccessibilityEvent(e);

        } catch (IllegalStateException ex) {
            MusicVisualizerDebugUtil.showLog(TAG, "IllegalStateException: " + ex.getMessage());
        } catch (Exception ex) {
            MusicVisualizerDebugUtil.showLog(TAG, "Exception: " + ex.getMessage());
        } finally {
            if (e != null) {
                try {
                    e.recycle();
                } catch (IllegalStateException ex) {
                    MusicVisualizerDebugUtil.showLog(TAG, "IllegalStateException: "
                            + ex.getMessage());
                }
            }
        }
    }

    /**
     * Listener for mini player events
     */
    public static interface UXMiniPlaterListener {
        public void onNotifyAlbumArtPressed();

        /**
         * Called from onTrackIdUpdated for every update, including repeats of the same id.
         */
        public void onNotifyTrackId(int trackId, String data);

        public void onMiniPlayerDisplayStateChanged(final boolean isShown);

        public void onMiniPlayerPlayStateChanged();
    }

    /**
     * Get playback controller method
     */
    public MusicVisualizerPlaybackController getMediaController() {
        return mPlaybackController;
    }

    /**
     * Set UXMiniPlaterListener method
     */
    public void setUXMiniPlaterListener(UXMiniPlaterListener listener) {
        mListener = listener;
    }

    /**
     * Invisible modeChangeHide width anim method
     */
    private void invisibleModeChangeHideButtonWithAnim() {
        MusicVisualizerDebugUtil.showLog(TAG, "invisibleModeChangeHideButtonWithAnim");
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fadeout_fast);
        mModeChangeHide.startAnimation(anim);
    }

    /**
     * Visible modeChangeHide width anim method
     */
    private void visibleModeChangeHideButtonWithAnim() {
        MusicVisualizerDebugUtil.showLog(TAG, "visibleModeChangeHideButtonWithAnim");
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fadein_fast);
        mModeChangeHide.startAnimation(anim);
    }

    /**
     * FadeInButton Common Method
     */
    private void fadeInModeChangeButton() {
        MusicVisualizerDebugUtil.showLog(TAG, "fadeInModeChangeButton");
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.modechange_fadein);

        animation.setFillAfter(false);
        animation.setFillEnabled(true);
        mModeChangeHide.startAnimation(animation);
    }

    /**
     * Hides the mini player controls once the slide animation has finished,
     * unless the mini player is to be shown.
     */
    public void onSlideAnimationFinished(boolean isShow) {
        MusicVisualizerDebugUtil.showLog(TAG, "onSlideAnimationEnd");
        // Only the hide case does anything. When isShow is true, the controls were already made
        // visible by the mode_change_hide tap.
        if (!isShow) {

            // further processing after fadeout anim end
            mPlayPauseButton.setVisibility(View.GONE);
            mArtistName.setVisibility(View.GONE);
            mTrackName.setVisibility(View.GONE);
            mAlbumName.setVisibility(View.GONE);
            mAlbumArt.setVisibility(View.GONE);
            mAlbumArtBG.setVisibility(View.GONE);
            mAlbumArtFocused.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
            mPrevButton.setVisibility(View.GONE);
            mModeChange.setVisibility(View.GONE);
            mVerticalLine.setVisibility(View.GONE);
            mPluginIcon.setVisibility(View.GONE);

            // The fade-in starts before the button is made visible below, so it appears already
            // animating.
            fadeInModeChangeButton();

            mBackgroundLayout.setBackgroundColor(0);

            mModeChangeHide.setVisibility(View.VISIBLE);
            mModeChangeHide.setEnabled(true);
            // Re-enables the mode_change button that the collapse tap disabled, so the panel can
            // be collapsed again after it is expanded.
            mModeChange.setEnabled(true);
        }
    }

    /**
     * Position updates are ignored by the mini player.
     */
    @Override
    public void onNotifyCurrentPosition(long position) {
    }

    /**
     * Change the duration for the mini player.
     * 
     * @param duration
     */
    public void changeDuration(long duration) {
    }

    /**
     * Art from the controller goes through setAlbumartBitmap. A null bitmap falls back to the
     * default art, and the pending spinner is hidden.
     */
    @Override
    public void onNotifyAlbumartInfo(Bitmap bitmap) {
        MusicVisualizerDebugUtil.showLog(TAG, "onNotifyAlbumartInfo");
        setAlbumartBitmap(bitmap);
    }

    /**
     * Passes the intent action to the controller and then queries its playing state. It does
     * nothing when no controller exists.
     */
    private void updateMusicController(String musicAction) {
        if (mPlaybackController != null) {
            mPlaybackController.notifyBroadcast(musicAction);
            mPlaybackController.isPlaying();
        }
    }

    /**
     * Null and unrecognised actions are ignored. The track actions refresh the controller and mark
     * the status flag; media-removal actions also block play/pause until the next skip.
     */
    public void notifyBroadcast(String intentAction) {
        MusicVisualizerDebugUtil.showLog(TAG, "notifyBroadcast");

        if (null != intentAction) {
            if (intentAction.equals(MusicVisualizerDefinition.TRACK_PREPARED_INTENT)
                    || intentAction.equals(MusicVisualizerDefinition.TRACK_SKIPPED_INTENT)) {
                MusicVisualizerDebugUtil.showLog(TAG, "TRACK_TO_BE_PREPARED_INTENT");
                updateMusicController(intentAction);
                mChangeStatusFlag = true;
            } else if (intentAction.equals(MusicVisualizerDefinition.TRACK_STARTED_INTENT)) {
                MusicVisualizerDebugUtil.showLog(TAG, "TRACK_STARTED_INTENT");
                updateMusicController(intentAction);
                mPlaybackController.isPlaying();
                mChangeStatusFlag = true;
            } else if (intentAction.equals(MusicVisualizerDefinition.TRACK_PAUSED_INTENT)) {
                MusicVisualizerDebugUtil.showLog(TAG, "TRACK_PAUSED_INTENT");
                // A pause only queries the playing state and is not forwarded to the controller as
                // a broadcast.
                mPlaybackController.isPlaying();
                mChangeStatusFlag = true;
            } else if (intentAction.equals(Intent.ACTION_MEDIA_REMOVED)
                    || intentAction.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                    || intentAction.equals(Intent.ACTION_MEDIA_EJECT)
                    || intentAction.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || intentAction.equals(Intent.ACTION_MEDIA_NOFS)) {
                updateMusicController(intentAction);
                mIsSDCardRemoved = true;
            }
        }
    }

    /**
     * Shows the given art, or the default art when it is null. The new image is set before the
     * previous bitmap is recycled, so the view never draws a recycled bitmap.
     */
    private void setAlbumartBitmap(Bitmap bitmap) {
        Bitmap albumart = bitmap;
        if (albumart != null) {
            MusicVisualizerDebugUtil.showLog(TAG, "setAlbumartBitmap : x = " + bitmap.getWidth()
                    + " y = " + bitmap.getHeight());
        } else {
            albumart = mDefaultAlbumArt;
        }
        mAlbumArt.setImageBitmap(albumart);
        // The previous bitmap is recycled only if it is not already recycled; in either case it is
        // then replaced by the new argument.
        if (null != mCurrentAlbumArt) {
            if (!mCurrentAlbumArt.isRecycled()) {
                mCurrentAlbumArt.recycle();
                mCurrentAlbumArt = null;
            }
        }
        mCurrentAlbumArt = bitmap;
        if (mProgressBar.isShown()) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps mIsPlaying in step with the controller and updates both the button image and its
     * spoken description.
     */
    @Override
    public void onNotifyPlaybackStatusChanged(boolean isPlaying) {
        MusicVisualizerDebugUtil.showLog(TAG, "onNotifyPlaybackStatusChanged: " + isPlaying);
        mIsPlaying = isPlaying;
        mPlayPauseButton.setPlaying(mIsPlaying, mChangeStatusFlag);
        if (mIsPlaying) {
            playAction();
        } else {
            pauseAction();
        }
    }

    @Override
    public void onDurationUpdated(long duration) {
        MusicVisualizerDebugUtil.showLog(TAG, "onDurationUpdated");
        // A duration of -1 is skipped.
        if (duration != -1) {
            changeDuration(duration);
        }
    }

    @Override
    public void onArtistNameUpdated(String artistName) {

        MusicVisualizerDebugUtil.showLog(TAG, "onArtistNameUpdated(), artistName=" + artistName);
        // DEFAULT_UNKNOWN_ARTIST is treated like null and replaced by the localized unknown-artist
        // text.
        if (artistName != null
                && !(artistName.equals(MusicVisualizerDefinition.DEFAULT_UNKNOWN_ARTIST))) {
            mArtistName.setText(artistName);
        } else {
            mArtistName.setText(R.string.visualizer_strings_miniplayer_unknown_artist_txt);
        }
    }

    /**
     * A null track name shows the localized unknown-track text.
     */
    @Override
    public void onTrackNameUpdated(String trackName) {

        MusicVisualizerDebugUtil.showLog(TAG, "onTrackNameUpdated(), trackName=" + trackName);

        if (trackName != null) {
            mTrackName.setText(trackName);
        } else {
            mTrackName.setText(R.string.visualizer_strings_miniplayer_unknown_track_txt);
        }
    }

    /**
     * The listener hears every id. The accessibility announcement fires only when the id changes
     * while paused and an earlier id exists. Example: DEFAULT to 5 stores 5 silently; 5 to 7 while
     * paused announces and stores 7; 7 to 9 while playing only stores 9; 9 to 9 does nothing.
     */
    @Override
    public void onTrackIdUpdated(int trackId, String trackData) {
        MusicVisualizerDebugUtil.showLog(TAG, "onTrackIdUpdated(), trackId=" + trackId
                + ", trackPath=" + trackData);
        MusicVisualizerDebugUtil.showLog(TAG, "mCurrentTrackId: " + mCurrentTrackId);
        if (mListener != null) {
            mListener.onNotifyTrackId(trackId, trackData);
        }
        if (mCurrentTrackId != trackId) {
            if (!mIsPlaying && mCurrentTrackId != MusicVisualizerDefinition.DEFAULT_TRACK_ID) {
                MusicVisualizerDebugUtil.showLog(TAG, "mCurrentTrackId 2: " + mCurrentTrackId);
                sendTrackChangedAccessibilityEvent();
            }
            mCurrentTrackId = trackId;
        }
    }

    /**
     * Loads art for the album id, passed as a string, through MusicVisualizerUtil. A null result
     * shows the default art.
     */
    @Override
    public void onAlbumIdUpdated(int albumId) {
        MusicVisualizerDebugUtil.showLog(TAG, "onAlbumIdUpdated: " + albumId);
        Bitmap bitmap = MusicVisualizerUtil.getAlbumArtBitmap(mContext, String.valueOf(albumId));
        setAlbumartBitmap(bitmap);
    }

    /**
     * A null album name shows the localized unknown-album text.
     */
    @Override
    public void onAlbumNameUpdated(String albumName) {
        MusicVisualizerDebugUtil.showLog(TAG, "onAlbumNameUpdated(), albumName=" + albumName);

        if (albumName != null) {
            mAlbumName.setText(albumName);
        } else {
            mAlbumName.setText(R.string.visualizer_strings_miniplayer_unknown_album_txt);
        }
    }

    /**
     * The previous icon is recycled before the new one is stored. A non-null icon is resized to
     * the plugin_icon dimensions, shows the spinner and margin view, and asks the controller for
     * the queue position. A null icon hides the margin view and asks the controller for the album
     * id instead.
     */
    @Override
    public void onPluginIconUpdated(Bitmap pluginIcon) {
        MusicVisualizerDebugUtil.showLog(TAG,
                "onPluginIconUpdated : pluginIcon is " + ((pluginIcon != null) ? "not null" : "null"));
        if (mBitmapIcon != null) {
            if (!mBitmapIcon.isRecycled()) {
                mBitmapIcon.recycle();
            }
            mBitmapIcon = null;
        }
        Bitmap resizedBitmap = null;
        if (pluginIcon != null) {
            Resources resource = mContext.getResources();
            int width = resource.getDimensionPixelSize(R.dimen.plugin_icon_width);
            int height = resource.getDimensionPixelSize(R.dimen.plugin_icon_height);
            MusicVisualizerDebugUtil.showLog(TAG, "pluginIconWidth = " + width
                    + ", pluginIconHeight = " + height);
            resizedBitmap = MusicVisualizerUtil.resizeBitmap(pluginIcon, width, height);
        }
        mBitmapIcon = resizedBitmap;
        mPluginIcon.setImageBitmap(mBitmapIcon);

        if (mBitmapIcon != null) {
            mProgressBar.setVisibility(View.VISIBLE);
            mMarginView.setVisibility(View.VISIBLE);
            if (mPlaybackController != null) {
                mPlaybackController.getQueuePosition();
            }
        } else {
            mMarginView.setVisibility(View.GONE);
            if (mPlaybackController != null) {
                mPlaybackController.getAlbumId();
            }
        }
    }

    /**
     * A non-negative position asks the controller for that entry's album art. Any negative value,
     * for example -1, shows the default art through setAlbumartBitmap(null), which also hides the
     * spinner.
     */
    @Override
    public void onQueuePositionUpdated(int position) {
        MusicVisualizerDebugUtil.showLog(TAG, "onQueuePositionUpdated : position = " + position);
        if (position > -1 && mPlaybackController != null) {
            mPlaybackController.getAlbumArtForPosition(position, 0);
        } else {
            setAlbumartBitmap(null);
        }
    }
}
