/*
 * Edits the stored refresh duration with a number picker and a minute-or-hour choice, converting
 * between the stored minutes and the shown unit. On OK it writes the minutes and sets an empty
 * result under TAG on its parent fragment manager, which SettingsFragment listens to. Cancel
 * changes nothing.
 */
package com.lorrilio.background.wallpaper.board.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrilio.background.R;

import preferences.Preferences;

/**
 * Picks the time between two wallpaper checks, in minutes or hours, and stores it in minutes. The
 * fragment manager it was shown on gets a result under TAG once a new duration is stored.
 */
public class RefreshDurationFragment extends DialogFragment {

    public static final String TAG = "com.lorrilio.background.dialog.refresh_duration";

    @BindView(R.id.number_picker)
    NumberPicker mNumberPicker;
    @BindView(R.id.minute)
    AppCompatRadioButton mMinute;
    @BindView(R.id.hour)
    AppCompatRadioButton mHour;

    public static void showRefreshDurationDialog(FragmentManager fm) {
        new RefreshDurationFragment().show(fm, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.fragment_refresh_duration, null);
        ButterKnife.bind(this, view);
        int minutes = Preferences.get(requireActivity()).getRefreshDuration();
        // Whole hours are shown as hours: 180 stored minutes shows 3 with hour checked, and 45
        // shows 45 with minute checked.
        boolean hours = minutes % 60 == 0;
        // The minimum is set before the value, so 0 can never be picked. The same 1 to 59 range
        // serves both units.
        mNumberPicker.setMinValue(1);
        mNumberPicker.setMaxValue(59);
        mNumberPicker.setValue(hours ? minutes / 60 : minutes);
        (hours ? mHour : mMinute).setChecked(true);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.pref_refresh_duration)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The value is stored as minutes: 3 with hour checked writes 180, and 3 with
                    // minute checked writes 3. The result bundle is empty, because its arrival
                    // alone tells the listener to read the preference again.
                    Preferences.get(requireActivity()).setRefreshDuration(
                            mNumberPicker.getValue() * (mHour.isChecked() ? 60 : 1));
                    getParentFragmentManager().setFragmentResult(TAG, new Bundle());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
