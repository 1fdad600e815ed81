/*
 * Draws a square play/pause button from a 19-frame bitmap sequence plus four separate pressed and
 * focused images, and moves between frame 0 and the last frame. setPlaying either jumps
 * mCurrentImage straight to an end frame or posts mAnimator, which steps the index one frame per
 * run and reposts itself until it reaches that end. onDraw asks getCurrentBitmap for the image;
 * that method clamps the index and, on an end frame only, swaps in the pressed or focused image.
 * The constructor calls loadBitmaps; after unloadBitmaps the view draws nothing until loadBitmaps
 * runs again.
 */
package com.sonyericsson.musicvisualizer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.sonyericsson.musicvisualizer.util.MusicVisualizerDebugUtil;

import java.util.ArrayList;

/**
 * Play/Pause button view.
 */
public class MusicVisualizerPlayPauseButton extends View {

    private static final String TAG = "PlayPauseButton";

    /**
     * Frames in animation order: index 0 pairs with the play pressed/focused images and the last
     * index with the pause ones, as getCurrentBitmap shows.
     */
    protected ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();
    protected Bitmap mPlayPressed;
    protected Bitmap mPausePressed;
    protected Bitmap mPlayFocused;
    protected Bitmap mPauseFocused;
    private boolean mPlaying;
    /**
     * Index into mBitmaps of the frame to draw; getCurrentBitmap clamps it into range before each
     * use.
     */
    private int mCurrentImage;

    private Paint mPaint;

    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Constructor.
     * 
     * @param context The context.
     * @param attrs The attributes.
     */
    public MusicVisualizerPlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusability lets isFocused become true, so the focused images in getCurrentBitmap can
        // appear.
        setFocusable(true);
        mPaint = new Paint();
        loadBitmaps();
    }

    /**
     * Updates the state of the button with playing or paused.
     * 
     * @param playing True if playing false if paused.
     * @param animate If the state change should be animated.
     */
    public void setPlaying(boolean playing, boolean animate) {
        // A call with the current state does nothing, so repeated calls neither restart an
        // animation nor reset the frame.
        if (mPlaying != playing) {
            mPlaying = playing;
            if (animate) {
                // Dropping any pending run first keeps a single animation chain; a reversal
                // continues from the current frame, e.g. at frame 7 while playing,
                // setPlaying(false, true) steps 6, 5, ... down to 0.
                removeCallbacks(mAnimator);
                postOnAnimation(mAnimator);
            } else {
                // With 19 frames this jumps to index 18 when playing and index 0 when paused.
                mCurrentImage = mPlaying ? mBitmaps.size() - 1 : 0;
                invalidate();
            }
        }
    }

    /**
     * Sets the color filter of the playpause button.
     * 
     * @param color The color.
     */
    public void setColorFilter(int color) {
        // SRC_ATOP keeps each bitmap pixel's alpha and paints it in the given color; the filter
        // lives on mPaint only until onDraw copies it onto the drawable.
        mPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    /**
     * Clears the previously set color filter.
     */
    public void clearColorFilter() {
        mPaint.setColorFilter(null);
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        // Redraw because getCurrentBitmap picks the pressed images from isPressed.
        super.setPressed(pressed);
        invalidate();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Redraw because getCurrentBitmap picks the focused images from isFocused.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Resources res = getResources();
        // The measure specs are ignored: the view is always play_size by play_size, and onDraw
        // uses the same size as its draw bounds.
        mWidth = (int)res.getDimension(R.dimen.play_size);
        mHeight = (int)res.getDimension(R.dimen.play_size);
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Bitmap bitmap = getCurrentBitmap();
        final Resources res = getResources();
        // A new drawable each frame scales the bitmap to the measured square and carries the
        // current color filter.
        final BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
        drawable.setBounds(0, 0, mWidth, mHeight);
        drawable.setColorFilter(mPaint.getColorFilter());
        // The bitmap is null when mBitmaps is empty, for example after unloadBitmaps.
        if (bitmap != null) {
            drawable.draw(canvas);
        }
    }

    /**
     * Load the resources to memory.
     */
    public void loadBitmaps() {
        MusicVisualizerDebugUtil.showLog(TAG, "loadBitmaps");
        // Use 19 seq image
        if (mBitmaps.size() <= 0) {
            final Resources res = this.getResources();
            mBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.play_pause_00001));
            mBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.play_pause_00002));
            mBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.play_pause_00003));
            mBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.play_pause_00004));
            mBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.play_pause_00005));
            mBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.play_pause_00006));
            mBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.play_pause_00007));
            mBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.play_pause_00008));
            mBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.play_pause_00009));
            mBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.play_pause_00010));
            mBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.play_pause_00011));
            mBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.play_pause_00012));
            mBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.play_pause_00013));
            mBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.play_pause_00014));
            mBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.play_pause_00015));
            mBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.play_pause_00016));
            mBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.play_pause_00017));
            mBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.play_pause_00018));
            mBitmaps.add(BitmapFactory.decodeResource(res, R.drawable.play_pause_00019));
            mPlayPressed = BitmapFactory.decodeResource(res, R.drawable.play_pressed);
            mPausePressed = BitmapFactory.decodeResource(res, R.drawable.pause_pressed);
            mPlayFocused = BitmapFactory.decodeResource(res, R.drawable.play_focused);
            mPauseFocused = BitmapFactory.decodeResource(res, R.drawable.pause_focused);
        }
    }

    /**
     * Release the loaded resources.
     */
    public void unloadBitmaps() {
        MusicVisualizerDebugUtil.showLog(TAG, "unloadBitmaps");
        if (mBitmaps != null) {
            // Each frame is recycled before the list is cleared; the empty list then lets
            // loadBitmaps decode again.
            for (int i = 0; i < mBitmaps.size(); i++) {
                recycleBitmap(mBitmaps.get(i));
            }

            mBitmaps.clear();
        }
        recycleBitmap(mPlayPressed);
        recycleBitmap(mPausePressed);
        recycleBitmap(mPlayFocused);
        recycleBitmap(mPauseFocused);
        // Dropping the references leaves loadBitmaps to assign fresh images on the next load.
        mPlayPressed = null;
        mPausePressed = null;
        mPlayFocused = null;
        mPauseFocused = null;

    }

    /**
     * recycle the bitmap.
     * 
     * @param bitmap The bitmap.
     */
    private void recycleBitmap(Bitmap bitmap) {
        // Null bitmaps and ones already recycled are skipped, so unloadBitmaps can run more than
        // once.
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    private Runnable mAnimator = new Runnable() {
        public void run() {
            // With no frames loaded the runnable does nothing and does not repost.
            if (mBitmaps.size() > 0) {
                mCurrentImage += mPlaying ? 1 : -1;
                invalidate();
                // Reposts every 16 ms until the end frame is reached; from frame 0 with 19 frames
                // that is 18 steps, roughly 288 ms.
                if ((mPlaying && mCurrentImage < mBitmaps.size() - 1) ||
                        (!mPlaying && mCurrentImage > 0)) {
                    postOnAnimationDelayed(this, 16);
                }
            }
        }
    };

    /**
     * Returns the bitmap to draw.
     * 
     * @return The bitmap.
     */
    private Bitmap getCurrentBitmap() {
        Bitmap res;
        if (mBitmaps.size() == 0) {
            res = null;
        } else {
            // Clamping here also repairs an index that mAnimator stepped past either end.
            if (mCurrentImage < 0) {
                mCurrentImage = 0;
            } else if (mCurrentImage > mBitmaps.size() - 1) {
                mCurrentImage = mBitmaps.size() - 1;
            }
            res = mBitmaps.get(mCurrentImage);
            // Pressed wins over focused, and both only replace end frames; frames mid-animation
            // are drawn unchanged.
            if (isPressed()) {
                if (mCurrentImage == 0) {
                    res = mPlayPressed;
                } else if (mCurrentImage == mBitmaps.size() - 1) {
                    res = mPausePressed;
                }
            } else if (isFocused()) {
                if (mCurrentImage == 0) {
                    res = mPlayFocused;
                } else if (mCurrentImage == mBitmaps.size() - 1) {
                    res = mPauseFocused;
                }
            }
        }
        return res;
    }
}
