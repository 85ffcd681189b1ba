package storage;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A store of files by key, as app.cache.DiskCache keeps them.
 */
public interface Cache
{
  void clear();

  /**
   * The file a key maps to.
   */
  File get(String key);

  File getCacheDir();

  boolean saveBitmap(String key, Bitmap bitmap) throws IOException;

  /**
   * listener may be null, as DiskCacheTest passes it; returns whether the stream was stored.
   */
  boolean saveStream(String key, InputStream inputStream, IoUtils.CopyListener listener) throws IOException;
}
