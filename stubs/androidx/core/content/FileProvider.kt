// Stands in for androidx.core.content.FileProvider (androidx.core, Google Maven only): content:// URIs for the
// app's own files (content://<authority>/<root>/<path>, roots "files", "cache", "external" and "root") and a
// provider that opens them read-only.
package androidx.core.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileNotFoundException

open class FileProvider : ContentProvider() {
    override fun onCreate(): Boolean = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val file = fileFor(context!!, uri)
        // The projection is ignored and both columns are always returned, unlike AndroidX, which
        // returns only the requested columns.
        val cursor = MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
        cursor.addRow(arrayOf<Any>(file.name, file.length()))
        return cursor
    }

    override fun getType(uri: Uri): String {
        val extension = uri.lastPathSegment?.substringAfterLast('.', "") ?: ""
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase()) ?: "application/octet-stream"
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileFor(context!!, uri), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException("No external inserts")
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        if (fileFor(context!!, uri).delete()) 1 else 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("No external updates")

    companion object {
        // These roots are fixed here; AndroidX reads them from the provider's XML paths meta-data.
        private fun roots(context: Context): List<Pair<String, File?>> = listOf(
            "cache" to context.cacheDir,
            "files" to context.filesDir,
            "external" to context.getExternalFilesDir(null),
            "root" to File("/")
        )

        @JvmStatic
        fun getUriForFile(context: Context, authority: String, file: File): Uri {
            val path = file.canonicalPath
            for ((name, dir) in roots(context)) {
                val rootPath = dir?.canonicalPath ?: continue
                if (path == rootPath || path.startsWith(rootPath.trimEnd('/') + "/")) {
                    val relative = path.removePrefix(rootPath).trimStart('/')
                    return Uri.Builder().scheme("content").authority(authority)
                        .appendPath(name).appendEncodedPath(Uri.encode(relative, "/")).build()
                }
            }
            throw IllegalArgumentException("Failed to find configured root that contains $path")
        }

        private fun fileFor(context: Context, uri: Uri): File {
            val segments = uri.pathSegments
            val root = roots(context).firstOrNull { it.first == segments.firstOrNull() }?.second
                ?: throw FileNotFoundException("Unknown root in $uri")
            return File(root, segments.drop(1).joinToString("/"))
        }
    }
}
