/*
 * Carries one Uri as a kind of ResourceSource metadata.
 */
package unnamed;

import android.net.Uri;

public final class UriSource extends ResourceSource.SourceMetadata {

    public final Uri uri;

    public UriSource(Uri uri) {
        this.uri = uri;
    }
}
