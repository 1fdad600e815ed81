package com.sonyericsson.mediaproxy.content.common;

/**
 * Contains constants used by the Media Proxy library.
 */
public class Constants {

    /**
     * The tag used for logging.
     */
    public static final String LOG_TAG = "MediaProxyContent";

}
