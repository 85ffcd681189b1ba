/*
 * Builds the settings screen from stored preferences and writes each change back to them. The
 * dark-theme switch stores the flag and recreates the activity. The language and refresh-duration
 * rows open dialogs on the child fragment manager, and the video row logs an event and opens
 * ParallaxSettingActivity. The refresh-duration summary stays current through a fragment result:
 * RefreshDurationFragment posts under its TAG on the manager it was shown on, and onCreate listens
 * on that same child manager. mRefreshDuration is set in onCreateView before the first
 * showRefreshDuration call.
 */
package com.lorrilio.background.wallpaper.board.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.fragments.dialogs.LanguagesFragment;
import com.lorrilio.background.wallpaper.board.fragments.dialogs.RefreshDurationFragment;
import com.lorrilio.background.wallpaper.board.video.ParallaxSettingActivity;

import java.util.Locale;

import app.wallpaper.EventLogger;
import listeners.NavigationListener;
import preferences.Preferences;

/**
 * The settings screen: dark theme, language, wallpaper refresh duration and the video settings.
 */
public class SettingsFragment extends Fragment {

    private TextView mRefreshDuration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is registered in onCreate, not with the view, so it lasts as long as the fragment.
        // The dialog sets its result on its parent fragment manager, and that is this child
        // manager because the dialog is shown on it.
        getChildFragmentManager().setFragmentResultListener(RefreshDurationFragment.TAG, this,
                (key, result) -> showRefreshDuration());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        view.findViewById(R.id.toolbar_menu).setOnClickListener(
                v -> ((NavigationListener) requireActivity()).onToggleNavigation());
        SwitchCompat darkTheme = view.findViewById(R.id.settings_dark_theme);
        darkTheme.setChecked(Preferences.get(requireActivity()).isDarkTheme());
        // The theme is set when the activity is created, so a change recreates it.
        darkTheme.setOnCheckedChangeListener((button, checked) -> {
            Preferences.get(requireActivity()).setDarkTheme(checked);
            requireActivity().recreate();
        });
        // The language is named in its own locale, so a German locale gives "Deutsch" rather than
        // the name in the current language.
        Locale locale = getResources().getConfiguration().locale;
        ((TextView) view.findViewById(R.id.settings_language_summary)).setText(locale.getDisplayLanguage(locale));
        view.findViewById(R.id.settings_language).setOnClickListener(
                v -> LanguagesFragment.showLanguageChooser(getChildFragmentManager()));
        mRefreshDuration = view.findViewById(R.id.settings_refresh_duration_summary);
        showRefreshDuration();
        view.findViewById(R.id.settings_refresh_duration).setOnClickListener(
                v -> RefreshDurationFragment.showRefreshDurationDialog(getChildFragmentManager()));
        view.findViewById(R.id.settings_video).setOnClickListener(v -> {
            EventLogger.logOpenSet();
            startActivity(new Intent(requireActivity(), ParallaxSettingActivity.class));
        });
        return view;
    }

    private void showRefreshDuration() {
        int minutes = Preferences.get(requireActivity()).getRefreshDuration();
        // Whole hours are shown as hours and anything else as minutes: 120 gives the hours plural
        // with 2, and 90 gives the minutes plural with 90. The first count picks the plural form,
        // and the second fills the text.
        mRefreshDuration.setText(minutes % 60 == 0
                ? getResources().getQuantityString(R.plurals.refresh_every_hours, minutes / 60, minutes / 60)
                : getResources().getQuantityString(R.plurals.refresh_every_minutes, minutes, minutes));
    }
}
