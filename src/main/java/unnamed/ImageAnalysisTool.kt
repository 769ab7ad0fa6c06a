/*
 * Turns a `path` and an optional `prompt` into a vision-model answer. `execute` resolves the path,
 * loads it into a `Bitmap` with `loadBitmap`, then sends the prompt and that one image to the
 * current `VlmClient`. Each failing step returns an `ApiResult.Error` instead of throwing. The
 * client is held in a mutable field, which `setVlmClient` can replace between calls.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import java.io.File
import java.net.URL

class ImageAnalysisTool(
    private var vlmClient: VlmClient?,
) : Tool {
    override val name = "image"
    private val localizedName = "图片识别"
    override val description = """识别图片内容（调用 VLM）。

⚠️ 注意：此工具消耗较多资源，仅在以下情况使用：
- 用户明确要求分析图片
- 需要理解屏幕内容才能完成任务（如点击特定 UI 元素）
- 用户提供了图片路径

不要在以下情况使用：
- 普通对话和问答
- 可以通过 shell 命令完成的任务
- 不需要视觉理解的任务

参数：
- path: 图片路径（本地路径或 URL）
- prompt: 识别提示（可选）"""

    /**
     * 120000 ms is 120 seconds, which allows for a slow download plus the model request.
     */
    override val timeoutMs = 120000L

    override val params = listOf(
        ToolParam("path", "string", "图片路径（本地路径或 URL）", true, null),
        ToolParam("prompt", "string", "识别提示（可选）", false, "分析这张图片的内容")
    )

    override suspend fun execute(params: Map<String, Any?>): ApiResult {
        val path = params["path"] as? String
            ?: return ApiResult.Error("缺少 path 参数")
        // A missing `prompt`, or one that is not a `String`, falls back to the same default text
        // that the param list declares.
        val prompt = params["prompt"] as? String ?: "分析这张图片的内容"

        val resolvedPath = resolvePath(path)
            ?: return ApiResult.Error("无法解析路径: $path")

        val bitmap = loadBitmap(resolvedPath)
            ?: return ApiResult.Error("无法加载图片: $resolvedPath")

        // Copying the `var` into a local lets Kotlin smart-cast it to non-null for the request
        // below.
        val client = vlmClient
            ?: return ApiResult.Error("VLMClient 未初始化")

        return try {
            val imageList = listOf(bitmap)
            val result = client.sendRequest(prompt, imageList)
            // Maps the client's `Result` onto `ApiResult`: the response text on success, or the
            // error message on failure.
            result.fold(
                onSuccess = { response ->
                    ApiResult.Success(response, "图片分析完成")
                },
                onFailure = { error ->
                    ApiResult.Error("VLM 调用失败: ${error.message}")
                }
            )
        } catch (e: Exception) {
            // Exceptions thrown by `sendRequest` itself end up here rather than in the `fold`.
            ApiResult.Error("图片识别异常: ${e.message}")
        }
    }

    private fun loadBitmap(path: String): Bitmap? {
        return try {
            when {
                // URLs are fetched with a 5 s connect and 10 s read timeout. If `decodeStream`
                // cannot parse the bytes it returns null, and `execute` then reports the load
                // error.
                path.startsWith("http://") || path.startsWith("https://") -> {
                    val connection = URL(path).openConnection().apply {
                        connectTimeout = 5000
                        readTimeout = 10000
                    }
                    connection.getInputStream().use { BitmapFactory.decodeStream(it) }
                }
                path.startsWith("data:image") -> {
                    // Each `removePrefix` does nothing when its prefix is absent, so at most one
                    // of the three headers is stripped before decoding.
                    val base64 = path.removePrefix("data:image/jpeg;base64,")
                        .removePrefix("data:image/png;base64,")
                        .removePrefix("data:image/jpg;base64,")
                    val decoded = Base64.decode(base64, Base64.DEFAULT)
                    BitmapFactory.decodeByteArray(decoded, 0, decoded.size)
                }
                else -> {
                    val file = File(path)
                    if (file.exists()) {
                        // `decodeFile` returns null for a file that exists but is not a decodable
                        // image.
                        BitmapFactory.decodeFile(path)
                    } else {
                        Log.e("ImageTool", "文件不存在: $path")
                        null
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("ImageTool", "加载图片失败: ${e.message}", e)
            null
        }
    }

    // Relative paths are resolved against the workspace directory
    private fun resolvePath(path: String): String? {
        // Examples: `./a.png` becomes `<workspace>/a.png`; `media/a.png` keeps its prefix and
        // becomes `<workspace>/media/a.png`. A bare `a.png` matches no branch and yields null.
        return when {
            path.startsWith("http://") || path.startsWith("https://") -> path
            path.startsWith("data:image") -> path
            path.startsWith("content://") -> {
                Log.w("ImageTool", "content:// Uri 需要通过 ContentResolver 解析，暂不支持: $path")
                null
            }
            path.startsWith("./") -> {
                val workspaceDir = WorkspaceManager.INSTANCE.getWorkspaceDir()
                val relativePath = path.removePrefix("./")
                File(workspaceDir, relativePath).absolutePath
            }
            path.startsWith("media/") -> {
                val workspaceDir = WorkspaceManager.INSTANCE.getWorkspaceDir()
                File(workspaceDir, path).absolutePath
            }
            path.startsWith("/") -> path
            else -> null
        }
    }

    /**
     * Replaces the client used by every later `execute` call.
     */
    fun setVlmClient(client: VlmClient) {
        vlmClient = client
        Log.i("ImageTool", "VLMClient 已更新: ${client.currentModel()}")
    }
}
