/*
 * Immutable pair of error codes, fixed in the constructor. EnginePlayer.onError creates one, and
 * getErrorDetail returns it until reset clears it.
 */
package com.sonyericsson.mediaproxy.player;

/**
 * Details of the most recent error of a player.
 */
public class ErrorDetail {

    /**
     * Holds the same value that was passed as what to the error listener.
     */
    private final int mWhat;

    private final int mExtra;

    /**
     * Creates the details of an error.
     * @param what the type of error, as given to {@link IPlayer.OnErrorListener}.
     * @param extra the extra code of the error.
     */
    public ErrorDetail(int what, int extra) {
        mWhat = what;
        mExtra = extra;
    }

    /**
     * Gets the type of the error.
     * @return the type, such as {@link IPlayer#MEDIA_ERROR_UNKNOWN}.
     */
    public int getWhat() {
        return mWhat;
    }

    /**
     * Gets the extra code of the error.
     * @return the extra code.
     */
    public int getExtra() {
        return mExtra;
    }
}
