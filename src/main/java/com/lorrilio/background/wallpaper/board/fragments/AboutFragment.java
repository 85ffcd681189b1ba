/*
 * Builds the about view each time it is created. The menu button asks the host activity, which
 * must implement NavigationListener, to toggle the drawer. The licences row opens
 * LicensesFragment's dialog on the child fragment manager.
 */
package com.lorrilio.background.wallpaper.board.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.fragments.dialogs.LicensesFragment;

import listeners.NavigationListener;

/**
 * The about screen: the app's name and version, and the open source licences.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        view.findViewById(R.id.toolbar_menu).setOnClickListener(
                v -> ((NavigationListener) requireActivity()).onToggleNavigation());
        // If the package lookup fails, the version text keeps the layout's default instead of
        // crashing the screen.
        try {
            // Flag 0 asks for no extra package details, since only versionName is read.
            String version = requireActivity().getPackageManager()
                    .getPackageInfo(requireActivity().getPackageName(), 0).versionName;
            ((TextView) view.findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        view.findViewById(R.id.about_licenses).setOnClickListener(
                v -> LicensesFragment.showLicensesDialog(getChildFragmentManager()));
        return view;
    }
}
