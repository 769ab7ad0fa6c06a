package com.fensavio.push

/**
 * Addresses of the push / update / activation server and this client's version code, as PushApi,
 * PushState and AnnouncementDialog read them. The server's address is a setting (system property
 * `fensavio.push.server`, or [serverUrl] set at run time); none is fixed in code. While it is
 * unset every call fails as a ServerError and no dialog shows.
 */
object PushConfig {
    /** versionCode of this build (versionName 2.0.2, the About screen's version line). */
    const val CLIENT_VERSION_CODE: Int = 202

    @JvmStatic
    var serverUrl: String = System.getProperty("fensavio.push.server", "")

    private fun api(path: String): String = serverUrl.trimEnd('/') + path

    val UPDATE_API: String get() = api("/api/update")
    val ANNOUNCEMENT_API: String get() = api("/api/announcement")
    val DISMISS_API: String get() = api("/api/announcement/dismiss")
    val ACTIVATE_API: String get() = api("/api/activate")
    val HEARTBEAT_API: String get() = api("/api/heartbeat")
    val ACTIVATION_STATUS_API: String get() = api("/api/activation/status")
    val ACTIVATION_TEMPLATE_API: String get() = api("/api/activation/template")
    val ACTIVATION_REQUIRED_API: String get() = api("/api/activation/required")
}
