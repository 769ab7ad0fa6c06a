package unnamed

import android.content.Context

/** Installed-app scanner handed to the tool manager; no tool reads from it yet. */
class AppScanner(private val context: Context)
