/*
 * prepare keeps the application context, callback stores the listener, and start runs check on the
 * AsyncTask thread pool. The result comes back through a main-looper Handler. check fetches the
 * list with OkHttp, parses it whole and hands it to Database.addWallpapers. A network, HTTP-status
 * or parse failure is logged and reported to EventLogger. The bundled list is then used only if
 * the database is still empty.
 */
package tasks;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorrilio.background.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.model.Wallpaper;
import app.wallpaper.EventLogger;
import database.Database;
import media.Dimensions;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * Fetches the wallpaper list (wallpapers.json under Wallpaper.baseUrl) off the main thread and
 * stores it in the Database; the callback hears on the main thread whether the fetch succeeded.
 * When it fails, the list bundled in res/raw fills a database that holds none yet.
 * <p>
 * The list is a JSON array of objects with the builder's fields: name, author, url, thumbUrl,
 * category, addedOn, color ("#RRGGBB"), mimeType, size, width, height, parallax, premium, sku,
 * unlockKey. url and thumbUrl are required; relative ones resolve against baseUrl.
 */
public class WallpaperCheckTask {
    private static final String LIST_FILE = "wallpapers.json";

    private final Context context;
    private Callback callback;

    private WallpaperCheckTask(Context context) {
        this.context = context;
    }

    public static WallpaperCheckTask prepare(Context context) {
        return new WallpaperCheckTask(context.getApplicationContext());
    }

    /**
     * Returns this, so prepare(context).callback(cb).start() chains; the field is read when the
     * result arrives, and a null callback drops it.
     */
    public WallpaperCheckTask callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        // Created on the calling thread but bound to the main looper, so the callback runs on the
        // main thread whichever thread calls start.
        final Handler handler = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final boolean success = check();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFinished(success);
                        }
                    }
                });
            }
        });
    }

    private boolean check() {
        // The server base is read from Firebase Remote Config on first use and kept in the static
        // field after that. It is joined to LIST_FILE with no separator, so it has to end in a
        // slash.
        if (Wallpaper.baseUrl == null) {
            Wallpaper.baseUrl = FirebaseRemoteConfig.getInstance().getString("res_server");
        }
        Database database = Database.get(context);
        // Becomes true once any HTTP response arrives, even an error status, so the fallback log
        // tells an unreachable server from a bad answer.
        boolean netOk = false;
        try {
            Request request = new Request.Builder().url(Wallpaper.baseUrl + LIST_FILE).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                netOk = true;
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // parse reads the whole body before anything is written, so one malformed item
                // leaves the stored list untouched.
                database.addWallpapers(parse(response.body().string()));
            }
            return true;
        } catch (IOException | JSONException | IllegalArgumentException e) {
            Log.e("WallpaperCheckTask", "wallpaper list fetch failed: " + e);
            EventLogger.logUpdateFail();
        }
        // A list stored by an earlier fetch is kept as it is; only an empty database gets the
        // bundled list, and the result stays false either way.
        if (database.getWallpapers().isEmpty()) {
            EventLogger.logUseRawJson(String.valueOf(netOk));
            try (BufferedSource in = Okio.buffer(Okio.source(context.getResources().openRawResource(R.raw.wallpapers)))) {
                database.addWallpapers(parse(in.readUtf8()));
            } catch (IOException | JSONException e) {
                Log.e("WallpaperCheckTask", "bundled wallpaper list unreadable: " + e);
            }
        }
        return false;
    }

    private static List<Wallpaper> parse(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<Wallpaper> wallpapers = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // optString gives an empty string for a missing colour, stored as 0; otherwise
            // "#FF0000" parses to 0xFFFF0000, opaque red.
            String color = item.optString("color");
            // url and thumbUrl use getString, which throws JSONException when absent. Other fields
            // fall back to an empty string, 0 or false, so a missing sku is stored as an empty
            // string, not null.
            wallpapers.add(Wallpaper.newBuilder()
                    .withName(item.optString("name"))
                    .withAuthor(item.optString("author"))
                    .withUrl(item.getString("url"))
                    .withThumbUrl(item.getString("thumbUrl"))
                    .withCategory(item.optString("category"))
                    .withAddedOn(item.optString("addedOn"))
                    .withColor(color.isEmpty() ? 0 : Color.parseColor(color))
                    .withMimeType(item.optString("mimeType"))
                    .withSize(item.optInt("size"))
                    .withDimensions(new Dimensions(item.optInt("width"), item.optInt("height")))
                    .withParallax(item.optBoolean("parallax"))
                    .withPremium(item.optBoolean("premium"))
                    .withSku(item.optString("sku"))
                    .withUnlockKey(item.optString("unlockKey"))
                    .build());
        }
        return wallpapers;
    }

    public interface Callback {
        void onFinished(boolean success);
    }
}
