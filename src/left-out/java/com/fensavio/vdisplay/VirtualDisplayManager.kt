package com.fensavio.vdisplay

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.Build
import android.os.IBinder
import android.util.Log
import com.fensavio.vdisplay.service.ActivityManagerService
import com.fensavio.vdisplay.service.SurfaceControlService
import com.fensavio.vdisplay.service.UServiceDisplayService
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import rikka.shizuku.Shizuku
import unnamed.IActivityManagerService
import unnamed.IServiceDisplayManager
import unnamed.ShizukuHelper
import unnamed.WorkspaceManager

/**
 * Virtual displays made by the display service that runs as a Shizuku user service (shell uid),
 * apps started on them through the activity service, and input sent with the shell's `input -d`.
 * Remembers, per display, the app last launched there.
 */
class VirtualDisplayManager private constructor(private val context: Context) {

    class AppState(val isAppOnVD: Boolean, val isAppOnMain: Boolean, val targetApp: String)

    private val shell = ShizukuHelper(context)
    private var displayService: IServiceDisplayManager? = null
    private var activityService: IActivityManagerService? = null
    private val names = ConcurrentHashMap<Int, String>()
    private val targetApps = ConcurrentHashMap<Int, String>()
    @Volatile
    private var currentDisplayId = -1

    val isAvailable: Boolean
        get() = shell.isShizukuAvailable()

    fun getCurrentDisplayId(): Int = currentDisplayId

    fun getCurrentTargetApp(displayId: Int): String? = targetApps[displayId]

    suspend fun createDisplay(width: Int, height: Int, densityDpi: Int, name: String): Int? {
        val service = displayService() ?: return null
        val id = try {
            service.createDisplay(densityDpi, width, height, 0, null)
        } catch (e: Exception) {
            Log.e(TAG, "createDisplay failed", e)
            return null
        }
        if (id < 0) return null
        names[id] = name
        currentDisplayId = id
        return id
    }

    fun releaseDisplay(displayId: Int) {
        try {
            displayService?.removeDisplay(displayId)
        } catch (e: Exception) {
            Log.w(TAG, "removeDisplay failed: ${e.message}")
        }
        names.remove(displayId)
        targetApps.remove(displayId)
        if (currentDisplayId == displayId) currentDisplayId = names.keys.firstOrNull() ?: -1
    }

    suspend fun launchApp(displayId: Int, packageName: String): String {
        val service = activityService() ?: return "Shell 服务未连接"
        return try {
            service.launchPackageOnDisplay(packageName, displayId)
            targetApps[displayId] = packageName
            "已在 displayId=$displayId 启动 $packageName"
        } catch (e: Exception) {
            "启动失败: ${e.message}"
        }
    }

    /** Saves the display's picture as a PNG in the workspace and returns its path. */
    suspend fun screenshot(displayId: Int): String? {
        val bitmap = capture(displayId) ?: return null
        val file = File(WorkspaceManager.INSTANCE.resolveWorkspaceFile("screenshots"), "vd_${displayId}_${System.currentTimeMillis()}.png")
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    suspend fun capture(displayId: Int): Bitmap? = try {
        displayService()?.captureBitmap(displayId)
    } catch (e: Exception) {
        Log.e(TAG, "captureBitmap failed", e)
        null
    }

    fun click(x: Int, y: Int, displayId: Int): Boolean = input(displayId, "tap $x $y")

    fun swipe(x: Int, y: Int, x2: Int, y2: Int, displayId: Int, durationMs: Int): Boolean =
        input(displayId, "swipe $x $y $x2 $y2 $durationMs")

    fun longClick(x: Int, y: Int, displayId: Int, durationMs: Int): Boolean =
        input(displayId, "swipe $x $y $x $y $durationMs")

    fun back(displayId: Int): Boolean = input(displayId, "keyevent 4")

    fun home(displayId: Int): Boolean = input(displayId, "keyevent 3")

    fun recent(displayId: Int): Boolean = input(displayId, "keyevent 187")

    fun inputText(text: String, displayId: Int): Boolean =
        input(displayId, "text '" + text.replace(" ", "%s").replace("'", "'\\''") + "'")

    fun listDisplays(): String {
        if (names.isEmpty()) return "（无）"
        return names.entries.sortedBy { it.key }.joinToString("\n") { (id, name) ->
            val service = displayService
            val size = try { service?.let { "${it.getWidth2(id)}x${it.getHeight2(id)}" } } catch (e: Exception) { null }
            "displayId=$id $name${size?.let { " $it" } ?: ""}${targetApps[id]?.let { " app=$it" } ?: ""}" +
                if (id == currentDisplayId) " (当前)" else ""
        }
    }

    /** Where the display's target app has activities, read from the activity manager's dump. */
    fun checkAppState(displayId: Int): AppState? {
        val app = targetApps[displayId] ?: return null
        val dump = shell.executeCommand("dumpsys activity activities", 10000L)
        if (!dump.isSuccess) return null
        var display = -1
        var onVD = false
        var onMain = false
        for (line in dump.stdout.lineSequence()) {
            Regex("""Display #(\d+)""").find(line)?.let { display = it.groupValues[1].toInt() }
            if (line.contains("$app/")) {
                if (display == displayId) onVD = true
                if (display == 0) onMain = true
            }
        }
        return AppState(onVD, onMain, app)
    }

    private fun input(displayId: Int, args: String): Boolean =
        shell.executeCommand("input -d $displayId $args", 10000L).isSuccess

    private suspend fun displayService(): IServiceDisplayManager? {
        displayService?.let { return it }
        // The service process decides between the two implementations the way ServiceFactory does.
        val cls = if (Build.VERSION.SDK_INT >= 34) UServiceDisplayService::class.java else SurfaceControlService::class.java
        return bind(cls, "vdisplay")?.let { IServiceDisplayManager.Stub.asInterface(it) }?.also { displayService = it }
    }

    private suspend fun activityService(): IActivityManagerService? {
        activityService?.let { return it }
        return bind(ActivityManagerService::class.java, "am")?.let { IActivityManagerService.Stub.asInterface(it) }
            ?.also { activityService = it }
    }

    private suspend fun bind(cls: Class<*>, suffix: String): IBinder? {
        if (!isAvailable) return null
        val args = Shizuku.UserServiceArgs(ComponentName(context.packageName, cls.name))
            .daemon(false)
            .processNameSuffix(suffix)
            .version(1)
        return withTimeoutOrNull(10_000L) {
            suspendCancellableCoroutine<IBinder?> { cont ->
                Shizuku.bindUserService(args, object : ServiceConnection {
                    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                        if (cont.isActive) cont.resume(service)
                    }

                    override fun onServiceDisconnected(name: ComponentName?) {
                        if (cls == ActivityManagerService::class.java) activityService = null else displayService = null
                    }
                })
            }
        }
    }

    companion object {
        private const val TAG = "VD-Manager"

        @Volatile
        private var instance: VirtualDisplayManager? = null

        fun getInstance(context: Context): VirtualDisplayManager =
            instance ?: synchronized(this) {
                instance ?: VirtualDisplayManager(context.applicationContext ?: context).also { instance = it }
            }
    }
}
