/*
 * Builds a single-choice dialog that lists the visualizer themes and preselects the stored one.
 * When the user picks an entry, the choice is written to preferences and passed to a listener.
 * initialize must run before show, because it creates the dialog that show and onClick both use.
 * onClick turns list positions back into themes, reversing the shift that initialize applies.
 */
package com.sonyericsson.musicvisualizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sonyericsson.musicvisualizer.MusicVisualizerDefinition.UXTheme;
import com.sonyericsson.musicvisualizer.util.MusicVisualizerDebugUtil;

class MusicVisualizerThemeSelectDialog implements DialogInterface.OnClickListener {
    /**
     * Display order of the list: a position in this array is the index that onClick receives.
     */
    final private int[] STRING_RESID_ARRAY = {
            R.string.visualizer_strings_theme_dialog_random_txt,
            R.string.visualizer_strings_theme_dialog_gate_txt,
            R.string.visualizer_strings_theme_dialog_balloon_txt,
            R.string.visualizer_strings_theme_dialog_glow_txt,
            R.string.visualizer_strings_theme_dialog_animal_txt,
            R.string.visualizer_strings_theme_dialog_albums_txt,
            R.string.visualizer_strings_theme_dialog_graffiti_txt,
            R.string.visualizer_strings_theme_dialog_sumi_txt};
    
    private static final String TAG = "UXThemeSelectDialog";
    private Context mContext = null;
    private AlertDialog mDialog = null;
    /**
     * Called for each accepted pick; setUXThemeSelectDialogListener can swap it after initialize.
     */
    private UXThemeSelectDialogListener mListener = null;
    
    public void initialize(Context context, UXThemeSelectDialogListener listener) {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "initialize");
        mContext = context;
        mListener = listener;
        
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(R.string.visualizer_strings_actionbar_select_theme_txt);
        String[] stringArray = new String[STRING_RESID_ARRAY.length];
        for (int ct = 0; ct < stringArray.length; ct++) {
            stringArray[ct] = mContext.getResources().getString(STRING_RESID_ARRAY[ct]);
        }
        UXTheme savedTheme = MusicVisualizerPreference.getVisualizeTheme(mContext);
        MusicVisualizerDebugUtil.showLog(TAG, "currentTheme: " + savedTheme.ordinal());
        // List index is the theme ordinal shifted by one; Random sits at the first entry
        UXTheme currentTheme;
        // Random is checked at Gate's ordinal; any other theme is checked one past its own
        // ordinal, so a saved ordinal 2 checks position 3.
        if (savedTheme.ordinal() == UXTheme.Random.ordinal()) {
            currentTheme = UXTheme.Gate;
        } else {
            currentTheme = UXTheme.values()[savedTheme.ordinal() + 1];
        }
        // Passing this object as the handler routes both item taps and the cancel button into
        // onClick.
        alertDialogBuilder.setSingleChoiceItems(stringArray, currentTheme.ordinal(), this);
        mDialog = alertDialogBuilder.create();
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
                mContext.getString(android.R.string.cancel), this);
    }
    
    /**
     * Needs initialize first; before that mDialog is null.
     */
    public void show() {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "show");
        mDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            // Cancel closes the dialog without touching preferences or the listener.
            if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
                mDialog.cancel();
            } else if (whichButton >= 0) {
                UXTheme selectedTheme;
                // Reverses the mapping in initialize: position 3 becomes values()[2], and position
                // Gate.ordinal() becomes Random.
                if (whichButton == UXTheme.Gate.ordinal()) {
                    selectedTheme = UXTheme.Random;
                } else {
                    selectedTheme = UXTheme.values()[whichButton - 1];
                    // Only a concrete theme is also stored for random mode; choosing Random leaves
                    // that stored entry as it was.
                    MusicVisualizerPreference.setVisualizerThemeForRandom(mContext, selectedTheme);
                }
                MusicVisualizerDebugUtil.showLog(TAG, "selectedTheme:" + selectedTheme.ordinal());
                MusicVisualizerPreference.setVisualizerTheme(mContext, selectedTheme);
                // No track data is at hand here, so the listener receives null for it.
                mListener.onNotifyUXThemeChanged(null, selectedTheme);
                mDialog.dismiss();
            }
        } catch (Exception e) {
            // A failure here, such as a null listener, is printed and skips dismiss, so the dialog
            // stays open.
            e.printStackTrace();
        }
    }
    
    public void setUXThemeSelectDialogListener(UXThemeSelectDialogListener listener) {
        mListener = listener;
    }
    
    public interface UXThemeSelectDialogListener {
        void onNotifyUXThemeChanged(UXMusicData musicData, UXTheme newTheme);
    }
}
