/*
 * A Robolectric test of the promotion screen uses a MockWebServer that answers every path with one
 * PNG file, so both image URLs set in remote config load. Keys changed through config() are saved
 * before their first change and restored in tearDown, which also shuts the server down. The test
 * checks the title, the description, the video uri and the images, then the action button's store
 * intent and its web fallback.
 */
package com.lorrilio.background.wallpaper.board.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorrilio.background.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class SelfPromoteActivityTest {

    /**
     * Created per test instance and started on the first server.url() call, so the test owns the
     * port and tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();
    private final Map<String, Object> saved = new HashMap<>();

    @After
    public void tearDown() throws Exception {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(saved);
        server.shutdown();
    }

    private void config(String key, Object value) {
        saved.putIfAbsent(key, FirebaseRemoteConfig.getInstance().getString(key));
        // putIfAbsent keeps the pre-test value when a key is changed twice; Map.of rejects null,
        // so value must be non-null.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of(key, value));
    }

    @Test
    public void showsThePromotionAndOpensTheStoreElseTheWebLink() throws Exception {
        // Relative path, resolved against the directory the tests run from.
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/files/thumbs/ocean.png"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The same body for any request, so both the image URL and the icon URL receive
                // the PNG.
                return new MockResponse().setBody(new Buffer().write(png));
            }
        });
        config("self_promote_img", server.url("/img.png").toString());
        config("self_promote_icon", server.url("/icon.png").toString());
        SelfPromoteActivity activity = Robolectric.setupActivity(SelfPromoteActivity.class);
        assertEquals("Background", ((TextView) activity.findViewById(R.id.self_ad_title)).getText().toString());
        assertEquals(FirebaseRemoteConfig.getInstance().getString("self_promote_desc"), ((TextView) activity.findViewById(R.id.self_ad_desc)).getText().toString());
        assertEquals(FirebaseRemoteConfig.getInstance().getString("self_promote_video"), shadowOf((VideoView) activity.findViewById(R.id.self_ad_video_view)).getVideoURIString());
        ImageView image = activity.findViewById(R.id.self_ad_img);
        ImageView icon = activity.findViewById(R.id.self_ad_icon);
        // Images load off the main thread, so this polls up to 250 times at 20 ms, about 5
        // seconds, idling the main looper each round so posted results can set the drawables.
        for (int i = 0; i < 250 && (image.getDrawable() == null || icon.getDrawable() == null); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(image.getDrawable() != null && icon.getDrawable() != null);

        activity.findViewById(R.id.self_ad_action_btn).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.lorrilio.background", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // Without the store app the web link opens
        String http = FirebaseRemoteConfig.getInstance().getString("self_promote_http_link");
        // Starting an unresolvable intent now throws; only the web link is registered, so the
        // pinned store intent fails and the fallback opens.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(http)), new ResolveInfo());
        activity.findViewById(R.id.self_ad_action_btn).performClick();
        assertEquals(http, shadowOf(activity).getNextStartedActivity().getDataString());

        // With self_promote_store_link set to "no", the next instance's image click opens the web
        // link straight away with no package set.
        config("self_promote_store_link", "no");
        SelfPromoteActivity noStore = Robolectric.setupActivity(SelfPromoteActivity.class);
        noStore.findViewById(R.id.self_ad_img).performClick();
        Intent web = shadowOf(noStore).getNextStartedActivity();
        assertEquals(FirebaseRemoteConfig.getInstance().getString("self_promote_http_link"), web.getDataString());
        assertNull(web.getPackage());
    }
}
