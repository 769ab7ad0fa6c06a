package com.fensavio.api.speech

import android.content.Context
import android.util.Log
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The local sherpa-ncnn model (streaming zipformer, Chinese/English): download file by file into
 * `files/sherpa-ncnn-model`, state, size and delete. [baseUrl] is where the files are fetched from.
 */
object SpeechModelManager {
    @JvmField
    var baseUrl = "https://huggingface.co/csukuangfj/sherpa-ncnn-streaming-zipformer-bilingual-zh-en-2023-02-13/resolve/main"

    val MODEL_FILES = listOf(
        "encoder_jit_trace-pnnx.ncnn.param", "encoder_jit_trace-pnnx.ncnn.bin",
        "decoder_jit_trace-pnnx.ncnn.param", "decoder_jit_trace-pnnx.ncnn.bin",
        "joiner_jit_trace-pnnx.ncnn.param", "joiner_jit_trace-pnnx.ncnn.bin",
        "tokens.txt",
    )

    private val _isDownloading = MutableStateFlow(false)
    val isDownloadingFlow: StateFlow<Boolean> = _isDownloading
    private val _progress = MutableStateFlow(0f)
    val downloadProgressFlow: StateFlow<Float> = _progress

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null
    private val client = OkHttpClient()

    fun modelDir(context: Context) = File(context.applicationContext.filesDir, "sherpa-ncnn-model")

    fun modelFile(context: Context, name: String) = File(modelDir(context), name)

    fun isModelReady(context: Context): Boolean = MODEL_FILES.all { modelFile(context, it).let { f -> f.isFile && f.length() > 0 } }

    fun getModelSize(context: Context): Long = modelDir(context).walkTopDown().filter { it.isFile }.sumOf { it.length() }

    fun formatSize(bytes: Long): String = when {
        bytes >= 1L shl 30 -> "%.1f GB".format(bytes / (1L shl 30).toDouble())
        bytes >= 1L shl 20 -> "%.1f MB".format(bytes / (1L shl 20).toDouble())
        bytes >= 1L shl 10 -> "%.1f KB".format(bytes / (1L shl 10).toDouble())
        else -> "$bytes B"
    }

    @Synchronized
    fun startDownload(context: Context) {
        if (_isDownloading.value) return
        val dir = modelDir(context).apply { mkdirs() }
        _isDownloading.value = true
        _progress.value = 0f
        job = scope.launch {
            try {
                MODEL_FILES.forEachIndexed { i, name ->
                    val target = File(dir, name)
                    if (target.isFile && target.length() > 0) return@forEachIndexed
                    // Each file lands under a .part name first, so a cut download never looks ready.
                    val part = File(dir, "$name.part")
                    client.newCall(Request.Builder().url("${baseUrl.trimEnd('/')}/$name").build()).execute().use { resp ->
                        if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code} for $name")
                        val total = resp.body.contentLength()
                        resp.body.byteStream().use { input ->
                            part.outputStream().use { out ->
                                val buf = ByteArray(64 * 1024)
                                var done = 0L
                                while (isActive) {
                                    val n = input.read(buf)
                                    if (n < 0) break
                                    out.write(buf, 0, n)
                                    done += n
                                    val within = if (total > 0) done.toFloat() / total else 0f
                                    _progress.value = (i + within) / MODEL_FILES.size
                                }
                            }
                        }
                    }
                    if (!isActive) return@launch
                    part.renameTo(target)
                }
                _progress.value = 1f
            } catch (e: Exception) {
                Log.e("SpeechModelManager", "model download failed", e)
            } finally {
                synchronized(this@SpeechModelManager) {
                    if (job === coroutineContext[Job]) _isDownloading.value = false
                }
            }
        }
    }

    fun cancelDownload(context: Context) {
        job?.cancel()
        modelDir(context).listFiles { f -> f.name.endsWith(".part") }?.forEach { it.delete() }
        _isDownloading.value = false
    }

    fun deleteModel(context: Context) {
        cancelDownload(context)
        modelDir(context).deleteRecursively()
        SpeechServiceFactory.INSTANCE.resetInstance()
    }
}
