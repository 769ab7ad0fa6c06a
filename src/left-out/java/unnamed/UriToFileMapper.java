/*
 * Maps a Uri to a File when it points at a local file path, and to null otherwise.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import android.net.Uri;

import java.io.File;

public final class UriToFileMapper implements UriMapper {

    @Override
    public Object map(Object data, ImageOptions config) {
        return toFile((Uri) data, config);
    }

    /**
     * A Uri counts as local only if it is not a content Uri, its scheme is absent or file, its
     * path contains a slash, and IoUtils.resolveFilePath gives a non-null value.
     */
    public final boolean isLocalFile(Uri data) {
        if (IoUtils.isContentUri(data)) return false;

        String scheme = data.getScheme();
        if (scheme != null && !Intrinsics.areEqual(scheme, "file")) return false;

        String path = data.getPath();
        if (!StringsKt2.contains(path == null ? "" : path, '/', false, 2, null)) return false;

        return IoUtils.resolveFilePath(data) != null;
    }

    public File toFile(Uri uri, ImageOptions options) {
        if (!isLocalFile(uri)) return null;
        String scheme = uri.getScheme();
        if (Intrinsics.areEqual(scheme, "file")) {
            String path = uri.getPath();
            return path != null ? new File(path) : null;
        }
        // A Uri with no scheme, such as /sdcard/a.png, becomes a File of its whole string form.
        return new File(uri.toString());
    }

}
