/*
 * Checks two model rules: a badge shortens large counts for display, and a wallpaper joins a
 * relative address to a base server but keeps an absolute one unchanged.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ModelTest {

    @Test
    public void badgeAbbreviatesLargeCounts() {
        int[] counts = {7, 150, 3456, 12000};
        String[] shown = {"7", "99+", "3K+", "9K+"};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(shown[i], Badge.newBuilder().withKey("k").withCount(counts[i]).build().getDisplayCount());
        }
    }

    @Test
    public void relativeUrlsResolveAgainstTheResourceServer() {
        // Resets the shared static base so that the local default server applies, whatever an
        // earlier test left here.
        Wallpaper.baseUrl = null;
        Wallpaper w = Wallpaper.newBuilder().withUrl("videos/a.mp4").withThumbUrl("https://cdn/a.png").build();
        assertEquals("http://127.0.0.1:8765/videos/a.mp4", w.getUrl());
        assertEquals("https://cdn/a.png", w.getThumbUrl());
    }
}
