/*
 * Shows the app version on an about screen. onCreateView inflates the layout and keeps the version
 * TextView, and onActivityCreated then sets the host's top bar title and writes the version; it
 * must run after onCreateView because tvVersion is assigned there.
 */
package com.jieli.smartbox.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.R;
import com.jieli.smartbox.ui.GenericActivity;
import com.jieli.smartbox.ui.base.BaseFragment;

/**
 * 关于页面
 */
public class AboutFragment extends BaseFragment {

    /**
     * Assigned in onCreateView and null before it, so updateVersion must not run until the view
     * exists.
     */
    private TextView tvVersion;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about, container, false);
        tvVersion = root.findViewById(R.id.about_version_tv);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateTopBar();
        updateVersion();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void updateVersion(){
        // Puts "V" in front of the name the application reports, so a version name of 1.2.0 shows
        // as V1.2.0.
        String version = "V"+MainApplication.getApplication().getAppVersionName();
        tvVersion.setText(version);
    }

    private void updateTopBar(){
        // Skipped while detached; the cast needs the host to be a GenericActivity.
        if (getActivity() != null) {
            ((GenericActivity)getActivity()).updateTopBar(getString(R.string.about));
        }
    }
}
