package com.lorrilio.background.wallpaper.board.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.services.WallpaperBoardService;
import com.lorrilio.background.wallpaper.board.video.ParallaxSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import app.model.LocalizedString;
import app.model.Wallpaper;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import preferences.Preferences;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private final ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();

    private <T extends Fragment> T show(T fragment) {
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static DialogFragment dialog(Fragment parent) {
        parent.getChildFragmentManager().executePendingTransactions();
        return (DialogFragment) parent.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void darkThemeIsStoredAndTheVideoEntryOpensTheVideoSettings() {
        SettingsFragment settings = show(new SettingsFragment());
        settings.requireView().findViewById(R.id.settings_dark_theme).performClick();
        assertTrue(Preferences.get(host.get()).isDarkTheme());

        settings.requireView().findViewById(R.id.settings_video).performClick();
        assertEquals(ParallaxSettingActivity.class.getName(),
                Shadows.shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenLanguageIsStoredAndApplied() {
        SettingsFragment settings = show(new SettingsFragment());
        settings.requireView().findViewById(R.id.settings_language).performClick();
        ListView list = dialog(settings).getDialog().findViewById(R.id.listview);
        LocalizedString spanish = (LocalizedString) list.getItemAtPosition(1);
        assertEquals("español", spanish.getName());
        list.performItemClick(null, 1, 1);

        assertEquals(new Locale("es"), Preferences.get(host.get()).getCurrentLocale());
        assertEquals("Idioma", host.get().getString(R.string.pref_language));
    }

    @Test
    public void storedRefreshDurationSchedulesTheServiceCheck() throws Exception {
        SettingsFragment settings = show(new SettingsFragment());
        settings.requireView().findViewById(R.id.settings_refresh_duration).performClick();
        AlertDialog dialog = (AlertDialog) dialog(settings).getDialog();
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(5);
        dialog.findViewById(R.id.minute).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(5, Preferences.get(host.get()).getRefreshDuration());
        assertEquals("Every 5 minutes", ((TextView) settings.requireView().findViewById(R.id.settings_refresh_duration_summary)).getText().toString());

        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("[]"));
            server.enqueue(new MockResponse().setBody("[]"));
            Wallpaper.baseUrl = server.url("/").toString();
            Robolectric.buildService(WallpaperBoardService.class).create().startCommand(0, 1);
            ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
            assertEquals(0, server.getRequestCount());
            for (int run = 1; run <= 2; run++) {
                ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
                assertEquals("/wallpapers.json", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            }
        }
    }

    @Test
    public void aboutShowsTheVersionAndTheLicencesPage() throws Exception {
        AboutFragment about = show(new AboutFragment());
        assertEquals("Version 1.0", ((TextView) about.requireView().findViewById(R.id.about_version)).getText().toString());
        about.requireView().findViewById(R.id.about_licenses).performClick();
        WebView page = dialog(about).getDialog().findViewById(R.id.webview);
        String url = Shadows.shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/licenses.html", url);
        try (InputStream html = host.get().getAssets().open("licenses.html")) {
            assertTrue(new Scanner(html, "UTF-8").useDelimiter("\\A").next().contains("Butter Knife"));
        }
    }
}
