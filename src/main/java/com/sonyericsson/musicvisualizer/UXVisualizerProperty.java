package com.sonyericsson.musicvisualizer;

/**
 * Visualizer property data class.
 */
public class UXVisualizerProperty {

    private static final String TAG = "UXVisualizerProperty";

    /** Music info. data */
    public UXMusicData musicData = null;

    /** internal theme */
    public MusicVisualizerDefinition.UXTheme internalTheme = null;

    /** external theme */
    public MusicVisualizerDefinition.UXTheme externalTheme = null;

    /**
     * Constructor.
     */
    public UXVisualizerProperty() {
        //none
    }//UXVisualizerProperty

    /**
     * Constructor. Use parameter instance state to construct.
     * The music data is copied, the themes are shared.
     * @param uxVisualizerProperty UXVisualizerProperty sample for construct.
     */
    public UXVisualizerProperty(UXVisualizerProperty uxVisualizerProperty) {
        // onDrawFrame calls this only when musicData is non-null. The copy keeps the current
        // property independent of later changeTheme writes to the source.
        this.musicData = new UXMusicData(uxVisualizerProperty.musicData);
        this.internalTheme = uxVisualizerProperty.internalTheme;
        this.externalTheme = uxVisualizerProperty.externalTheme;
    }//UXVisualizerProperty
}//UXVisualizerProperty
