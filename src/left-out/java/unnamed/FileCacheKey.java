package unnamed;

import java.io.File;

/** Generates keys from the path of a file, optionally with its last-modified time */
public final class FileCacheKey implements CacheKey {

  public final boolean includeLastModified;

  public FileCacheKey(boolean includeLastModified) {
    this.includeLastModified = includeLastModified;
  }

  @Override
  public String format(Object file, ImageOptions options) {
    return formatFile((File) file, options);
  }

  public String formatFile(File file, ImageOptions options) {
    return includeLastModified ? file.getPath() + ':' + file.lastModified() : file.getPath();
  }
}
