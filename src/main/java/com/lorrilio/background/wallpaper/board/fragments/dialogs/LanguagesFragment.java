/*
 * Offers the languages from the languages string array in a dialog, each named in its own
 * language. Picking one stores its Locale in Preferences, applies it with LocaleHelper, dismisses
 * the dialog and recreates the activity so its text is reloaded. SettingsFragment opens it through
 * showLanguageChooser on its child fragment manager.
 */
package com.lorrilio.background.wallpaper.board.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrilio.background.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.model.LocalizedString;
import helpers.LocaleHelper;
import preferences.Preferences;

/**
 * Lists the languages the app offers; choosing one stores it, applies it and recreates the screen.
 */
public class LanguagesFragment extends DialogFragment {

    private static final String TAG = "com.lorrilio.background.dialog.languages";

    @BindView(R.id.listview)
    ListView mListView;

    public static void showLanguageChooser(FragmentManager fm) {
        new LanguagesFragment().show(fm, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.fragment_languages, null);
        ButterKnife.bind(this, view);
        List<LocalizedString> languages = new ArrayList<>();
        // Each entry is a language tag. Locale.forLanguageTag turns "fr" into a French locale,
        // which is named "français" because the display language is asked in that same locale.
        for (String tag : getResources().getStringArray(R.array.languages)) {
            Locale locale = Locale.forLanguageTag(tag);
            languages.add(new LocalizedString(locale.getDisplayLanguage(locale), locale));
        }
        mListView.setAdapter(new ArrayAdapter<LocalizedString>(requireActivity(), android.R.layout.simple_list_item_1, languages) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The superclass view is the TextView of simple_list_item_1. Its text is replaced
                // with getName, so the row shows the name rather than whatever toString would
                // give.
                TextView text = (TextView) super.getView(position, convertView, parent);
                text.setText(getItem(position).getName());
                return text;
            }
        });
        mListView.setOnItemClickListener((parent, v, position, id) -> {
            LocalizedString language = (LocalizedString) parent.getItemAtPosition(position);
            // The locale is stored first and then applied with LocaleHelper. The dialog is
            // dismissed before the recreate so it does not come back with the rebuilt screen.
            Preferences.get(requireActivity()).setCurrentLocale(language.getLocale());
            LocaleHelper.setLocale(requireActivity());
            dismiss();
            requireActivity().recreate();
        });
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.pref_language)
                .setView(view)
                .create();
    }
}
