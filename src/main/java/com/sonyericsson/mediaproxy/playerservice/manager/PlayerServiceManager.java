package com.sonyericsson.mediaproxy.playerservice.manager;

import android.content.Context;
import android.util.Log;

import com.sonyericsson.mediaproxy.playerservice.IPlayerService;
import com.sonyericsson.mediaproxy.playerservice.manager.dlna.DlnaPlayerServiceCreator;
import com.sonyericsson.mediaproxy.playerservice.manager.walkman.WalkmanDefaultPlayerServiceCreator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Manager class for creating and managing instances of different PlayerService implementations.
 */
public class PlayerServiceManager {

    private static final boolean DOLOGGING = false;

    /** One of the available ways to create a PlayerService. */
    public static final int OUTPUT_TYPE_DEFAULT = 0;

    /** One of the available ways to create a PlayerService. */
    public static final int OUTPUT_TYPE_DLNA = 1;

    /** Number of available output types. */
    private static final int OUTPUT_TYPE_NUM = 2;

    /** If no valid request id is available. */
    public static final int INVALID_REQUEST_ID = -1;

    /** If the searching is not found, it will return this value. */
    private static final int INVALID_INDEX = -1;

    /** Package name for walkman player service. */
    private static final String PACKAGE_NAME_WALKMAN_PLAYER_SERVICE =
            "com.sony.walkman.media.service";

    /** DefaultPlayerService class used to create PlayerService. */
    private Class<? extends PlayerServiceCreator> mDefaultPlayerServiceCreatorClass;

    /** Singleton instance of the manager. */
    private static PlayerServiceManager sInstance;

    /** List of PlayerServiceCreators and the associated PlayerService. */
    private final List<PlayerServiceCreator> mCreators = new ArrayList<PlayerServiceCreator>();

    /** Request ID for each creation request. */
    private int mCurrentRequestId;

    /**
     * Listener for my creator.
     *
     */
    public interface PlayerServiceListener {

        /**
         * Notifies that a PlayerService is created.
         * @param requestId id of the original request
         * @param service The created service
         */
        void onPlayerCreated(final int requestId, final IPlayerService service);

        /**
         * Notifies that a PlayerService is disconnected.
         * @param requestId id of the original request
         * @param service The PlayerService that is now disconnected
         */
        void onPlayerDisconnected(final int requestId, final IPlayerService service);
    }

    /**
     * Private constructor due to singleton pattern.
     */
    private PlayerServiceManager() {
    }

    /**
     * @return The PlayerServiceManager instance.
     */
    public static PlayerServiceManager getInstance() {
        if (sInstance == null) {
            // Created on the first call. All callers then share one creator list and one request
            // counter.
            sInstance = new PlayerServiceManager();
        }
        return sInstance;
    }

    /**
     * Creates a new PlayerService instance which will be identified by playerServiceId.
     * @param context
     * @param outputType there are cases where you want to use e.g.: DLNA to output media.
     * @param playerServiceId identifier for the PlayerService.
     * @param listener {@link PlayerServiceListener#onPlayerCreated(int, IPlayerService)} will be
     *            triggered when the service is successfully created.
     * @return request id towards the creation. Can be used to release the player service.
     * @throws IllegalArgumentException if context or listener is null. Or outputType does not exist
     */
    public int createPlayerService(final Context context, final int outputType,
            final String playerServiceId, final PlayerServiceListener listener) {

        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null");
        }

        if (listener == null) {
            throw new IllegalArgumentException("Listener not allowed to be null");
        }

        // Only 0 and 1 are accepted. A new output type needs OUTPUT_TYPE_NUM raised as well as a
        // branch below.
        if (outputType < 0 || outputType >= OUTPUT_TYPE_NUM) {
            throw new IllegalArgumentException("Output type is not available");
        }

        // Bumped before use, so the first id is 1 and never equals INVALID_REQUEST_ID. The id is
        // consumed even if creation then throws, so ids can skip values.
        mCurrentRequestId++;

        PlayerServiceCreator creator = null;

        if (outputType == OUTPUT_TYPE_DEFAULT) {
            creator =
                    createDefaultPlayerService(context, mCurrentRequestId, playerServiceId, listener);
        } else {
            // OUTPUT_TYPE_DLNA.
            creator = createDlnaPlayerService(context, mCurrentRequestId, playerServiceId, listener);
        }

        // Only the reflective default path can yield null here. Its errors are logged and turned
        // into null, and this line makes that failure visible to the caller.
        if (creator == null) {
            throw new IllegalStateException("Failed to create PlayerServiceCreator.");
        }

        // The created PlayerServiceCreator will be added the list.
        mCreators.add(creator);
        // Listed before create() starts, so the returned id can be released even before
        // onPlayerCreated arrives.
        creator.create();

        // The listener receives this same id in its callbacks.
        return mCurrentRequestId;
    }

    /**
     * Releases a PlayerService instance.
     * If the PlayerService is managed by this manager, it will be released.
     * If not, nothing happened.
     * @param service The PlayerService to disconnected
     */
    public void releasePlayerService(final IPlayerService service) {
        // Matches against each creator's current service. Passing null matches the first creator
        // whose service is not yet set or was cleared.
        int index = find(service);
        if (index != INVALID_INDEX) {
            PlayerServiceCreator creator = mCreators.get(index);
            // disconnect() runs before removal. It detaches the creator but, per the base class
            // contract, leaves the service running.
            creator.disconnect();
            // Remove this creator from the list.
            mCreators.remove(index);
        }
    }

    /**
     * Releases a PlayerService instance.
     * @param requestId which is given by Manager in create request.
     */
    public void releasePlayerService(final int requestId) {
        // Unknown or already released ids are ignored.
        int index = find(requestId);
        if (index != INVALID_INDEX) {
            PlayerServiceCreator creator = mCreators.get(index);
            creator.disconnect();
            // Remove this creator from the list.
            mCreators.remove(index);
        }

    }

    /**
     * Registers a DefaultPlayerServiceCreator class to be used when there is no package which
     * will provide a default media service.
     * It should be a class extended PlayerServiceCreator class.
     * @param cls The class to be used for creating the default
     *        PlayerService extended PlayerServiceCreator instance.
     */
    public void setDefaultPlayerServiceCreator(
            final Class<? extends PlayerServiceCreator> cls) {
        if (cls == null) {
            throw new IllegalArgumentException("Class not allowed to be null");
        }
        mDefaultPlayerServiceCreatorClass = cls;
    }

    /**
     * @param service
     * @return index.
     */
    private int find(final IPlayerService service) {
        int ret = INVALID_INDEX;
        for (int i = 0; i < mCreators.size(); i++) {
            IPlayerService ps = mCreators.get(i).getPlayerService();
            // Identity comparison, not equals(). Another proxy object for the same remote service
            // does not match.
            if (ps == service) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * @param requestId is given to Manager in create request.
     * @return index.
     */
    private int find(final int requestId) {
        int ret = INVALID_INDEX;
        for (int i = 0; i < mCreators.size(); i++) {
            // Ids are unique within this manager, so the first match is the only one.
            int reqId = mCreators.get(i).getRequestId();
            if (reqId == requestId) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    private PlayerServiceCreator createDefaultPlayerService(final Context context,
            final int requestId, final String playerServiceId, final PlayerServiceListener listener) {
        PlayerServiceCreator creator = null;

        // isWalkmanPlayerServiceAvailable returns false, so the registered class is always used.
        if (isWalkmanPlayerServiceAvailable(context)) {
            creator =
                    new WalkmanDefaultPlayerServiceCreator(context, requestId, playerServiceId,
                            listener);
        } else {

            // Without a registered class, default creation fails here rather than returning null.
            if (mDefaultPlayerServiceCreatorClass == null) {
                throw new IllegalStateException("PlayerServiceCreator does not register.");
            }

            // The registered default PlayerServiceCreator is instantiated by reflection,
            // so it can be overridden through setDefaultPlayerServiceCreator.
            try {
                // getConstructor finds only public constructors. The registered class needs one
                // taking exactly (Context, int, String, PlayerServiceListener).
                final Constructor<? extends PlayerServiceCreator> con =
                        mDefaultPlayerServiceCreatorClass.getConstructor(Context.class, int.class,
                                String.class, PlayerServiceListener.class);
                // Any failure caught below leaves creator null, which createPlayerService turns
                // into IllegalStateException. Constructor exceptions arrive wrapped in
                // InvocationTargetException.
                creator = con.newInstance(context, requestId, playerServiceId, listener);
            } catch (NoSuchMethodException e) {
                Log.e("MediaProxyPlayerService", "Current class does not have such methood.");
            } catch (IllegalArgumentException e) {
                Log.e("MediaProxyPlayerService", "Argument is mismatch in calling function.");
            } catch (InstantiationException e) {
                Log.e("MediaProxyPlayerService", "Failed to instantiate.");
            } catch (IllegalAccessException e) {
                Log.e("MediaProxyPlayerService", "Failed to instantiate by illegal access.");
            } catch (InvocationTargetException e) {
                Log.e("MediaProxyPlayerService", "Failed to instantiate by invocation target.");
            }
        }

        return creator;
    }

    /**
     * Decides if the Walkman media service creator should be used as default.
     * Currently always false.
     * @param context
     * @return true if walkman media service is available, false otherwise.
     */
    private boolean isWalkmanPlayerServiceAvailable(final Context context) {
        return false;
    }

    private PlayerServiceCreator createDlnaPlayerService(final Context context,
            final int requestId, final String playerServiceId, final PlayerServiceListener listener) {
        return new DlnaPlayerServiceCreator(context, requestId, playerServiceId, listener);
    }

}
