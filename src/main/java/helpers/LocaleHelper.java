package helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import preferences.Preferences;

/**
 * Applies the language stored in Preferences to a context's resources (and as the default locale).
 */
public class LocaleHelper {

    public static void setLocale(Context context) {
        Locale locale = Preferences.get(context).getCurrentLocale();
        // With no language chosen, the default locale and resources stay as they are.
        if (locale == null)
            return;
        Locale.setDefault(locale);
        Resources res = context.getResources();
        // A copy, so the live configuration changes only through updateConfiguration.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
