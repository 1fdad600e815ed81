/*
 * Builds, once at construction, a cancelable alert dialog whose title and message come from string
 * resources, with one OK button, and shows it on demand. The object is its own OK listener, which
 * only logs, so OK or cancel just closes the dialog. Each show call reuses the same dialog.
 */
package com.sonyericsson.musicvisualizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sonyericsson.musicvisualizer.util.MusicVisualizerDebugUtil;

public class MusicVisualizerInfoDialog implements DialogInterface.OnClickListener {

    // ==================================================
    // Constant
    // ==================================================
    private static final String TAG = "UXThemeInfoDialog";

    // ==================================================
    // Member variable
    // ==================================================
    private Context mContext = null;
    /**
     * Created once in the constructor and reused by every show call.
     */
    private AlertDialog mDialog = null;

    // ==================================================
    // Construction
    // ==================================================
    public MusicVisualizerInfoDialog(Context context) {
        MusicVisualizerDebugUtil.showLog(TAG, "UXThemeInfoDialog");

        mContext = context;

        // The dialog's window needs a Context that can host one, such as an Activity, or showing
        // fails.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(R.string.visualizer_strings_actionbar_legal_txt);
        alertDialogBuilder.setMessage(R.string.visualizer_strings_tips_dialog_desc_txt);
        // This object is the listener; the AlertDialog closes itself after the click.
        alertDialogBuilder.setPositiveButton(android.R.string.ok, this);
        // Back or an outside touch closes it without calling onClick.
        alertDialogBuilder.setCancelable(true);

        mDialog = alertDialogBuilder.create();
    }

    // ==================================================
    // public method
    // ==================================================
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only logs; closing is left to the AlertDialog.
        MusicVisualizerDebugUtil.showLog(TAG, "onClick");
    }

    public void show() {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "show");
        // Shows the dialog that was built in the constructor.
        mDialog.show();
    }
}
