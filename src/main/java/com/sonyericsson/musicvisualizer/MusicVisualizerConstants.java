package com.sonyericsson.musicvisualizer;

/**
 * A container for static constants used for configuration, debugging and
 * logging.
 */
public interface MusicVisualizerConstants {
    
    /**
     * Debugging and logging configuration constants.
     */
    public interface Config {
        
        /**
         * Flag for the LOG_ENABLED or not.
         */
        boolean LOG_ENABLED = false;
    }
}
