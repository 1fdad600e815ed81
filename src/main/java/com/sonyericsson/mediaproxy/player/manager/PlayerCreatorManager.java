package com.sonyericsson.mediaproxy.player.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.dlnaplayer.DlnaPlayerCreator;
import com.sonyericsson.mediaproxy.player.manager.android.DefaultPlayerCreator;
import com.sonyericsson.mediaproxy.player.walkmanplayer.WalkmanDefaultPlayerCreator;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides an access to the Media Proxy Player creators. The manager connects
 * an output type to the {@link PlayerCreator} which can be used to create an
 * instance for the corresponding output type. The creator for
 * {@link #OUTPUT_TYPE_DLNA} is registered during initialization, the creator
 * for {@link #OUTPUT_TYPE_DEFAULT} is prepared on the first creation.
 */
public class PlayerCreatorManager {
    /**
     * Maps each output type to its creator. The DLNA entry is added in the constructor, the
     * DEFAULT entry on the first create(), and setPlayerCreatorForOutput() can replace either one.
     */
    private Map<Integer, PlayerCreator> mCreators = new HashMap<Integer, PlayerCreator>();
    private static final String WM_MP_PACKAGE_NAME = "com.sony.walkman.mediaplayers";
    private static final String WM_PACKAGE_NAME = "com.sony.walkman.media.service";
    private static PlayerCreatorManager sInstance;

    // Note: Even if you add your own output type, don't forget to add
    // actual implementation for your output type, i.e. corresponding
    // PlayerCreator. Otherwise, you will face exceptions when trying
    // to use your output type through the Media Proxy Player.

    /**
     * Value which represents the DEFAULT output type. Means that WM Player (if
     * exists) or Android Player will be used. Walkman Player availability is
     * verified during {@link PlayerCreatorManager#create(Context, int, Bundle)}
     * method call.
     */
    public static final int OUTPUT_TYPE_DEFAULT = 0;

    /**
     * Represents a DLNA output type. This type should be used to send
     * multimedia over a DLNA network.
     */
    public static final int OUTPUT_TYPE_DLNA = 1;

    private PlayerCreatorManager() {
        // DLNA is registered up front because it needs no Context. The DEFAULT choice needs a
        // Context for the package check, so it waits until create().
        mCreators.put(OUTPUT_TYPE_DLNA, new DlnaPlayerCreator());
    }

    /**
     * Returns an instance of this singleton.
     *
     * @return The instance.
     */
    public static PlayerCreatorManager getInstance() {
        // Created on the first call. Later calls return this same manager along with every creator
        // registered on it.
        if (sInstance == null) {
            sInstance = new PlayerCreatorManager();
        }
        return sInstance;
    }

    /**
     * Create a player for the specified output type, using the specific
     * parameters. By default, if user specifies output type as OUTPUT_TYPE_DEFAULT then
     * Walkman Player is used if available. If WalkMan player is not available then Android
     * media player is used.
     *
     * @param context Context, must not be null.
     * @param outputType The output type is a static field from {@link PlayerCreatorManager}.
     * @param args Arguments for the creation,
     * @return IPlayer An IPlayer implementation for the specified output type or null if
     *         there is no creator register for the type.
     * @throws IllegalArgumentException If context is null.
     */
    public IPlayer create(Context context, int outputType, Bundle args) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null!");
        }
        // Runs before the lookup so OUTPUT_TYPE_DEFAULT always finds a creator. A DEFAULT creator
        // already registered through setPlayerCreatorForOutput() is left in place.
        prepareDefaultPlayerCreatorOnce(context);
        IPlayer player = null;
        // An output type with no registered creator is logged and yields null rather than an
        // exception.
        PlayerCreator creator = mCreators.get(outputType);
        if (creator != null) {
            player = creator.create(context, args);
        } else {
            Log.e("MediaProxyPlayer", "no corresponding creator found! for output : "
                    + outputType);
        }
        return player;
    }

    /**
     * Allows to register PlayerCreator for the specific output type. If a
     * creator for an output type already exists it will be replaced with a new
     * one.
     *
     * @param outputType The output identifier to associate with the specified
     *            PlayerCreator. The output type is a static field from {@link PlayerCreatorManager}.
     * @param pc The PlayerCreator to associate with the output type.
     * @throws IllegalArgumentException If a new creator is null.
     */
    public void setPlayerCreatorForOutput(int outputType, PlayerCreator pc) {
        // Null is rejected because create() treats a missing entry as "no creator", and a null
        // DEFAULT entry would be rebuilt on the next create().
        if (pc != null) {
            mCreators.put(outputType, pc);
        } else {
            throw new IllegalArgumentException("PlayerCreater must not be null!");
        }
    }

    /**
     * Returns true if there is the WM Player available on the system.
     *
     * @param context An application context.
     * @return boolean Availability of the WM Player.
     */
    private static boolean isWmPlayerCreatorAvailable(Context context) {
        boolean result = false;
        // Check if WM Player is available
        PackageManager pm = context.getPackageManager();
        try {
            // getApplicationInfo() throws NameNotFoundException when the package is not installed,
            // so the exception is what signals absence.
            pm.getApplicationInfo(WM_PACKAGE_NAME, 0);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        // The second package is checked only when the first is missing. Either one being installed
        // counts as available.
        if (!result) {
            // Two packages are used for wm players, service package and ui package.
            try {
                pm.getApplicationInfo(WM_MP_PACKAGE_NAME, 0);
                result = true;
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }
        }

        return result;
    }

    /**
     * Prepares the default output type creator only once. The method verifies
     * what Default PlayerCreator should be prepared (either WM or Android)
     * depending on the WM Player availability. If there is already a creator
     * for the default output type registered then nothing is done.
     *
     * @param context The Context used to check the WM Player availability.
     */
    private void prepareDefaultPlayerCreatorOnce(Context context) {
        // Verify what target platform we are running on
        boolean isWmAvail = isWmPlayerCreatorAvailable(context);

        // Check if DEFAULT player already registered
        PlayerCreator creator = mCreators.get(OUTPUT_TYPE_DEFAULT);
        // The WM/Android choice is fixed by the first create() that finds no DEFAULT entry. The
        // package check above still runs on every call, but its result is ignored once an entry
        // exists.
        if (creator == null) {
            PlayerCreator playerCreator = null;
            if (isWmAvail) {
                playerCreator = new WalkmanDefaultPlayerCreator();
            } else {
                playerCreator = new DefaultPlayerCreator();
            }
            mCreators.put(OUTPUT_TYPE_DEFAULT, playerCreator);
        }
    }
}
