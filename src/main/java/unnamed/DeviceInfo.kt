package unnamed

import android.os.Build

/** The device's CPU architecture in the names the rootfs and Node.js downloads use. */
object DeviceInfo {
    fun abi(): String {
        val abi = Build.SUPPORTED_ABIS.firstOrNull() ?: System.getProperty("os.arch") ?: ""
        return when {
            abi.startsWith("arm64") || abi == "aarch64" -> "aarch64"
            abi.startsWith("armeabi") || abi.startsWith("arm") -> "arm"
            abi == "x86_64" || abi == "amd64" -> "x86_64"
            else -> abi
        }
    }
}
