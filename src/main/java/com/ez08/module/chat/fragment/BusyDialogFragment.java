package com.ez08.module.chat.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * Modal "please wait" spinner shown while a chat is being created.
 */
public class BusyDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("请稍候...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    /**
     * Safe to call when the dialog is not showing.
     */
    @Override
    public void dismiss() {
        if (getFragmentManager() != null && isAdded()) {
            super.dismissAllowingStateLoss();
        }
    }
}
