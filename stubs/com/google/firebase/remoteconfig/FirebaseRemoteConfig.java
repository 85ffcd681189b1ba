/*
 * Stand-in for Firebase Remote Config (a cloud service that cannot be reached here). Values come
 * from remote_config.properties beside this folder; its server addresses point at 127.0.0.1.
 * fetchAndActivate answers with a real play-services Task; tests may set values with
 * setDefaultsAsync(Map).
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Properties values = new Properties();
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
        try (InputStream in = FirebaseRemoteConfig.class.getClassLoader()
                .getResourceAsStream("remote_config.properties")) {
            if (in != null) {
                values.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("remote_config.properties unreadable", e);
        }
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public String getString(String key) {
        return values.getProperty(key, "");
    }

    public long getLong(String key) {
        String value = values.getProperty(key);
        try {
            return value == null ? 0L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public boolean getBoolean(String key) {
        String value = values.getProperty(key, "").trim();
        // Only "true" (any case) and "1" count here; Firebase also reads t, yes, y and on as true.
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            // These overwrite values from the file, unlike Firebase, where defaults only apply to
            // keys with no fetched value.
            values.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** The values file is the only source: activation always succeeds and changes nothing. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(true);
    }
}
