/*
 * A Robolectric test of the wallpaper database shows that addWallpapers replaces the stored list:
 * rows whose url is listed again keep their favorite and unlocked flags, and rows left out are
 * removed.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import app.model.Wallpaper;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Builds a wallpaper whose video url, the key the flag setters and getWallpaper take, is
     * derived from the name.
     */
    private static Wallpaper wallpaper(String name) {
        return Wallpaper.newBuilder().withName(name).withUrl("http://h/" + name + ".mp4")
                .withThumbUrl("http://h/" + name + ".png").withParallax(true).build();
    }

    @Test
    public void flagsOutliveARefreshAndUnlistedRowsGo() {
        Context context = RuntimeEnvironment.getApplication();
        Database db = Database.get(context);
        db.addWallpapers(Arrays.asList(wallpaper("a"), wallpaper("b")));
        db.setFavorite("http://h/a.mp4", true);
        db.setUnlocked("http://h/b.mp4", true);

        // Adding the same two rows again must keep the flags set above.
        db.addWallpapers(Arrays.asList(wallpaper("a"), wallpaper("b")));
        // getInstance returns a store that sees the flags written through get, and the favorite on
        // a survived the re-add.
        assertTrue(Database.getInstance(context).getWallpaper("http://h/a.mp4").isFavorite());
        assertTrue(db.getWallpaper("http://h/b.mp4").isUnlocked());
        assertFalse(db.getWallpaper("http://h/b.mp4").isFavorite());
        // Only a was marked favorite, so the favorites list holds just that row.
        assertEquals(Collections.singletonList(wallpaper("a")), db.getFavoriteWallpapers());

        // A list without a removes its row, leaving one.
        db.addWallpapers(Collections.singletonList(wallpaper("b")));
        assertNull(db.getWallpaper("http://h/a.mp4"));
        assertEquals(1, db.getWallpapers().size());
    }
}
