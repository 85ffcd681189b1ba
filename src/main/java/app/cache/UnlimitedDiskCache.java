/*
 * A DiskCache with no size or age limit of its own; its constructors only pass their arguments on.
 */
package app.cache;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;

public class UnlimitedDiskCache extends DiskCache
{
  public UnlimitedDiskCache(File cacheDir)
  {
    super(cacheDir);
  }

  public UnlimitedDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator)
  {
    super(cacheDir, reserveCacheDir, fileNameGenerator);
  }
}
