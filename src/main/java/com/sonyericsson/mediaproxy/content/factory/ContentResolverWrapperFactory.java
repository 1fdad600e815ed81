package com.sonyericsson.mediaproxy.content.factory;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sonyericsson.mediaproxy.content.ContentResolverWrapper;
import com.sonyericsson.mediaproxy.content.genie.GenieContentResolverWrapper;
import com.sonyericsson.mediaproxy.content.mediastore.MediaStoreContentResolverWrapper;

/**
 * This class provides a {@link ContentResolverWrapper} depending on where the media database is
 * available. If the system has a genie database available, a GenieContentResolverWrapper will be
 * returned.
 * Otherwise, the default Android implementation will kick-in (MediaStore)
 */
public class ContentResolverWrapperFactory {

    /**
     * The package name of the Genie database.
     */
    private static final String GENIE_PACKAGE_NAME = "com.sony.walkman.database.media";

    // Well known database names
    private static final int DB_UNKNOWN = -1;
    private static final int DB_MEDIASTORE = 0;
    private static final int DB_GENIE = 1;

    // Remember what type we've instantiated, if any
    private static int sDbImpl = DB_UNKNOWN;

    /**
     * Initializes the factory.
     * @param context the {@link Context} to use when accesssing {@link PackageManager}
     */
    private static void init(Context context) {
        PackageManager packageManager = context.getPackageManager();

        try {
            // Only whether the lookup succeeds matters, and flags 0 asks for no extra details. A
            // missing package throws NameNotFoundException, which selects MediaStore.
            packageManager.getApplicationInfo(GENIE_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            sDbImpl = DB_MEDIASTORE;

            return;
        }

        sDbImpl = DB_GENIE;
    }

    /**
     * Creates a {@link ContentResolverWrapper}.
     *
     * @param context the {@link Context} to use for the {@link ContentResolverWrapper}.
     * @return the ContentResolverWrapper
     */
    public static ContentResolverWrapper getContentResolverWrapper(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("null context is not allowed");
        }

        // The package is probed once per process and the answer is kept in sDbImpl. Installing or
        // removing the Genie package later is not noticed while the process lives.
        if (sDbImpl == DB_UNKNOWN) {
            init(context);
        }

        // After init, sDbImpl is DB_MEDIASTORE or DB_GENIE, so every other value here yields the
        // Genie wrapper.
        return (sDbImpl == DB_MEDIASTORE ? new MediaStoreContentResolverWrapper(context)
                : new GenieContentResolverWrapper(context));
    }

    /**
     * Disable constructor.
     */
    private ContentResolverWrapperFactory() {
    }
}
