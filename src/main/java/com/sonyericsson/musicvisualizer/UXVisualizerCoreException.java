package com.sonyericsson.musicvisualizer;

/**
 * Exception class related to UXVisualizerCore
 */
public class UXVisualizerCoreException extends Exception {
    /**
     * Constructor
     * @param errorStr error string
     */
    public UXVisualizerCoreException(String errorStr) {
        // The text becomes the detail message returned by getMessage().
        super(errorStr);
    }

    /** serialVersionUID */
    private static final long serialVersionUID = 2793553521751403540L;
}
