/*
 * Drives the settings and about screens reached from the navigation drawer. open launches the main
 * screen and picks a drawer item, and dialog fetches the dialog fragment that a settings row adds
 * as a child of the shown fragment. Each test checks both the value saved in Preferences and its
 * visible effect: the theme recreates the activity, the language changes the resources and drawer
 * titles, and the refresh duration sets how often WallpaperBoardService fetches the list.
 * Recreated activities are reached through the inherited controller, because the first instance is
 * replaced.
 */
package com.lorrilio.background.wallpaper.board.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.activities.MainScreen;
import com.lorrilio.background.wallpaper.board.activities.WallpaperBoardActivity;
import com.lorrilio.background.wallpaper.board.services.WallpaperBoardService;
import com.lorrilio.background.wallpaper.board.video.ParallaxSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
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

public class SettingsScreensTest extends MainScreen {

    private WallpaperBoardActivity open(int item) throws InterruptedException {
        WallpaperBoardActivity activity = launch();
        select(activity, item);
        return activity;
    }

    /**
     * Pending child transactions are run first because the click only commits the dialog fragment;
     * index 0 assumes it is the only child fragment.
     */
    private static DialogFragment dialog(WallpaperBoardActivity activity) {
        Fragment parent = shown(activity);
        parent.getChildFragmentManager().executePendingTransactions();
        return (DialogFragment) parent.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void darkThemeIsStoredAndTheVideoEntryOpensTheVideoSettings() throws Exception {
        WallpaperBoardActivity activity = open(R.id.nav_settings);
        activity.findViewById(R.id.settings_dark_theme).performClick();
        assertTrue(Preferences.get(app).isDarkTheme());
        // Idling lets the theme change recreate the activity, so controller.get() then returns a
        // new instance.
        ShadowLooper.idleMainLooper();

        WallpaperBoardActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        recreated.findViewById(R.id.settings_video).performClick();
        assertEquals(ParallaxSettingActivity.class.getName(),
                Shadows.shadowOf(recreated).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenLanguageIsStoredAndApplied() throws Exception {
        WallpaperBoardActivity activity = open(R.id.nav_settings);
        activity.findViewById(R.id.settings_language).performClick();
        ListView list = dialog(activity).getDialog().findViewById(R.id.listview);
        // Position 1 of the language list is Spanish, whose name is given in Spanish.
        LocalizedString spanish = (LocalizedString) list.getItemAtPosition(1);
        assertEquals("español", spanish.getName());
        // Clicks position 1 with id 1; no row view is needed for the listener.
        list.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();

        assertEquals(new Locale("es"), Preferences.get(app).getCurrentLocale());
        // The recreated activity resolves strings and drawer titles in the new locale.
        assertEquals("Idioma", controller.get().getString(R.string.pref_language));
        NavigationView drawer = controller.get().findViewById(R.id.navigation_view);
        assertEquals("Favoritos", drawer.getMenu().findItem(R.id.nav_favorites).getTitle().toString());
    }

    @Test
    public void storedRefreshDurationSchedulesTheServiceCheck() throws Exception {
        WallpaperBoardActivity activity = open(R.id.nav_settings);
        activity.findViewById(R.id.settings_refresh_duration).performClick();
        AlertDialog dialog = (AlertDialog) dialog(activity).getDialog();
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(5);
        dialog.findViewById(R.id.minute).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(5, Preferences.get(app).getRefreshDuration());
        assertEquals("Every 5 minutes", ((TextView) activity.findViewById(R.id.settings_refresh_duration_summary)).getText().toString());

        try (MockWebServer server = new MockWebServer()) {
            // One empty list for each of the two scheduled runs checked below.
            server.enqueue(new MockResponse().setBody("[]"));
            server.enqueue(new MockResponse().setBody("[]"));
            // From here on, list fetches go to the mock server.
            Wallpaper.baseUrl = server.url("/").toString();
            // Creates and starts the service as the system would, with flags 0 and start id 1.
            Robolectric.buildService(WallpaperBoardService.class).create().startCommand(0, 1);
            // At 4 minutes the 5-minute period has not passed yet, so no request has been made.
            ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
            assertEquals(0, server.getRequestCount());
            // Each further 5 minutes of looper time gives one more fetch: at 9 and at 14 minutes
            // the fetches due at 5 and 10 minutes have run. takeRequest waits up to 5 real seconds
            // because the request may be sent off the main thread.
            for (int run = 1; run <= 2; run++) {
                ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
                assertEquals("/wallpapers.json", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            }
        }
    }

    @Test
    public void aboutShowsTheVersionAndTheLicencesPage() throws Exception {
        WallpaperBoardActivity activity = open(R.id.nav_about);
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
        activity.findViewById(R.id.about_licenses).performClick();
        WebView page = dialog(activity).getDialog().findViewById(R.id.webview);
        // The licences dialog loads its page from the app's assets.
        String url = Shadows.shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/licenses.html", url);
        try (InputStream html = app.getAssets().open("licenses.html")) {
            // The \A delimiter makes the Scanner return the whole stream as a single token.
            assertTrue(new Scanner(html, "UTF-8").useDelimiter("\\A").next().contains("Butter Knife"));
        }
    }
}
