package com.lorrilio.background;

import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Robolectric's native runtime looks its fonts up as the resource "fonts/", which the app's own
 * package fonts (target/classes/fonts) shadows; native graphics then find no font. This loader
 * points that lookup at the fonts Robolectric ships.
 */
public class FontsFirstLoader extends DefaultNativeRuntimeLoader {

    @Override
    public synchronized void ensureLoaded() {
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        // The wrapper is installed only for this load, and every other resource name goes to the
        // parent unchanged.
        thread.setContextClassLoader(new ClassLoader(loader) {
            @Override
            public URL getResource(String name) {
                try {
                    // Resolving "." against fonts.xml gives the directory that holds it, ending in
                    // a slash.
                    return name.equals("fonts/") ? new URL(super.getResource("fonts/fonts.xml"), ".") : super.getResource(name);
                } catch (MalformedURLException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        try {
            super.ensureLoaded();
        } finally {
            thread.setContextClassLoader(loader);
        }
    }
}
