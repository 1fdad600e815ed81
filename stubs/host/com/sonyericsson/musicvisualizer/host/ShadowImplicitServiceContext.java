/*
 * Stand-in for Android's own rule on implicit service intents. Stock Robolectric rejects every
 * implicit service intent; Android rejects them only from targetSdk 21 (Lollipop) on, and this
 * app targets below that. The check is kept for apps that target 21 or later.
 */
package com.sonyericsson.musicvisualizer.host;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Allows implicit service intents below targetSdk 21, as Android does.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowImplicitServiceContext extends ShadowContextImpl {

    @Override
    @Implementation
    protected void validateServiceIntent(Intent service) {
        // Below 21 this passes silently, while Android's ContextImpl still logs a warning for an
        // implicit intent.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
