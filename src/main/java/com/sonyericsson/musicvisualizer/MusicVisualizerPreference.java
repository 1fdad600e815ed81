package com.sonyericsson.musicvisualizer;

import android.content.Context;
import android.content.SharedPreferences;

import com.sonyericsson.musicvisualizer.MusicVisualizerDefinition.UXTheme;

/**
 * Class responsible of handling the preferences to the music Visualizer. Used to store and retrieve the selected visualizer theme and
 * the mini player status.
 */
public class MusicVisualizerPreference {

    private static final String VISUALIZER_THEME_FOR_RANDOM = "visualizer_theme_for_random";

    private static final String VISUALIZER_THEME = "visualizer_theme";

    /**
     * Themes are stored by ordinal, so the order of UXTheme constants must stay stable or saved
     * choices map to other themes.
     */
    private static final int VISUALIZER_DEFAULT_THEME = UXTheme.Random.ordinal();

    private static final String MINIPLAYER_STATUS = "miniplayer_status";

    /**
     * All values live in one private preferences file.
     */
    private static final String PREFERENCE_NAME = "uxvisualizer";

    private static final boolean MINIPLAYER_DEFAULT_STATUS = true;

    /**
     * Set miniPlayer status.
     * 
     * @param context Context
     * @param status boolean for active or not;
     */
    public static void setMiniPlayerStatus(Context context, boolean status) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously; its success result is not checked.
        preference.edit().putBoolean(MINIPLAYER_STATUS, status).commit();
    }

    /**
     * Get miniPlayer status.
     * 
     * @param context Context
     * @return true if the mini player is shown
     */
    public static boolean isMiniPlayerShown(Context context) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preference.getBoolean(MINIPLAYER_STATUS, MINIPLAYER_DEFAULT_STATUS);
    }

    /**
     * Set visualizer theme.
     * 
     * @param context Context
     * @param theme UXTheme
     */
    public static void setVisualizerTheme(final Context context, UXTheme theme) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        preference.edit().putInt(VISUALIZER_THEME, theme.ordinal()).commit();
    }

    /**
     * Get visualize theme.
     * 
     * @param context Context
     * @return UXTheme theme
     */
    public static UXTheme getVisualizeTheme(final Context context) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        int index = preference.getInt(VISUALIZER_THEME, VISUALIZER_DEFAULT_THEME);
        // The stored ordinal is used directly as an index into values(), so it must be in range
        // for the current enum.
        return UXTheme.values()[index];
    }

    /**
     * Set visualizer theme for random.
     * 
     * @param context Context
     * @param theme UXTheme
     */
    public static void setVisualizerThemeForRandom(final Context context, UXTheme theme) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        preference.edit().putInt(VISUALIZER_THEME_FOR_RANDOM, theme.ordinal()).commit();
    }

    /**
     * Get visualize theme for random.
     * 
     * @param context Context
     * @return UXTheme theme
     */
    public static UXTheme getVisualizeThemeForRandom(final Context context) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The default is Random, so with nothing stored this returns Random itself.
        int index = preference.getInt(VISUALIZER_THEME_FOR_RANDOM, VISUALIZER_DEFAULT_THEME);
        return UXTheme.values()[index];
    }
}
