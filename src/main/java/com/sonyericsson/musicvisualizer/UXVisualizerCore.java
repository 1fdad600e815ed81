package com.sonyericsson.musicvisualizer;

import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.sonyericsson.musicvisualizer.util.MusicVisualizerDebugUtil;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Class which provides main interface for using native side
 */
public class UXVisualizerCore implements GLSurfaceView.Renderer {

    private static final String TAG = "UXVisualizerCore";

    //*************************************************************
    // Constant
    //*************************************************************

    /** Normal request for androderm version **/
    private static final long NORMAL = 0;
    /** Special request for xperia version **/
    private static final int XPERIA = 1;
    /** Frame Per Second**/
    private static final int FPS = 30;

    //*************************************************************
    // Variable
    //*************************************************************

    /** UI thread ID */
    private long mUIThreadID = -1;

    /** Handler for message to UI thread **/
    private Handler mGL2UIHandler = null;

    /** Internal state object */
    private MusicVisualizerDefinition.UXVisualizerCoreState mState = MusicVisualizerDefinition.UXVisualizerCoreState.BeforeInitialize;

    /** Event listener set from outside */
    private UXVisualizerCoreEventListener mEventListener = null;

    /** Width of surface */
    private int mWidth = 0;

    /** Height of surface */
    private int mHeight = 0;

    /** Play position of music(msec) */
    private long mPlayPosition = 0;

    /** Request call to notify of theme change to native side */
    private boolean mCallNativeSwitchEvent = false;

    /** Request call to notify of touch event to native side */
    private boolean mCallNativeTouchEvent = false;

    /** X position of touch event */
    private int mTouchEventX = 0;

    /** Y position of touch event */
    private int mTouchEventY = 0;

    /** Request call to notify of play state change to native side */
    private boolean mCallNativePlayStateChangeEvent = false;

    /** Request call to notify of cover art fetched to native side */
    private boolean mCallNativeOnCoverArtFetched = false;

    /** The all already requested CoverArtData. these are send to the native side */
    private UXMusicData.UXCoverArtData[] mRequestedCoverArtDataArray = null;

    /** The number of CoverArtDataRequest */
    private int mNumOfCoverArtRequest = 0;

    /** flag for a destroy process */
    private boolean mDestroyEventFound = false;

    //Now, Running Visualizer property
    private UXVisualizerProperty mCurrentProperty = null;

    //Next Visualizer property(temporary uses, set from outside)
    private UXVisualizerProperty mNextProperty = new UXVisualizerProperty();

    /** Instance for generate random number */
    private Random mRandom = null;

    /** Current play state */
    private MusicVisualizerDefinition.UXPlayState mCurrentPlayState = MusicVisualizerDefinition.UXPlayState.Pause;

    //*************************************************************
    // Interface
    //*************************************************************

    /**
     * Interface for outside event
     */
    public static interface UXVisualizerCoreEventListener {
        /** Notify of surface created by std::GLSurfaceView */
        void onSurfaceCreated();

        /** Notify of making a request of changing album cover */
        void requestCoverArt(int numOfCoverArtRequest);
    }

    //*************************************************************
    // Constructor
    //*************************************************************

    /**
     * Constructor. It is necessary to specify EventListener set from outside
     */
    public UXVisualizerCore(UXVisualizerCoreEventListener eventListener) throws UXVisualizerCoreException {
        // The constructing thread is recorded below, and every public method that checks threads
        // compares against it, so this must run on the UI thread.
        MusicVisualizerDebugUtil.showLog(TAG, "Construct");

        //Invalid Argument
        if (eventListener == null) {
            throw new UXVisualizerCoreException("Invalid argument!");
        }
        MusicVisualizerDebugUtil.showLog(TAG, "event listener is not null");

        //Invalid State
        if (mState != MusicVisualizerDefinition.UXVisualizerCoreState.BeforeInitialize) {
            throw new UXVisualizerCoreException("Invalid state! 1 mState=" + mState);
        }
        // create() accepts only Constructed, so a core can be created once.
        mState = MusicVisualizerDefinition.UXVisualizerCoreState.Constructed;
        MusicVisualizerDebugUtil.showLog(TAG, "Constructed");

        mEventListener = eventListener;
        mUIThreadID = Thread.currentThread().getId();
        // The no-argument Handler binds to the current thread's Looper, so runnables posted from
        // the GL thread run on the constructing UI thread.
        mGL2UIHandler = new Handler();

        //Initialize for generate random number
        mRandom = new Random();
        // The generator is seeded with the clock, so each instance draws a different sequence.
        mRandom.setSeed(System.currentTimeMillis());

    }

    //*************************************************************
    // Public Method
    //*************************************************************

    /**
     * Create surface for rendering.
     *
     * This method will be called with UI thread.
     */
    public void create(UXVisualizerSurfaceView surfaceView, boolean useGLES2)
            throws UXVisualizerCoreException {
        MusicVisualizerDebugUtil.showLog(TAG, "create");

        //Invalid Thread
        boolean validThread = checkUIThread();
        if (!validThread) {
            throw new UXVisualizerCoreException("Invalid thread!");
        }

        //Invalid State
        if (mState != MusicVisualizerDefinition.UXVisualizerCoreState.Constructed) {
            MusicVisualizerDebugUtil.showLog(TAG, "fail to create");
            throw new UXVisualizerCoreException("Invalid state! 2 mState=" + mState);
        }

        // The state must be SurfaceCreating before initialize(). setRenderer starts the GL thread,
        // and its onSurfaceChanged promotes only SurfaceCreating to SurfaceCreated.
        mState = MusicVisualizerDefinition.UXVisualizerCoreState.SurfaceCreating;
        MusicVisualizerDebugUtil.showLog(TAG, "SurfaceCreating");
        surfaceView.initialize(this, useGLES2);

    }

    /**
     * Destroy surface for rendering and this instance.
     *
     * This method will be called with UI thread.
     */
    public void destroy() throws InterruptedException, UXVisualizerCoreException {
        MusicVisualizerDebugUtil.checkTime(TAG);

        MusicVisualizerDebugUtil.showLog(TAG, "destroy()");
        //Invalid Thread
        boolean validThread = checkUIThread();
        if (!validThread) {
            MusicVisualizerDebugUtil.showLog(TAG, "Exception: Invalid thread");
            throw new UXVisualizerCoreException("Invalid thread!");
        }

        // The listener is cleared first, so a pending onSurfaceCreated post and later
        // requestCoverArt calls from the GL thread see null and skip the callback.
        mEventListener = null;

        // A core whose surface is created (native code initialized) gets a native shutdown.
        // onDrawFrame performs it on the GL thread and then sets Destroyed.
        if (mState == MusicVisualizerDefinition.UXVisualizerCoreState.SurfaceCreated
                || mState == MusicVisualizerDefinition.UXVisualizerCoreState.Running) {
            //waiting to finish all process
            mState = MusicVisualizerDefinition.UXVisualizerCoreState.Destroying;
            //destroyはUIスレッドでしか実行されないため、この処理でよい
            // set destroy event
            mDestroyEventFound = true;
            // This blocks the calling UI thread, checking once a second, until onDrawFrame reaches
            // Destroyed. The render loop must keep drawing frames for this to return.
            while (mState != MusicVisualizerDefinition.UXVisualizerCoreState.Destroyed) {
                Thread.yield();
                Thread.sleep(1000);
            }
        } else {
            // In other states mDestroyEventFound stays false, so onDrawFrame performs no shutdown
            // and renders in dummy mode from then on.
            MusicVisualizerDebugUtil.showLog(TAG, "not UI Thread");
            mState = MusicVisualizerDefinition.UXVisualizerCoreState.Destroying;
        }

        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "destroy() end");
    }

    /**
     * notify of new play position of music(msec)
     * @param playPosition play position(msec)
     */
    public void setPlayPosition(long playPosition) throws UXVisualizerCoreException {
        //Invalid State
        if ((mState != MusicVisualizerDefinition.UXVisualizerCoreState.SurfaceCreated) && (mState != MusicVisualizerDefinition.UXVisualizerCoreState.Running)) {
            // There is no thread check here. The position is accepted once the surface exists,
            // before the first theme switch has been applied.
            throw new UXVisualizerCoreException("Invalid state! 3 mState=" + mState);
        }

        // onDrawFrame passes this to UXNativeRender only in Running; other states render at
        // position 0.
        mPlayPosition = playPosition;
    }

    /**
     * Get internal theme
     * @return internal theme
     */
    public MusicVisualizerDefinition.UXTheme getInternalTheme() throws UXVisualizerCoreException {
        // mCurrentProperty is replaced on the GL thread when a switch is applied. Until then this
        // returns null, or the previous theme if called right after changeTheme.
        return mCurrentProperty != null ? mCurrentProperty.internalTheme : null;
    }

    /**
     * Get external theme
     * @return external theme
     */
    public MusicVisualizerDefinition.UXTheme getExternalTheme() throws UXVisualizerCoreException {
        return mCurrentProperty != null ? mCurrentProperty.externalTheme : null;
    }

    /**
     * change theme
     * @param musicData MusicData
     * @param internalTheme internal theme ("Random" can be set)
     * @param externalThemeRequestArrayOnRandom if internal theme is "Random",
     *       this array value will be selected.
     *       if this value is null, all theme may be selected.
     * @param externalThemeForbiddenOnRandom forbidden theme which is not generated
     *       if internal theme is "Random".
     *       if the forbiddenTheme and requestTheme(above param) is same,
     *       forbiddenTheme is prior.
     *       if this value is null, all theme may be selected.
     */
    public void changeTheme(UXMusicData musicData, MusicVisualizerDefinition.UXTheme internalTheme, MusicVisualizerDefinition.UXTheme[] externalThemeRequestArrayOnRandom, MusicVisualizerDefinition.UXTheme externalThemeForbiddenOnRandom) throws UXVisualizerCoreException {
        MusicVisualizerDebugUtil.showLog(TAG, "changeTheme");
        MusicVisualizerDebugUtil.checkTime(TAG);

        //Invalid Thread
        boolean validThread = checkUIThread();
        if (!validThread) {
            throw new UXVisualizerCoreException("Invalid thread!");
        }

        //Invalid State
        if ((mState != MusicVisualizerDefinition.UXVisualizerCoreState.SurfaceCreated) && (mState != MusicVisualizerDefinition.UXVisualizerCoreState.Running)) {
            throw new UXVisualizerCoreException("Invalid state! 4 mState=" + mState);
        }

        //set musicData to mNextdata
        if(musicData != null){
            // Music data is copied under the mNextProperty lock, the same lock onDrawFrame holds
            // while copying it into the current property. A null musicData keeps the previous
            // music.
            synchronized (mNextProperty) {
                mNextProperty.musicData = new UXMusicData(musicData);
            }
        }

        // Themes are written outside the lock.
        mNextProperty.internalTheme = internalTheme;
        //not Random
        if (mNextProperty.internalTheme != MusicVisualizerDefinition.UXTheme.Random) {
            //no need to be lottery, use internal theme directly
            mNextProperty.externalTheme = internalTheme;
        }
        //This internal theme is Random
        else {
            // The draw repeats until the pick differs from the forbidden theme, so forbidden wins
            // over requested. The candidates must include at least one non-forbidden theme, or
            // this loop does not end.
            while (true) {
                //all of Theme to use is selected
                if (externalThemeRequestArrayOnRandom == null) {
                    // The bounds cover ordinals 0 to Random.ordinal() - 1, the constants declared
                    // before Random. For example, with Random at ordinal 5 the pick is among
                    // ordinals 0 to 4.
                    int randomIndex = MusicVisualizerUtil.getRandom(MusicVisualizerDefinition.UXTheme.Random.ordinal() - 1, 0);
                    mNextProperty.externalTheme = MusicVisualizerDefinition.UXTheme.values()[randomIndex];
                    //select theme from requested themes
                } else {
                    // The bounds cover every index of the request array.
                    int randomIndex = MusicVisualizerUtil.getRandom(externalThemeRequestArrayOnRandom.length - 1, 0);
                    mNextProperty.externalTheme = externalThemeRequestArrayOnRandom[randomIndex];
                }
                //out of while loop if selected theme is not forbidden theme
                if (mNextProperty.externalTheme != externalThemeForbiddenOnRandom) {
                    break;
                }
            }
        }
        MusicVisualizerDebugUtil.showLog(TAG, "changeTheme end");
        MusicVisualizerDebugUtil.checkTime(TAG);

        // The flag is raised last, after the next property is filled in. The GL thread consumes it
        // on its next frame.
        mCallNativeSwitchEvent = true;
    }//changeTheme

    /**
     * reply of requesting cover art.
     * @param coverArtDataArray requested cover art(null of length==null)
     */
    public void replyCoverArtRequest(UXMusicData.UXCoverArtData[] coverArtDataArray) throws UXVisualizerCoreException {
        MusicVisualizerDebugUtil.showLog(TAG, "replyCoverArtRequest");

        //Invalid Thread
        boolean validThread = checkUIThread();
        if (!validThread) {
            throw new UXVisualizerCoreException("Invalid thread!");
        }

        //initialize mNumOfCoverArtRequest
        mNumOfCoverArtRequest = 0;

        //Invalid State
        if (mState != MusicVisualizerDefinition.UXVisualizerCoreState.Running) {
            // mNumOfCoverArtRequest is already cleared. Even when this throws, onDrawFrame will
            // poll the native side for a new request count.
            throw new UXVisualizerCoreException("Invalid state! 5 mState=" + mState);
        }

        //set mRequestedCoverArtDataArray
        if (coverArtDataArray != null) {
            // This is a shallow copy: the array is new, but the UXCoverArtData elements are shared
            // with the caller.
            mRequestedCoverArtDataArray = new UXMusicData.UXCoverArtData[coverArtDataArray.length];
            System.arraycopy(coverArtDataArray, 0, mRequestedCoverArtDataArray, 0, coverArtDataArray.length);
        } else {
            // A null reply still raises the flag, and null is handed to UXNativeOnCoverArtFetched.
            mRequestedCoverArtDataArray = null;
        }

        mCallNativeOnCoverArtFetched = true;
    }

    /**
     * notify of touch event to native side
     * @param x X position of touch event
     * @param y Y position of touch event
     */
    public boolean handleTouchEvent(int x, int y) throws UXVisualizerCoreException {

        //Invalid Thread
        boolean validThread = checkUIThread();
        if (!validThread) {
            throw new UXVisualizerCoreException("Invalid thread!");
        }

        // Outside Running the touch is dropped, and false is returned.
        boolean handled = false;
        //Executed only if the state is Running.
        if (mState == MusicVisualizerDefinition.UXVisualizerCoreState.Running) {
            //need to change instance val because this event handling is asynchronous
            mTouchEventX = x;
            mTouchEventY = y;
            // onDrawFrame handles one pending event per frame, with touch first. A second touch
            // before that frame overwrites these coordinates.
            mCallNativeTouchEvent = true;
            handled = true;
        }

        return handled;
    }

    public boolean handlePlayStateChangeEvent(MusicVisualizerDefinition.UXPlayState playState) throws UXVisualizerCoreException {
        MusicVisualizerDebugUtil.showLog(TAG, "handlePlayStateChangeEvent");

        //Invalid Thread
        boolean handled = false;
        boolean validThread = checkUIThread();
        if (!validThread) {
            throw new UXVisualizerCoreException("Invalid thread!");
        }

        // The play state is also accepted while the surface is being created. Before Running it
        // reaches native code through UXNativeOnMusicChanged when a theme switch is applied.
        if (mState == MusicVisualizerDefinition.UXVisualizerCoreState.SurfaceCreated || mState == MusicVisualizerDefinition.UXVisualizerCoreState.SurfaceCreating || mState == MusicVisualizerDefinition.UXVisualizerCoreState.Running) {

            mCurrentPlayState = playState;
            MusicVisualizerDebugUtil.showLog(TAG, "mState changed to 'Running'");

            // The flag is cleared when a theme switch is applied, because UXNativeOnMusicChanged
            // already carries mCurrentPlayState.
            mCallNativePlayStateChangeEvent = true;
            handled = true;

        }
        return handled;
    }//handlePlayStateChangeEvent

    public boolean isSurfaceCreated() {
        // Running counts as created, since it follows SurfaceCreated.
        return mState == MusicVisualizerDefinition.UXVisualizerCoreState.SurfaceCreated || mState == MusicVisualizerDefinition.UXVisualizerCoreState.Running;
    }

    //*************************************************************
    // Private Method
    //*************************************************************

    private boolean checkUIThread() throws UXVisualizerCoreException {
        // This never returns false; a call from any thread other than the constructing one throws.
        long currentThread = Thread.currentThread().getId();
        //Invalid Thread
        if (mUIThreadID != currentThread) {
            throw new UXVisualizerCoreException("This method shoud be called from UI thread!");
        }
        MusicVisualizerDebugUtil.showLog(TAG, "true");
        return true;
    }

    //*************************************************************
    // For Rendering GL
    //*************************************************************

    /**
     * Notify of creating surface from std::GLSurfaceView
     *
     * This method might be called with GL2 rendering thread.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        //none
    }

    /**
     * Notify of changing surface from std::GLSurfaceView
     *
     * This method might be called with GL2 rendering thread.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        MusicVisualizerDebugUtil.showLog(TAG, "onSurfaceChanged");

        // The size is written under the mNextProperty lock, which onDrawFrame holds when it passes
        // mWidth and mHeight to UXNativeOnScreenChanged.
        synchronized (mNextProperty) {
            //save surface size at first
            mWidth = w;
            mHeight = h;
        }
        MusicVisualizerDebugUtil.showLog(TAG, "mState: " + mState);
        //already surfaceCreated and not yet destroy
        if (mState == MusicVisualizerDefinition.UXVisualizerCoreState.SurfaceCreated || mState == MusicVisualizerDefinition.UXVisualizerCoreState.Running) {
            // On a resize or recreate with native code already set up, native code is shut down
            // and initialized again. The state falls back to SurfaceCreating and the request count
            // to 0, so native requests are polled afresh.
            UXNativeShutdown();
            mState = MusicVisualizerDefinition.UXVisualizerCoreState.SurfaceCreating;
            //reset mNumOfCoverArtRequest
            mNumOfCoverArtRequest = 0;
        }

        // This runs on every surface change, including the first.
        UXNativeInitialize();

        //notify of SurfaceCreated to another thread
        if (mState == MusicVisualizerDefinition.UXVisualizerCoreState.SurfaceCreating) {
            // After a recreate the state is back to SurfaceCreated, and frames render in dummy
            // mode until a new changeTheme request is applied. The listener is checked on the UI
            // thread because destroy() may have cleared it after the post.
            mState = MusicVisualizerDefinition.UXVisualizerCoreState.SurfaceCreated;
            MusicVisualizerDebugUtil.showLog(TAG, "State is surfaceCreated");
            //notify of SurfaceCreated to another thread
            mGL2UIHandler.post(
                new Runnable() {
                    //must be synchronized because this is non-blocked method
                    public synchronized void run() {
                        //to do not execute event after destroying
                        if (mEventListener != null) {
                            //notify of SurfaceCreated again if recreate surface after changing
                            mEventListener.onSurfaceCreated();
                        }
                    }
                }
            );
        }
    }//onSurfaceChanged

    /**
     * Notify of rendering from std::GLSurfaceView
     *
     * This method is called with GL2 rendering thread.
     *
     * in normal state.
     * UI-->onDrawFrame(mNextData)
     *   -->first, call UXNativeOnMusicChanged
     *   -->next, call UXNativeRender
     */
    public void onDrawFrame(GL10 gl) {
        //destroying state(delete all resource, return default state)
        if (mState == MusicVisualizerDefinition.UXVisualizerCoreState.Destroying) {
            // Shutdown runs once, and only when destroy() was called in SurfaceCreated or Running.
            if (mDestroyEventFound) {
                mDestroyEventFound = false;
                UXNativeShutdown();
                // This releases the wait loop in destroy().
                mState = MusicVisualizerDefinition.UXVisualizerCoreState.Destroyed;
            }
        }
        //not destroy state
        else {
            if (mState == MusicVisualizerDefinition.UXVisualizerCoreState.SurfaceCreated || mState == MusicVisualizerDefinition.UXVisualizerCoreState.Running) {
                //if there is a request for changing theme
                if (mCallNativeSwitchEvent) {
                    // The flag is cleared before music data is checked, so a switch request made
                    // while no music data has ever been set is dropped.
                    mCallNativeSwitchEvent = false;
                    if ((mNextProperty != null) && (mNextProperty.musicData != null)) {
                        // The lock keeps changeTheme's musicData copy from interleaving with this
                        // copy and with the size written by onSurfaceChanged.
                        synchronized (mNextProperty) {
                            //Put info. from next properties to current
                            mCurrentProperty = new UXVisualizerProperty(mNextProperty);

                            //for normal operation
                            int numOfLyricRow = 0;
                            // The row count is the lyric time count: for example, 12 entries in
                            // lyricTimeArray give 12, and no lyric data gives 0.
                            if (mCurrentProperty.musicData.mLyricData != null) {
                                if (mCurrentProperty.musicData.mLyricData.lyricTimeArray != null) {
                                    numOfLyricRow = mCurrentProperty.musicData.mLyricData.lyricTimeArray.length;
                                } else {
                                    numOfLyricRow = 0;
                                }
                            }

                            //notify native side of theme change
                            UXNativeOnThemeChanged(mCurrentProperty.externalTheme.ordinal());
                            //notify native side of surface size
                            UXNativeOnScreenChanged(mWidth, mHeight);

                            //notify native side of music change
                            UXNativeOnMusicChanged(FPS,
                                    mCurrentProperty.musicData.mSMFMFData.ttaState.ordinal(),
                                    (int) mCurrentProperty.musicData.mMusicLength,
                                    mCurrentProperty.musicData.mTrackTitle,
                                    mCurrentProperty.musicData.mArtistName,
                                    mCurrentProperty.musicData.mAlbumTitle,
                                    mCurrentProperty.musicData.mSMFMFData.smfmfByteArray,
                                    numOfLyricRow,
                                    mCurrentProperty.musicData.mLyricData != null ? mCurrentProperty.musicData.mLyricData.lyricTimeArray : null,
                                    mCurrentProperty.musicData.mLyricData != null ? mCurrentProperty.musicData.mLyricData.lyricStringArray : null,
                                    mCurrentProperty.musicData.mCoverArt.coverArtByteArray,
                                    mCurrentPlayState.ordinal(),
                                    XPERIA,
                                    NORMAL);

                        }
                        // The play state was just delivered inside UXNativeOnMusicChanged, so a
                        // separate notification is not needed.
                        mCallNativePlayStateChangeEvent = false;
                        //change to Running state
                        if (mState == MusicVisualizerDefinition.UXVisualizerCoreState.SurfaceCreated) {
                            MusicVisualizerDebugUtil.showLog(TAG, "State is Running");
                            // The first applied switch is what moves the core from SurfaceCreated
                            // to Running.
                            mState = MusicVisualizerDefinition.UXVisualizerCoreState.Running;
                        }
                    }
                }//if (mCallNativeSwitchEvent)

                // At most one event is sent per frame, in the priority touch, play state, cover
                // art. The others wait for later frames.
                if (mState == MusicVisualizerDefinition.UXVisualizerCoreState.Running) {

                    //if there are a OnTouch request
                    if (mCallNativeTouchEvent) {
                        mCallNativeTouchEvent = false;
                        UXNativeOnTouch(mTouchEventX, mTouchEventY);
                    } else if (mCallNativePlayStateChangeEvent) {
                        mCallNativePlayStateChangeEvent = false;
                        UXNativeOnPlayStateChanged(mCurrentPlayState.ordinal());
                    }
                    //if there are a OnCoverArtFetched request
                    else if (mCallNativeOnCoverArtFetched) {
                        mCallNativeOnCoverArtFetched = false;

                        //notify native side of cover art fetched
                        UXNativeOnCoverArtFetched(mRequestedCoverArtDataArray);

                        // The reply is released once native code has received it.
                        mRequestedCoverArtDataArray = null;
                    }
                }//if (mState == MusicVisualizerDefinition.UXVisualizerCoreState.Running)
            }//if (mState == MusicVisualizerDefinition.UXVisualizerCoreState.SurfaceCreated

        }//else mState == MusicVisualizerDefinition.UXVisualizerCoreState.Destroying

        // Native code is polled only while no request is outstanding. The count is cleared by
        // replyCoverArtRequest or by a surface recreation.
        if (mState == MusicVisualizerDefinition.UXVisualizerCoreState.Running) {

            //nothing CoverArtRequest
            if ( mNumOfCoverArtRequest == 0) {
                //get CoverArtRequest from native side
                mNumOfCoverArtRequest = UXNativeCheckCoverArtRequest();
                //I have to declare here because CoverArtProcessor process asychronously.
                if (mNumOfCoverArtRequest != 0 && mState == MusicVisualizerDefinition.UXVisualizerCoreState.Running && mEventListener != null) {
                    // Until the count is cleared, no further polling happens. The listener is null
                    // after destroy().
                    mEventListener.requestCoverArt(mNumOfCoverArtRequest);
                }
            }
            //execute only in Running state
            UXNativeRender(mPlayPosition, false);
        }
        //SurfaceCreated state for execution dummy
        else {
            // Every state other than Running renders in dummy mode at position 0.
            UXNativeRender(0, true);
        }
        //Do Not ADD Log!
    }//onDrawFrame

    /**
     * load native library(if lack lib, UnsatisfiedLinkError)
     */
    static {
        // The library loads when the class is first initialized. If it is absent,
        // System.loadLibrary throws UnsatisfiedLinkError at that point.
        System.loadLibrary("UXVisualizerCore");
    }


    //---------------Native Interface--------------------
    //initialize
    private native int UXNativeInitialize();

    //render
    private native int UXNativeRender(long currentPos, boolean dummy);

    //shutdown
    private native int UXNativeShutdown();

    //notify of theme change to native side
    private native int UXNativeOnThemeChanged(int theme);

    //notify of music change to native side
    private native int UXNativeOnMusicChanged(int fps, int arType, int lengthSec, String titleStr, String artName, String albName, byte[] smfmfByteArray, int numLyrics, long[] posArray, Object[] lyrics, byte[] coverArtArray, int playState, int special, long normal);

    //notify of screen change(screen is surface) to native side
    private native int UXNativeOnScreenChanged(int width, int height);

    //check whether cover art fetch is requested to native side
    private native int UXNativeCheckCoverArtRequest();

    //notity of cover art fetched to native side
    private native int UXNativeOnCoverArtFetched(Object[] coverArtByteArrayArray);

    //notify of touch event to native side
    private native int UXNativeOnTouch(int x, int y);

    //notify of play state change to native side
    private native int UXNativeOnPlayStateChanged(int playState);

}//UXVisualizerCore
