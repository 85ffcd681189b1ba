/*
 * Keeps cache entries as files, one per key, named by a FileNameGenerator. getFile turns a key
 * into a path and is the one route used by get and both save methods, creating directories as a
 * side effect. Each save writes into a ".tmp" sibling and returns true only when both the write
 * and the rename succeed; otherwise it removes the temporary file.
 */
package app.cache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.utils.IoUtils;

import storage.Cache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class DiskCache
  implements Cache
{
  public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
  protected int bufferSize = IoUtils.DEFAULT_BUFFER_SIZE;
  protected final File cacheDir;
  protected Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
  protected final FileNameGenerator fileNameGenerator;
  /**
   * Passed to Bitmap.compress on a 0–100 scale; the lossless PNG default ignores it.
   */
  protected int quality = 100;
  /**
   * May be null, and then getFile always resolves into cacheDir.
   */
  protected final File reserveCacheDir;

  public DiskCache(File cacheDir)
  {
    this(cacheDir, null);
  }

  public DiskCache(File cacheDir, File reserveCacheDir)
  {
    this(cacheDir, reserveCacheDir, DefaultConfigurationFactory.createFileNameGenerator());
  }

  public DiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator)
  {
    if (cacheDir == null)
      throw new IllegalArgumentException("cacheDir argument must be not null");
    if (fileNameGenerator == null)
      throw new IllegalArgumentException("fileNameGenerator argument must be not null");
    this.cacheDir = cacheDir;
    this.reserveCacheDir = reserveCacheDir;
    this.fileNameGenerator = fileNameGenerator;
  }

  @Override
  public void clear()
  {
    // listFiles returns null when the directory is missing or unreadable, so there is nothing to
    // delete. Only direct entries go, and the reserve directory is left alone.
    File[] files = this.cacheDir.listFiles();
    if (files != null)
    {
      for (int i = 0; i < files.length; i++)
        files[i].delete();
    }
  }

  @Override
  public File get(String key)
  {
    // Returns the mapped path whether or not a file exists there, so callers must check exists().
    return getFile(key);
  }

  protected File getFile(String key)
  {
    String fileName = this.fileNameGenerator.generate(key);
    // Unless the fallback below applies, the path stays in cacheDir even when it could not be
    // created, and a later write there fails.
    File dir = this.cacheDir;
    // Fall back to the reserve directory when the main one can't be created
    if ((!this.cacheDir.exists()) && (!this.cacheDir.mkdirs()) && (this.reserveCacheDir != null) && ((this.reserveCacheDir.exists()) || (this.reserveCacheDir.mkdirs())))
      dir = this.reserveCacheDir;
    return new File(dir, fileName);
  }

  @Override
  public File getCacheDir()
  {
    return this.cacheDir;
  }

  @Override
  public boolean saveBitmap(String key, Bitmap bitmap)
      throws IOException
  {
    File file = getFile(key);
    // Write to a temporary file and move it into place only on success
    File tmpFile = new File(file.getAbsolutePath() + ".tmp");
    // The stream is opened outside the try, so a FileNotFoundException propagates with nothing to
    // clean up.
    BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(tmpFile), this.bufferSize);
    boolean saved;
    try
    {
      saved = bitmap.compress(this.compressFormat, this.quality, outputStream);
    }
    catch (Throwable e)
    {
      // A failure inside compress closes the stream and discards the partial temp file before
      // rethrowing; the bitmap is not recycled on this path.
      IoUtils.closeSilently(outputStream);
      tmpFile.delete();
      throw e;
    }
    IoUtils.closeSilently(outputStream);
    if (saved && !tmpFile.renameTo(file))
      saved = false;
    if (!saved)
      tmpFile.delete();
    // Recycled on both normal outcomes, so the caller must not use the bitmap once this returns.
    bitmap.recycle();
    return saved;
  }

  @Override
  public boolean saveStream(String key, InputStream inputStream, IoUtils.CopyListener listener)
      throws IOException
  {
    File file = getFile(key);
    // Write to a temporary file and move it into place only on success
    File tmpFile = new File(file.getAbsolutePath() + ".tmp");
    boolean saved = false;
    try
    {
      BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(tmpFile), this.bufferSize);
      try
      {
        // The input stream is not closed here; the caller keeps ownership of it.
        saved = IoUtils.copyStream(inputStream, outputStream, listener, this.bufferSize);
      }
      finally
      {
        IoUtils.closeSilently(outputStream);
      }
    }
    finally
    {
      // Also runs after an exception; saved is still false then, so the temp file is deleted and
      // the exception continues.
      if (saved && !tmpFile.renameTo(file))
        saved = false;
      if (!saved)
        tmpFile.delete();
    }
    return saved;
  }
}
