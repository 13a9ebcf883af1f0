package com.ez08.module.zone.activity;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

/**
 * Fragment that hands runtime-permission results to one listener, so a view such as EzImagePicker
 * can react to the permissions it asked for. Subclasses that override onRequestPermissionsResult
 * call super to keep the listener informed.
 */
public class BasePermissionFragment extends Fragment {

    private OnRequestPermissionsResultListener mOnRequestPermissionsResultListener;

    /**
     * Replaces any listener set before.
     */
    public void setOnRequestPermissionsResultListener(OnRequestPermissionsResultListener listener) {
        mOnRequestPermissionsResultListener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mOnRequestPermissionsResultListener != null) {
            mOnRequestPermissionsResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public interface OnRequestPermissionsResultListener {
        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }
}
