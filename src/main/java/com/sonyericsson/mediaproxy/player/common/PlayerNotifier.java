package com.sonyericsson.mediaproxy.player.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.IPlayer.OnAutoPausedListener;
import com.sonyericsson.mediaproxy.player.IPlayer.OnAutoStartedListener;
import com.sonyericsson.mediaproxy.player.IPlayer.OnBufferingUpdateListener;
import com.sonyericsson.mediaproxy.player.IPlayer.OnCompletionListener;
import com.sonyericsson.mediaproxy.player.IPlayer.OnErrorListener;
import com.sonyericsson.mediaproxy.player.IPlayer.OnInfoListener;
import com.sonyericsson.mediaproxy.player.IPlayer.OnPreparedListener;
import com.sonyericsson.mediaproxy.player.IPlayer.OnSeekCompleteListener;
import com.sonyericsson.mediaproxy.player.IPlayer.OnVideoSizeChangedListener;

/**
 * Player events notifier.
 * Responsible for sending events to the appropriate listener.
 * @hide
 */
public class PlayerNotifier {
    /**
     * Message codes for the handler. They only need to be distinct within this class.
     */
    private static final int EVENT_ERROR = 0;
    private static final int EVENT_COMPLETION = 1;
    private static final int EVENT_VIDEO_SIZE_CHANGED = 2;
    private static final int EVENT_SEEK_COMPLETE = 3;
    private static final int EVENT_BUFFERING_UPDATE = 4;
    private static final int EVENT_INFO = 5;
    private static final int EVENT_PREPARED = 6;
    private static final int EVENT_STARTED = 7;
    private static final int EVENT_PAUSED = 8;

    /**
     * Null only when no looper was found. In that case every notify call and postRunnable is
     * silently dropped.
     */
    private final EventHandler mEventHandler;
    private OnErrorListener mOnErrorListener;
    private OnCompletionListener mOnCompletionListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnInfoListener mOnInfoListener;
    private OnPreparedListener mOnPreparedListener;
    private OnAutoStartedListener mOnAutoStartedListener;
    private OnAutoPausedListener mOnAutoPausedListener;

    /**
     * Constructs player notifier.
     * @param ip IPlayer to which corresponds the notifier.
     */
    public PlayerNotifier(IPlayer ip) {
        // A player is required because every callback receives it as its first argument.
        if (ip == null) {
            throw new IllegalArgumentException("player parameter cannot be null!");
        }
        // The thread that creates the notifier decides where callbacks run. Its own looper is used
        // if it has one, otherwise the main looper is used.
        Looper looper;
        if ((looper = Looper.myLooper()) == null) {
            looper = Looper.getMainLooper();
        }
        if (looper != null) {
            mEventHandler = new EventHandler(ip, looper);
        } else {
            mEventHandler = null;
        }
    }

    /**
     * Clears all listeners and pending messages.
     */
    public void clear() {
        mOnErrorListener = null;
        mOnCompletionListener = null;
        mOnVideoSizeChangedListener = null;
        mOnSeekCompleteListener = null;
        mOnBufferingUpdateListener = null;
        mOnInfoListener = null;
        mOnPreparedListener = null;
        mOnAutoStartedListener = null;
        mOnAutoPausedListener = null;

        // Passing null removes every queued event and every Runnable given to postRunnable.
        // Nothing sent before clear is delivered afterwards, even to a listener registered later.
        removeEvents();
    }

    /**
     * Removes the pending messages, keeping the listeners.
     */
    public void removeEvents() {
        if (mEventHandler != null) {
            mEventHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Registers error listener.
     * @param listener The event listener that will be called.
     */
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Registers completion listener.
     * @param listener The event listener that will be called.
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * Registers video size changed listener.
     * @param listener The event listener that will be called.
     */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    /**
     * Registers seek complete listener.
     * @param listener The event listener that will be called.
     */
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    /**
     * Registers buffering update listener.
     * @param listener The event listener that will be called.
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    /**
     * Registers info listener.
     * @param listener The event listener that will be called.
     */
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    /**
     * Registers prepared listener.
     * @param listener The event listener that will be called.
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * Registers auto start listener.
     * @param listener The event listener that will be called.
     */
    public void setOnAutoStartedListener(OnAutoStartedListener listener) {
        mOnAutoStartedListener = listener;
    }

    /**
     * Registers auto pause listener.
     * @param listener The event listener that will be called.
     */
    public void setOnAutoPausedListener(OnAutoPausedListener listener) {
        mOnAutoPausedListener = listener;
    }

    /**
     * Notifies info event.
     * @param what Type of the info message.
     * @param extra Extra information depending on what
     * @see IPlayer.OnInfoListener
     * Info what  can be one of the following:
     * {@link IPlayer#MEDIA_INFO_VIDEO_TRACK_LAGGING}
     * {@link IPlayer#MEDIA_INFO_BUFFERING_START}
     * {@link IPlayer#MEDIA_INFO_BUFFERING_END}
     * {@link IPlayer#MEDIA_INFO_BAD_INTERLEAVING}
     */
    public void notifyInfo(int what, int extra) {
        // Notify methods may be called from any thread. They only queue a message and return at
        // once. Delivery is asynchronous, in the order sent, and uses whichever listener is
        // registered when the message is handled, not when it was sent.
        if (mEventHandler != null) {
            Message msg = mEventHandler.obtainMessage(EVENT_INFO, what, extra);
            mEventHandler.sendMessage(msg);
        }
    }

    /**
     * Notifies buffering update event.
     * @param buffering The percentage (0-100) of the content that has been buffered
     * or played thus far.
     */
    public void notifyBufferingUpdate(int buffering) {
        if (mEventHandler != null) {
            // The percentage travels in arg1; arg2 is unused for this event.
            Message msg = mEventHandler.obtainMessage(EVENT_BUFFERING_UPDATE, buffering, 0);
            mEventHandler.sendMessage(msg);
        }
    }

    /**
     * Notifies seek complete event.
     */
    public void notifySeekComplete() {
        if (mEventHandler != null) {
            Message msg = mEventHandler.obtainMessage(EVENT_SEEK_COMPLETE);
            mEventHandler.sendMessage(msg);
        }
    }

    /**
     * Notifies video size changed event.
     * @param width The new width in pixel units.
     * @param height The new height in pixel units.
     */
    public void notifyVideoSizeChanged(int width, int height) {
        if (mEventHandler != null) {
            // Width goes in arg1 and height in arg2, and handleMessage passes them on in that
            // order.
            Message msg = mEventHandler.obtainMessage(EVENT_VIDEO_SIZE_CHANGED, width, height);
            mEventHandler.sendMessage(msg);
        }
    }

    /**
     * Notifies completion event.
     */
    public void notifyCompletion() {
        if (mEventHandler != null) {
            Message msg = mEventHandler.obtainMessage(EVENT_COMPLETION);
            mEventHandler.sendMessage(msg);
        }
    }

    /**
     * Notifies error event.
     * @param error The value of an error indicating what occurred.
     * @param extra An extra code depending on the error.
     * @see IPlayer.OnErrorListener
     */
    public void notifyError(int error, int extra) {
        if (mEventHandler != null) {
            // The error code travels in arg1 and the extra code in arg2, matching onError's
            // parameters.
            Message msg = mEventHandler.obtainMessage(EVENT_ERROR, error, extra);
            mEventHandler.sendMessage(msg);
        }
    }

    /**
     * Notifies prepared event.
     */
    public void notifyPrepared() {
        if (mEventHandler != null) {
            Message msg = mEventHandler.obtainMessage(EVENT_PREPARED);
            mEventHandler.sendMessage(msg);
        }
    }

    /**
     * Notifies started event.
     */
    public void notifyStarted() {
        if (mEventHandler != null) {
            // Started and paused events carry no arguments. They reach the auto-start and
            // auto-pause listeners, not a listener for an explicit start or pause.
            mEventHandler.sendEmptyMessage(EVENT_STARTED);
        }
    }

    /**
     * Notifies paused event.
     */
    public void notifyPaused() {
        if (mEventHandler != null) {
            mEventHandler.sendEmptyMessage(EVENT_PAUSED);
        }
    }

    /**
     * Runs the specified Runnable on the notifier's thread.
     * @param runnable runnable to be run
     */
    public void postRunnable(Runnable runnable) {
        if (mEventHandler != null) {
            // The runnable runs on the same thread and queue as events, after any events already
            // sent, and is removed by clear if still pending.
            mEventHandler.post(runnable);
        }
    }

    /**
     * Not static, so it reads the outer listener fields when each message is handled. It holds the
     * player only to pass it to callbacks.
     */
    private class EventHandler extends Handler {

        private final IPlayer mIp;

        private EventHandler(IPlayer ip, Looper looper) {
            super(looper);
            mIp = ip;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_ERROR:
                    // Each case copies the listener field into a local before the null check. A
                    // listener cleared on another thread between the check and the call then
                    // cannot cause a NullPointerException.
                    OnErrorListener errorListener = mOnErrorListener;
                    if (errorListener != null) {
                        errorListener.onError(mIp, msg.arg1, msg.arg2);
                    }
                    break;
                case EVENT_COMPLETION:
                    OnCompletionListener completionListener = mOnCompletionListener;
                    if (completionListener != null) {
                        completionListener.onCompletion(mIp);
                    }
                    break;
                case EVENT_VIDEO_SIZE_CHANGED:
                    OnVideoSizeChangedListener videoSizeListener = mOnVideoSizeChangedListener;
                    if (videoSizeListener != null) {
                        videoSizeListener.onVideoSizeChanged(mIp, msg.arg1, msg.arg2);
                    }
                    break;
                case EVENT_SEEK_COMPLETE:
                    OnSeekCompleteListener seekCompleteListener = mOnSeekCompleteListener;
                    if (seekCompleteListener != null) {
                        seekCompleteListener.onSeekComplete(mIp);
                    }
                    break;
                case EVENT_BUFFERING_UPDATE:
                    OnBufferingUpdateListener updateListener = mOnBufferingUpdateListener;
                    if (updateListener != null) {
                        updateListener.onBufferingUpdate(mIp, msg.arg1);
                    }
                    break;
                case EVENT_INFO:
                    OnInfoListener infoListener = mOnInfoListener;
                    if (infoListener != null) {
                        // The boolean returned by onInfo is ignored here, as is the one returned
                        // by onError.
                        infoListener.onInfo(mIp, msg.arg1, msg.arg2);
                    }
                    break;
                case EVENT_PREPARED:
                    OnPreparedListener preparedListener = mOnPreparedListener;
                    if (preparedListener != null) {
                        preparedListener.onPrepared(mIp);
                    }
                    break;
                case EVENT_STARTED:
                    OnAutoStartedListener startedListener = mOnAutoStartedListener;
                    if (startedListener != null) {
                        startedListener.onAutoStarted(mIp);
                    }
                    break;
                case EVENT_PAUSED:
                    OnAutoPausedListener pausedListener = mOnAutoPausedListener;
                    if (pausedListener != null) {
                        pausedListener.onAutoPaused(mIp);
                    }
                    break;
                // Only reached by a message code not defined above. It is logged and otherwise
                // dropped.
                default:
                    Log.e("MediaProxyPlayer", PlayerNotifier.class.getSimpleName()
                            + " Unknown message type " + msg.what);
            }
        }
    }

}
