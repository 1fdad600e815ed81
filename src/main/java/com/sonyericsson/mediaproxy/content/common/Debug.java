package com.sonyericsson.mediaproxy.content.common;

/**
 * Debug.java Contains compiler constant for debug logging.
 */
public class Debug {
    /**
     * Do debug logging or not.
     */
    public static final boolean DOLOGGING = false;

    /**
     * Disabled contructor.
     */
    private Debug() {

    }
}
