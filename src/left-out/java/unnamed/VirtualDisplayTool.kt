package unnamed

import android.content.Context
import android.util.Log
import com.fensavio.vdisplay.VDisplayOverlayService
import com.fensavio.vdisplay.VirtualDisplayManager

/**
 * Virtual Display — create a background screen to run apps and perform operations.
 *
 * Actions: create, release, launch, screenshot, click, swipe, longClick, back, home, recent, inputText, list
 * - create: Create virtual display (defaults to phone resolution), returns a displayId
 * - launch: Launch app by package name (auto-resolves main Activity)
 * - screenshot: Capture virtual display screenshot
 */
class VirtualDisplayTool(private val context: Context) : Tool {

    override val name = "vdisplay"
    private val displayLabel = "虚拟屏"
    /**
     * Each call may run up to 60 seconds, which leaves room for launching and capturing a
     * screenshot.
     */
    override val timeoutMs: Long = 60_000

    override val description = """
        Virtual display: create a background screen to run apps and perform operations.

        Actions: create, release, launch, screenshot, click, swipe, longClick, back, home, recent, inputText, list
        - create: Create virtual display (defaults to phone resolution), returns displayId
        - launch: Launch app by package name (auto-resolves main Activity)
        - screenshot: Capture virtual display screenshot

        Just pass the package name for launch; the system auto-resolves the main Activity.
        For Chinese text input on virtual display, use inputText action.
    """.trimIndent()

    override val params = listOf(
        ToolParam("action", "string", "操作类型: create|release|launch|screenshot|click|swipe|longClick|back|home|recent|inputText|list", true, null),
        ToolParam("displayId", "int", "虚拟屏ID（create时不需要）", false, null),
        ToolParam("width", "int", "虚拟屏宽度（默认1080）", false, null),
        ToolParam("height", "int", "虚拟屏高度（默认2400）", false, null),
        ToolParam("density", "int", "虚拟屏DPI（默认420）", false, null),
        ToolParam("name", "string", "虚拟屏名称（默认TeleClaw-VD）", false, null),
        ToolParam("app", "string", "要启动的App包名", false, null),
        ToolParam("x", "int", "点击/滑动起始X坐标", false, null),
        ToolParam("y", "int", "点击/滑动起始Y坐标", false, null),
        ToolParam("x2", "int", "滑动结束X坐标", false, null),
        ToolParam("y2", "int", "滑动结束Y坐标", false, null),
        ToolParam("duration", "int", "滑动/长按持续时间（毫秒）", false, null),
        ToolParam("text", "string", "要输入的文字", false, null),
        ToolParam("keyCode", "int", "按键代码", false, null),
    )

    private val displayManager = VirtualDisplayManager.getInstance(context)

    override suspend fun execute(args: Map<String, Any?>): ApiResult {
        // A non-string action counts as missing.
        val action = args["action"] as? String
            ?: return ApiResult.Error("缺少 action 参数")

        // Action names must match exactly, including case such as "longClick" and "inputText".
        return when (action) {
            "create" -> create(args)
            "release" -> releaseDisplay(args)
            "launch" -> launchApp(args)
            "screenshot" -> screenshot(args)
            "click" -> click(args)
            "swipe" -> swipe(args)
            "longClick" -> longClick(args)
            "back" -> back2(args)
            "home" -> home(args)
            "recent" -> recentTask(args)
            "inputText" -> inputText(args)
            "list" -> listDisplays()
            else -> ApiResult.Error("未知 action: $action")
        }
    }

    private suspend fun create(args: Map<String, Any?>): ApiResult {
        // Creation needs the privileged shell, so nothing is read or created without it.
        if (!displayManager.isAvailable) {
            return ApiResult.Error("Shell 未授权。请确保 Shell 已启动并授权。")
        }

        // 默认使用手机屏幕尺寸，除非用户指定
        val displayMetrics = context.resources.displayMetrics
        val defaultWidth = displayMetrics.widthPixels
        val defaultHeight = displayMetrics.heightPixels
        val defaultDensity = displayMetrics.densityDpi

        // Any numeric type is accepted and truncated by toInt, so 540.9 becomes 540. Missing
        // values fall back to the real screen's pixel size, not fixed numbers.
        val width = (args["width"] as? Number)?.toInt() ?: defaultWidth
        val height = (args["height"] as? Number)?.toInt() ?: defaultHeight
        val density = (args["density"] as? Number)?.toInt() ?: defaultDensity
        val name = args["name"] as? String ?: "FensaVio-VD"

        // A null id means creation failed. The overlay is shown only after a display exists.
        val displayId = displayManager.createDisplay(width, height, density, name)
        if (displayId != null) {
            autoShowOverlay(displayId, width, height)
            return ApiResult.Success("虚拟屏已创建: displayId=$displayId, ${width}x${height}@${density}dpi")
        }
        return ApiResult.Error("创建虚拟屏失败")
    }

    private fun releaseDisplay(args: Map<String, Any?>): ApiResult {
        // Without a displayId this falls back to the current display. A fallback of zero or below
        // is rejected, as is an explicit id of zero or below.
        val id = (args["displayId"] as? Number)?.toInt() ?: displayManager.getCurrentDisplayId()
        if (id <= 0) {
            return ApiResult.Error("无效的 displayId")
        }

        displayManager.releaseDisplay(id)
        // The overlay is hidden after any release, even when another virtual display remains.
        autoHideOverlay()
        return ApiResult.Success("虚拟屏已销毁: displayId=$id")
    }

    private suspend fun launchApp(args: Map<String, Any?>): ApiResult {
        // Launch skips the app-state check because it is what sets up the target app.
        val displayId = (args["displayId"] as? Number)?.toInt() ?: displayManager.getCurrentDisplayId()
        val app = args["app"] as? String
            ?: return ApiResult.Error("缺少 app 参数")

        val result = displayManager.launchApp(displayId, app)
        return ApiResult.Success("启动App: $app on displayId=$displayId\n$result")
    }

    private suspend fun screenshot(args: Map<String, Any?>): ApiResult {
        val displayId = (args["displayId"] as? Number)?.toInt() ?: displayManager.getCurrentDisplayId()

        // Check if target app is still alive
        val checkError = checkAppState(displayId)
        if (checkError != null) return checkError

        val result = displayManager.screenshot(displayId)
            ?: return ApiResult.Error("截图失败")

        return ApiResult.Success("截图完成: $result")
    }

    private suspend fun click(args: Map<String, Any?>): ApiResult {
        val displayId = (args["displayId"] as? Number)?.toInt() ?: displayManager.getCurrentDisplayId()

        // The app check runs before the coordinates are read, so a dead app is reported even when
        // x or y is also missing.
        val checkError = checkAppState(displayId)
        if (checkError != null) return checkError

        val x = (args["x"] as? Number)?.toInt()
            ?: return ApiResult.Error("缺少 x 参数")
        val y = (args["y"] as? Number)?.toInt()
            ?: return ApiResult.Error("缺少 y 参数")

        val success = displayManager.click(x, y, displayId)
        // The overlay is redrawn only after the input succeeds, so a failed gesture leaves the
        // last frame shown.
        if (success) {
            VDisplayOverlayService.refreshOverlay()
        }
        return if (success) ApiResult.Success("点击 ($x, $y) on displayId=$displayId")
        else ApiResult.Error("点击失败")
    }

    private suspend fun swipe(args: Map<String, Any?>): ApiResult {
        val displayId = (args["displayId"] as? Number)?.toInt() ?: displayManager.getCurrentDisplayId()

        val checkError = checkAppState(displayId)
        if (checkError != null) return checkError

        val x = (args["x"] as? Number)?.toInt()
            ?: return ApiResult.Error("缺少 x 参数")
        val y = (args["y"] as? Number)?.toInt()
            ?: return ApiResult.Error("缺少 y 参数")
        val x2 = (args["x2"] as? Number)?.toInt()
            ?: return ApiResult.Error("缺少 x2 参数")
        val y2 = (args["y2"] as? Number)?.toInt()
            ?: return ApiResult.Error("缺少 y2 参数")
        // Swipe defaults to 300 ms when no duration is given.
        val duration = (args["duration"] as? Number)?.toInt() ?: 300

        val success = displayManager.swipe(x, y, x2, y2, displayId, duration)
        if (success) {
            VDisplayOverlayService.refreshOverlay()
        }
        return if (success) ApiResult.Success("滑动 ($x,$y) -> ($x2,$y2) on displayId=$displayId")
        else ApiResult.Error("滑动失败")
    }

    private suspend fun longClick(args: Map<String, Any?>): ApiResult {
        val displayId = (args["displayId"] as? Number)?.toInt() ?: displayManager.getCurrentDisplayId()

        val checkError = checkAppState(displayId)
        if (checkError != null) return checkError

        val x = (args["x"] as? Number)?.toInt()
            ?: return ApiResult.Error("缺少 x 参数")
        val y = (args["y"] as? Number)?.toInt()
            ?: return ApiResult.Error("缺少 y 参数")
        // Long press defaults to 500 ms, so a longer hold must be passed explicitly.
        val duration = (args["duration"] as? Number)?.toInt() ?: 500

        val success = displayManager.longClick(x, y, displayId, duration)
        if (success) {
            VDisplayOverlayService.refreshOverlay()
        }
        return if (success) ApiResult.Success("长按 ($x, $y) ${duration}ms on displayId=$displayId")
        else ApiResult.Error("长按失败")
    }

    private suspend fun back2(args: Map<String, Any?>): ApiResult {
        val displayId = (args["displayId"] as? Number)?.toInt() ?: displayManager.getCurrentDisplayId()

        val checkError = checkAppState(displayId)
        if (checkError != null) return checkError

        val success = displayManager.back(displayId)
        if (success) {
            VDisplayOverlayService.refreshOverlay()
        }
        return if (success) ApiResult.Success("返回键 on displayId=$displayId")
        else ApiResult.Error("返回键失败")
    }

    private suspend fun home(args: Map<String, Any?>): ApiResult {
        val displayId = (args["displayId"] as? Number)?.toInt() ?: displayManager.getCurrentDisplayId()

        val checkError = checkAppState(displayId)
        if (checkError != null) return checkError

        val success = displayManager.home(displayId)
        if (success) {
            VDisplayOverlayService.refreshOverlay()
        }
        return if (success) ApiResult.Success("Home键 on displayId=$displayId")
        else ApiResult.Error("Home键失败")
    }

    private suspend fun recentTask(args: Map<String, Any?>): ApiResult {
        val displayId = (args["displayId"] as? Number)?.toInt() ?: displayManager.getCurrentDisplayId()

        val checkError = checkAppState(displayId)
        if (checkError != null) return checkError

        val success = displayManager.recent(displayId)
        if (success) {
            VDisplayOverlayService.refreshOverlay()
        }
        return if (success) ApiResult.Success("最近任务键 on displayId=$displayId")
        else ApiResult.Error("最近任务键失败")
    }

    private suspend fun inputText(args: Map<String, Any?>): ApiResult {
        val displayId = (args["displayId"] as? Number)?.toInt() ?: displayManager.getCurrentDisplayId()

        val checkError = checkAppState(displayId)
        if (checkError != null) return checkError

        val text = args["text"] as? String
            ?: return ApiResult.Error("缺少 text 参数")

        val success = displayManager.inputText(text, displayId)
        if (success) {
            VDisplayOverlayService.refreshOverlay()
        }
        return if (success) ApiResult.Success("输入文字: $text on displayId=$displayId")
        else ApiResult.Error("输入文字失败")
    }

    private suspend fun listDisplays(): ApiResult {
        val result = displayManager.listDisplays()
        return ApiResult.Success("虚拟屏列表:\n$result")
    }

    // --- Helpers ---

    /**
     * Auto-hide overlay after the display is released
     */
    private fun autoHideOverlay() {
        try {
            // Errors are logged only, so a release that already happened is still reported as
            // success.
            val settings = SettingsManager.Companion.getInstance(context).settings.value
            if (settings.isVdisplayOverlayEnabled) {
                VDisplayOverlayService.hideOverlay(context)
            }
        } catch (e: Exception) {
            Log.w("VD-Tool", "Failed to auto-hide overlay: ${e.message}")
        }
    }

    /**
     * Auto-show overlay when display is created
     */
    private fun autoShowOverlay(displayId: Int, width: Int, height: Int) {
        try {
            // Settings or overlay failures are logged and swallowed, so a created display is still
            // reported as created.
            val settings = SettingsManager.Companion.getInstance(context).settings.value
            if (settings.isVdisplayOverlayEnabled) {
                VDisplayOverlayService.showOverlay(context)
            }
        } catch (e: Exception) {
            Log.w("VD-Tool", "Failed to auto-show overlay: ${e.message}")
        }
    }

    /**
     * Check if the target app on a virtual display is still alive.
     * Returns ApiResult.Error with a user-facing message if app is gone/backgrounded,
     * null if no target app is known or the app is still on virtual display (safe to proceed).
     */
    private suspend fun checkAppState(displayId: Int): ApiResult? {
        // A display with no recorded target app skips every check, so input still reaches displays
        // where nothing was launched through this tool.
        displayManager.getCurrentTargetApp(displayId) ?: return null
        // A null state is treated like a live app, so the action goes ahead when the state can't
        // be read.
        val state = displayManager.checkAppState(displayId) ?: return null
        if (state.isAppOnVD) return null

        // The app may be on the main screen or gone entirely. Either way the display is blank, so
        // the message asks the caller to consult the user instead of retrying.
        return if (state.isAppOnMain) {
            ApiResult.Error("⚠️ ${state.targetApp} 已不在虚拟屏上，用户可能把 App 切到了前台，虚拟屏当前为空白，操作无效。\n请询问用户：是要继续在后台虚拟屏操作（需要用户退出前台 App），还是要改为在前台主屏操作？")
        } else {
            ApiResult.Error("⚠️ ${state.targetApp} 在虚拟屏上已不存在，可能被系统杀死，虚拟屏当前为空白，操作无效。\n请询问用户：是否需要在虚拟屏上重新启动 ${state.targetApp}？")
        }
    }
}
