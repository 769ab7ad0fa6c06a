package unnamed

import java.io.File

/**
 * One mini app as read from its manifest.json: themeColor is the manifest's "color", dir the app
 * directory and manifestFile the manifest it came from.
 */
data class MiniAppInfo(
    val id: String,
    val name: String,
    val version: String,
    val description: String,
    val entry: String,
    val icon: String?,
    val themeColor: String,
    val dir: File,
    val manifestFile: File
)
