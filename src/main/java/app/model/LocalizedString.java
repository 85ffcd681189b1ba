/*
 * Pairs a name with its Locale; both are set in the constructor and only read afterwards.
 */
package app.model;

import java.util.Locale;

public class LocalizedString {

    private Locale locale;

    private String name;

    public LocalizedString(String name, Locale locale) {
        this.name = name;
        this.locale = locale;
    }

    public Locale getLocale() {
        return this.locale;
    }

    public String getName() {
        return this.name;
    }
}
