/*
 * Exercises UnlimitedDiskCache through its DiskCache type on files in a JUnit temporary folder.
 * The first test saves one stream with no copy listener, then checks four things: the file lands
 * directly in the cache folder, holds the same bytes, is the only entry, and is gone after clear.
 * The second test makes the cache folder's parent a plain file, so the folder cannot be created,
 * and checks that the saved file is in the reserve folder instead.
 */
package app.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

public class DiskCacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static boolean save(DiskCache cache, String key, String data) throws Exception {
        return cache.saveStream(key, new ByteArrayInputStream(data.getBytes()), null);
    }

    @Test
    public void savesGetsAndClears() throws Exception {
        File dir = new File(tmp.getRoot(), "cache");
        DiskCache cache = new UnlimitedDiskCache(dir);
        assertTrue(save(cache, "http://h/a.png", "abc"));
        File file = cache.get("http://h/a.png");
        assertEquals(dir, file.getParentFile());
        assertArrayEquals("abc".getBytes(), Files.readAllBytes(file.toPath()));
        assertEquals(1, dir.list().length);

        cache.clear();
        assertFalse(file.exists());
    }

    @Test
    public void fallsBackToTheReserveDirWhenTheCacheDirCannotBeMade() throws Exception {
        File blocked = new File(tmp.newFile("plain-file"), "cache");
        File reserve = new File(tmp.getRoot(), "reserve");
        DiskCache cache = new UnlimitedDiskCache(blocked, reserve,
                com.nostra13.universalimageloader.core.DefaultConfigurationFactory.createFileNameGenerator());
        assertTrue(save(cache, "k", "xyz"));
        assertEquals(reserve, cache.get("k").getParentFile());
        assertTrue(cache.get("k").isFile());
    }
}
