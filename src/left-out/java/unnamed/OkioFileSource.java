/*
 * Presents a file on an Okio FileSystem as a ResourceSource. The buffered source is opened lazily
 * on the first getSource call and reused after that. A closed flag is shared by the synchronized
 * close and getSource methods, so the file cannot be reopened once the source is closed. Closing
 * also releases an optional extra Closeable.
 */
package unnamed;

import java.io.Closeable;

import okio.BufferedSource;
import okio.FileSystem;
import okio.Okio;
import okio.Path;

public final class OkioFileSource extends ResourceSource {
   public final String key;
   public final Closeable resource;
   public final ResourceSource.SourceMetadata metadata;
   public boolean closed;
   public final FileSystem fileSystem;
   public BufferedSource bufferedSource;
   public final Path path;

   public OkioFileSource(Path path, FileSystem fileSystem, String key, Closeable resource, ResourceSource.SourceMetadata metadata) {
      super(null);
      this.path = path;
      this.fileSystem = fileSystem;
      this.key = key;
      this.resource = resource;
      this.metadata = metadata;
   }

   @Override
   public ResourceSource.SourceMetadata getMetadata() {
      return this.metadata;
   }

   @Override
   public synchronized void close() {
      // The flag is set before anything is released, so every later getSource throws
      // IllegalStateException.
      this.closed = true;
      BufferedSource source = this.bufferedSource;
      if(source != null) {
         IoUtils.closeQuietly(source);
      }

      // The extra resource is optional; when it is null it is skipped.
      if(this.resource != null) {
         IoUtils.closeQuietly(this.resource);
      }

   }

   @Override
   public synchronized BufferedSource getSource() {
      try {
         ensureOpen();
         BufferedSource source = this.bufferedSource;
         if(source != null) {
            return source;
         }
         // The file is opened once and cached in the field; later calls return the same instance.
         return this.bufferedSource = Okio.buffer(getFileSystem().source(path));
      } catch (Throwable thrown) {
         // Checked IOExceptions from opening the file escape without being declared. The
         // closed-state IllegalStateException passes through unchanged.
         throw rethrowUnchecked(thrown);
      }
   }

   public final void ensureOpen() {
      if(this.closed) {
         throw new IllegalStateException("closed");
      }
   }

   public final String getKey() {
      return this.key;
   }

   public FileSystem getFileSystem() {
      return this.fileSystem;
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
