/*
 * Holds one shared spinner dialog so screens can show and hide a busy indicator. Showing builds a
 * new cancelable dialog for the given Context after closing the previous one. Dismissing closes
 * the dialog and clears the reference. Both calls catch exceptions from the window and only log
 * them.
 */
package com.ez08.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

public class DiaLogProgressUtils {

    private static DiaLogProgressUtils instance = new DiaLogProgressUtils();
    ProgressDialog pDialog;

    private DiaLogProgressUtils() {
    }

    public static DiaLogProgressUtils getDialogProgressUtils() {
        if (instance == null) {
            synchronized (DiaLogProgressUtils.class) {
                if (instance == null) {
                    instance = new DiaLogProgressUtils();
                }
            }
        }
        return instance;
    }


    public void showBusyDialog(Context mContext) {
        // Each call closes any dialog still open before replacing pDialog.
        dismissBusyDialog();
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("请稍候...");
        pDialog.setCancelable(true);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        try {
            pDialog.show();
        } catch (Exception e) {
            Log.e("showBusyDialog", e.toString());
        }
    }

    public void dismissBusyDialog() {
        if (pDialog != null) {
            try {
                pDialog.dismiss();

            } catch (Exception e) {
                Log.e("dismissBusyDialog", e.toString());
            }
            // Clearing the field makes a repeated dismiss a no-op.
            pDialog = null;
        }
    }
}
