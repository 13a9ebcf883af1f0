/*
 * Shows a single list view filled with the items stored under the key "qz-items-like", and
 * getInstance is the factory that creates it.
 */
package com.ez08.module.interact.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ez08.module.newzone.view.EzQzTableView;

import ez08.com.R;

public class InteractLikeFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_interact_like, null, false);
        EzQzTableView tableView = (EzQzTableView) view.findViewById(R.id.recyclerview);
        tableView.setContentData("qz-items-like");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns a new fragment on every call; no arguments are set.
     */
    public static Fragment getInstance(){
        return new InteractLikeFragment();
    }
}
