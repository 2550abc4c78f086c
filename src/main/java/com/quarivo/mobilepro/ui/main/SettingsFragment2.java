/*
 * Hosts the settings screen in a two-pane layout: a NavDrawerFragment goes to setLeftPane and a
 * SettingsFragment to replaceFragmentWithToolbar. Its view comes from the settings container
 * layout. onStart hides the main fragment container and shows both panes, and onStop reverses
 * this.
 */
package com.quarivo.mobilepro.ui.main;

import app.res2.LayoutIds;
import app.res2.ResourceIds;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AppContextHolder;

public class SettingsFragment2 extends BaseFragment {
    private View settingsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        settingsView = inflater.inflate(LayoutIds.fragment_settings_container, container, false);
        setLeftPane(new NavDrawerFragment(), "Foundation", false);
        replaceFragmentWithToolbar(new SettingsFragment(), "settings.fragment", true);
        updateTitleBar();
        return settingsView;
    }

    /**
     * The two panes take the screen while this is shown; the main container is given back when
     * it stops.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The cast assumes the host activity is MainActivity; a null activity skips the pane
        // changes.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.findViewById(ResourceIds.fragmentContainer).setVisibility(View.GONE);
            activity.showListPane(true);
            activity.showDetailPane(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.findViewById(ResourceIds.fragmentContainer).setVisibility(View.VISIBLE);
            activity.showListPane(false);
            activity.showDetailPane(false);
        }
    }

    /**
     * Sends the toolbar-update broadcast that BaseListFragment.refreshList also sends, here with
     * the fixed title "Settings" and the bottom_bar extra set to true.
     */
    private void updateTitleBar() {
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        String title = "Settings";
        intent.putExtra("key_title", title);
        intent.putExtra("bottom_bar", true);
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }
}
