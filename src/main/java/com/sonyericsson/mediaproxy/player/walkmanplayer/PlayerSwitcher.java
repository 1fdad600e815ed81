/*
 * Presents a single IPlayer that forwards each call to one of two players it owns, a WalkmanPlayer
 * and a DefaultPlayerImpl, and picks between them each time a data source is set. setDataSource
 * first resolves content URIs through MediaStore. It then sends dtcpip sources, and file, path and
 * http(s) sources for which ExtensionMimeConverter returns a type, to WalkmanPlayer, and sends
 * everything else to DefaultPlayerImpl; the DTCP-IP and progressive-download setters always pick
 * WalkmanPlayer. Display, speed, stream type, mute, looping and screen-on settings are cached here
 * and replayed onto whichever player becomes current. The switcher registers itself as that
 * player's listener and relays events to the client's listeners. A data source must be set before
 * prepare, start and most other control calls, which otherwise throw IllegalStateException.
 */
package com.sonyericsson.mediaproxy.player.walkmanplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.ErrorDetail;
import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.StreamInfo;
import com.sonyericsson.mediaproxy.player.common.Method;
import com.sonyericsson.mediaproxy.player.defaultplayer.DefaultPlayerImpl;

import java.io.IOException;

/**
 *  This class is a default implementation of Media Proxy that selects Walkman Player or Android
 *  Player depending on the URI out of the User.<br>
 *  <br>
 *  If URI is dtcpip, or if the file extension is supported by walkman player, returns walkman player
 *  If URI have content prefix, try to resolve the uri, and if resolved uri have supported file extention
 *  return walkman player, elsewhere return default player.
 *  If file extention is not supported by walkman player return Android default player. 
 */

public class PlayerSwitcher implements IPlayer, IPlayer.OnErrorListener,
        IPlayer.OnCompletionListener, IPlayer.OnBufferingUpdateListener, IPlayer.OnInfoListener,
        IPlayer.OnSeekCompleteListener, IPlayer.OnVideoSizeChangedListener,
        IPlayer.OnPreparedListener {

    /**
     * Only the file path column is read when a content URI is resolved.
     */
    private static final String[] URI_RESOLVE_PROJECTION = {
        MediaStore.Files.FileColumns.DATA
    };
    /**
     * Both players are created once in the constructor and kept for the switcher's life, and
     * release() releases both whichever one was used.
     */
    private final WalkmanPlayer mWalkmanPlayer;
    private final DefaultPlayerImpl mAndroidPlayer;
    /**
     * Null until the first setDataSource* call, and reset() does not set it back to null.
     */
    private IPlayer mCurrentPlayer;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceHolder mSubtitleSurfaceHolder;
    private float mCurrentSpeed = 1.0f;
    private boolean mIsMute;
    private boolean mIsLooping;
    private boolean mScreenOnWhilePlaying;
    private int mAudioStreamType = AudioManager.STREAM_MUSIC;
    private final Context mContext;

    PlayerSwitcher(Context context) {
        mContext = context;
        mWalkmanPlayer = new WalkmanPlayer(mContext);
        mAndroidPlayer = new DefaultPlayerImpl();
    }

    @Override
    public void start() {
        if (mCurrentPlayer == null) {
            throw new IllegalStateException("player is not initialized!");
        }
        mCurrentPlayer.start();
    }

    @Override
    public void seekTo(final int msec) throws IllegalStateException {
        if (mCurrentPlayer == null) {
            throw new IllegalStateException("player is not initialized!");
        }
        mCurrentPlayer.seekTo(msec);
    }

    @Override
    public void stop() throws IllegalStateException {
        if (mCurrentPlayer == null) {
            throw new IllegalStateException("player is not initialized!");
        }
        mCurrentPlayer.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        if (mCurrentPlayer == null) {
            throw new IllegalStateException("player is not initialized!");
        }
        mCurrentPlayer.pause();
    }

    @Override
    public void release() {
        // The listeners are detached before the players are released, so this switcher is no
        // longer registered on the current player when its release runs.
        clearPlayerImpl();
        mWalkmanPlayer.release();
        mAndroidPlayer.release();
    }

    @Override
    public void reset() {

        // The current player is reset and unhooked but stays current, so calls such as start()
        // still reach it. The next setDataSource* call registers the listeners again through
        // setPlayerImpl.
        if (mCurrentPlayer != null) {
            mCurrentPlayer.reset();
        }
        clearPlayerImpl();
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        if (mCurrentPlayer == null) {
            throw new IllegalStateException("player is not initialized!");
        }
        mCurrentPlayer.prepare();
    }

    @Override
    public void setDisplay(final SurfaceHolder sh) {
        // The holder is cached under the lock so that setPlayerImpl, which is synchronized, sees
        // it on a later switch; forwarding to the current player happens outside the lock.
        synchronized (this) {
            mSurfaceHolder = sh;
        }
        if (mCurrentPlayer != null) {
            mCurrentPlayer.setDisplay(sh);
        }

    }

    @Override
    public void setDataSource(Context c, Uri uri) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException {
        if (uri == null) {
            throw new IllegalArgumentException("invoked setDataSource() with null uri!");
        }
        // A content URI is replaced by the file path from MediaStore when one is found. Otherwise
        // the content URI is kept, and because it has none of the accepted prefixes it goes to
        // DefaultPlayerImpl.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Uri resolvedUri = resolveContentUri(c, uri);
            uri = resolvedUri != null ? resolvedUri : uri;
        }
        IPlayer targetPlayer = null;

        // Example: "/sdcard/a.mp3" maps to "audio/mpeg" and picks WalkmanPlayer, while
        // "/sdcard/a.flac" has no table entry and picks DefaultPlayerImpl.
        if (isWalkmanSupportedUri(uri)) {
            targetPlayer = mWalkmanPlayer;
        } else {
            targetPlayer = mAndroidPlayer;
        }
        // The switch and the replay of cached settings happen before setDataSource, so the chosen
        // player is already configured when it receives the source.
        setPlayerImpl(targetPlayer);
        mCurrentPlayer.setDataSource(c, uri);
    }

    @Override
    public void setDataSourceDtcpIp(Context context, final Uri uri, final String host,
            final int port, final int duration, final DtcpSeekType seekType, final int position)
            throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException, UnsupportedOperationException {

        // No URI check is made here, so DTCP-IP sources always go to WalkmanPlayer.
        setPlayerImpl(mWalkmanPlayer);
        mCurrentPlayer.setDataSourceDtcpIp(context, uri, host, port, duration, seekType,
                position);
    }

    @Override
    public void setDataSourceProgressiveDL(Context context, final Uri uri, final long totalSize)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException,
            UnsupportedOperationException {

        // Progressive-download sources also go to WalkmanPlayer without any URI check.
        setPlayerImpl(mWalkmanPlayer);
        mCurrentPlayer.setDataSourceProgressiveDL(context, uri, totalSize);
    }

    @Override
    public void nextChapter() throws IllegalStateException {

        if (mCurrentPlayer == null) {
            throw new IllegalStateException("player is not initialized!");
        }
        mCurrentPlayer.nextChapter();
    }

    @Override
    public void prevChapter() throws IllegalStateException {

        if (mCurrentPlayer == null) {
            throw new IllegalStateException("player is not initialized!");
        }
        mCurrentPlayer.prevChapter();
    }

    @Override
    public int getCurrentChapter() throws IllegalStateException {

        if (mCurrentPlayer == null) {
            throw new IllegalStateException("player is not initialized!");
        }
        return mCurrentPlayer.getCurrentChapter();
    }

    @Override
    public int getNumOfChapter() throws IllegalStateException {

        if (mCurrentPlayer == null) {
            throw new IllegalStateException("player is not initialized!");
        }
        return mCurrentPlayer.getNumOfChapter();
    }

    @Override
    public void flash(final int span) throws IllegalStateException {

        if (mCurrentPlayer == null) {
            throw new IllegalStateException("player is not initialized!");
        }
        mCurrentPlayer.flash(span);
    }

    @Override
    public void setPlaySpeed(final float speed) throws IllegalStateException {

        // The speed is kept even when there is no current player, so setPlayerImpl can apply it
        // once a source is set.
        mCurrentSpeed = speed;
        if (mCurrentPlayer != null) {
            mCurrentPlayer.setPlaySpeed(mCurrentSpeed);
        }
    }

    @Override
    public void setAudioStreamType(final int streamtype) {

        synchronized (this) {
            mAudioStreamType = streamtype;
        }
        if (mCurrentPlayer != null) {
            mCurrentPlayer.setAudioStreamType(streamtype);
        }
    }

    @Override
    public void setMute(final boolean isMute) {
        mIsMute = isMute;
        if (mCurrentPlayer != null) {
            mCurrentPlayer.setMute(mIsMute);
        }
    }

    @Override
    public int getDuration() {

        // Unlike the position, size and session getters below, which return 0, duration throws
        // before a source is set.
        if (mCurrentPlayer == null) {
            throw new IllegalStateException("player is not initialized!");
        }
        return mCurrentPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {

        return mCurrentPlayer == null ? 0 : mCurrentPlayer.getCurrentPosition();
    }

    @Override
    public int getVideoWidth() {

        return mCurrentPlayer == null ? 0 : mCurrentPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mCurrentPlayer == null ? 0 : mCurrentPlayer.getVideoHeight();
    }

    @Override
    public int getAudioSessionId() {

        return mCurrentPlayer == null ? 0 : mCurrentPlayer.getAudioSessionId();
    }

    @Override
    public void setLooping(final boolean looping) {

        mIsLooping = looping;
        if (mCurrentPlayer != null) {
            mCurrentPlayer.setLooping(looping);
        }
    }

    @Override
    public boolean isLooping() {

        // Returns the cached flag, not the player's own state, so it reflects the last setLooping
        // call even before any source is set.
        return mIsLooping;
    }

    @Override
    public boolean isPlaying() {

        return mCurrentPlayer != null && mCurrentPlayer.isPlaying();
    }

    @Override
    public void setScreenOnWhilePlaying(final boolean screenOn) {

        synchronized (this) {
            mScreenOnWhilePlaying = screenOn;
        }
        if (mCurrentPlayer != null) {
            mCurrentPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public Object getMetadata(final boolean update, final boolean applyFilter) {
        return mCurrentPlayer != null ? mCurrentPlayer.getMetadata(update, applyFilter)
                : null;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (mCurrentPlayer == null) {
            throw new IllegalStateException("player is not initialized!");
        }
        mCurrentPlayer.prepareAsync();
    }

    @Override
    public ErrorDetail getErrorDetail() {

        return mCurrentPlayer == null ? null : mCurrentPlayer.getErrorDetail();
    }

    /**
     * The answer does not depend on which player is current, so it can be asked before any data
     * source is set.
     */
    @Override
    public boolean isMethodSupported(final Method method) {

        // Supported if either of the underlying players supports the method.
        return mAndroidPlayer.isMethodSupported(method) || mWalkmanPlayer.isMethodSupported(method);
    }

    @Override
    public int getNumOfStreams(final StreamType type) throws IllegalStateException {

        if (mCurrentPlayer == null) {
            throw new IllegalStateException("player is not initialized!");
        }
        return mCurrentPlayer.getNumOfStreams(type);
    }

    @Override
    public StreamInfo getStreamInfo(final StreamType type, final int stream)
            throws IllegalStateException {

        if (mCurrentPlayer == null) {
            throw new IllegalStateException("player is not initialized!");
        }

        return mCurrentPlayer.getStreamInfo(type, stream);
    }

    @Override
    public int getSelectedIndex(final StreamType type) throws IllegalStateException {
        if (mCurrentPlayer == null) {
            throw new IllegalStateException("player is not initialized!");
        }
        return mCurrentPlayer.getSelectedIndex(type);
    }

    @Override
    public void selectStream(final StreamType type, final int index) throws IllegalStateException {

        if (mCurrentPlayer == null) {
            throw new IllegalStateException("player is not initialized!");
        }
        mCurrentPlayer.selectStream(type, index);
    }

    @Override
    public void setSubtitleSurfaceHolder(final SurfaceHolder sh) {
        synchronized (this) {
            mSubtitleSurfaceHolder = sh;
        }
        if (mCurrentPlayer != null) {
            mCurrentPlayer.setSubtitleSurfaceHolder(sh);
        }

    }

	@Override
    public void setOnAutoStartedListener(OnAutoStartedListener listener) {
    }

	@Override
    public void setOnAutoPausedListener(OnAutoPausedListener listener) {
	 }

    /**
     * Client listeners are registered on this switcher, which registers itself on the underlying
     * player, so client listeners survive a switch. Every cached attribute is pushed, including
     * defaults never set by the caller (speed 1.0, the music stream).
     */
    private synchronized void setPlayerImpl(IPlayer newPlayer) {
        // Detaching the previous player's listeners is left to reset() and release(); this method
        // only hooks up the new player.
        mCurrentPlayer = newPlayer;
        // Set player listeners
        mCurrentPlayer.setOnCompletionListener(this);
        mCurrentPlayer.setOnBufferingUpdateListener(this);
        mCurrentPlayer.setOnInfoListener(this);
        mCurrentPlayer.setOnSeekCompleteListener(this);
        mCurrentPlayer.setOnVideoSizeChangedListener(this);
        mCurrentPlayer.setOnErrorListener(this);
        mCurrentPlayer.setOnPreparedListener(this);

        // Set player attributes
        if (mSurfaceHolder != null) {
            // Surfaces are pushed only when one has been cached, so a new player gets no
            // setDisplay call at all while the cached holder is null.
            mCurrentPlayer.setDisplay(mSurfaceHolder);
        }
        if (mSubtitleSurfaceHolder != null) {
            mCurrentPlayer.setSubtitleSurfaceHolder(mSubtitleSurfaceHolder);
        }

        mCurrentPlayer.setPlaySpeed(mCurrentSpeed);
        mCurrentPlayer.setAudioStreamType(mAudioStreamType);
        mCurrentPlayer.setMute(mIsMute);
        mCurrentPlayer.setLooping(mIsLooping);
        mCurrentPlayer.setScreenOnWhilePlaying(mScreenOnWhilePlaying);

    }

    /**
     * Unhooks this switcher from the current player's callbacks but keeps mCurrentPlayer; the
     * client listeners stored in this switcher are left untouched.
     */
    private synchronized void clearPlayerImpl() {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.setOnCompletionListener(null);
            mCurrentPlayer.setOnBufferingUpdateListener(null);
            mCurrentPlayer.setOnInfoListener(null);
            mCurrentPlayer.setOnSeekCompleteListener(null);
            mCurrentPlayer.setOnVideoSizeChangedListener(null);
            mCurrentPlayer.setOnErrorListener(null);
            mCurrentPlayer.setOnPreparedListener(null);
        }
    }

    private boolean isWalkmanSupportedUri(Uri uri) {
        boolean ret = false;
        String dataStr = uri.toString();

        if (dataStr.startsWith("file://") || dataStr.startsWith("http://")
                || dataStr.startsWith("https://") || dataStr.startsWith("/")) {
            String mimeStr = ExtensionMimeConverter.getMimeType(dataStr);
            if (mimeStr != null) {
                ret = true;
            }
        } else {
            if (dataStr.startsWith("dtcpip://")) {
                ret = true;
            }
        }
        return ret;
    }

    private Uri resolveContentUri(Context c, Uri uri) {
        Uri ret = null;
        // A null cursor, an empty result, a missing column or a null value all give null, and the
        // caller then keeps the original URI.
        Cursor cursor = c.getContentResolver().query(uri, URI_RESOLVE_PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String uriString = null;
                    int colIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    if (colIndex != -1) {
                        uriString = cursor.getString(colIndex);
                    }
                    // Uri.parse on a plain path such as "/sdcard/a.mp3" gives a URI with no scheme
                    // whose string still starts with "/", and isWalkmanSupportedUri accepts that.
                    ret = uriString != null ? Uri.parse(uriString) : null;
                }
            } finally {
                // Closing in finally releases the cursor even if reading the row throws.
                cursor.close();
            }
        }
        return ret;

    }

    @Override
    public void onVideoSizeChanged(IPlayer player, final int w, final int h) {
        // Each relay copies the client listener under the lock, matching the synchronized setters,
        // and calls it outside the lock so client code never runs while this switcher is locked.
        // The player argument passed on is the underlying player, not this switcher.
        OnVideoSizeChangedListener listener = null;
        synchronized (this) {
            listener = mOnVideoSizeChangedListener;
        }
        if (listener != null) {
            listener.onVideoSizeChanged(player, w, h);
        }
    }

    @Override
    public void onSeekComplete(IPlayer player) {
        OnSeekCompleteListener listener = null;
        synchronized (this) {
            listener = mOnSeekCompleteListener;
        }
        if (listener != null) {
            listener.onSeekComplete(player);
        }
    }

    @Override
    public boolean onInfo(IPlayer player, final int what, final int extra) {
        OnInfoListener listener = null;
        synchronized (this) {
            listener = mOnInfoListener;
        }
        // With no client listener the event is reported as not handled.
        return listener != null ? listener.onInfo(player, what, extra) : false;
    }

    @Override
    public void onBufferingUpdate(IPlayer player, final int percent) {
        OnBufferingUpdateListener listener = null;
        synchronized (this) {
            listener = mOnBufferingUpdateListener;
        }
        if (listener != null) {
            listener.onBufferingUpdate(player, percent);
        }
    }

    @Override
    public void onCompletion(IPlayer player) {
        OnCompletionListener listener = null;
        synchronized (this) {
            listener = mOnCompletionListener;
        }
        if (listener != null) {
            listener.onCompletion(player);
        }
    }

    @Override
    public boolean onError(IPlayer player, final int what, final int extra) {
        OnErrorListener listener = null;
        synchronized (this) {
            listener = mOnErrorListener;
        }
        // As with onInfo, false is returned when no client listener is set.
        return listener != null ? listener.onError(player, what, extra) : false;
    }

    @Override
    public void onPrepared(IPlayer player) {
        OnPreparedListener listener = null;
        synchronized (this) {
            listener = mOnPreparedListener;
        }
        if (listener != null) {
            listener.onPrepared(player);
        }

    }

    /**
     * Client listeners are stored here rather than on the underlying players, so they stay set
     * across a player switch. They are read and written only under this object's lock.
     */
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnInfoListener mOnInfoListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnPreparedListener mOnPreparedListener;

    @Override
    public synchronized void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public synchronized void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public synchronized void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public synchronized void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public synchronized void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public synchronized void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public synchronized void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    private static String className() {
        return PlayerSwitcher.class.getSimpleName();
    }

}
