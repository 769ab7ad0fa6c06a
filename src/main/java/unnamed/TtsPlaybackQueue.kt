/*
 * Plays audio clips one at a time through MediaPlayer, each paired with a line of text shown while
 * it plays. Callers push tasks into a blocking queue with enqueue. A daemon pump thread takes each
 * task, writes its bytes to a temporary .mp3 in the cache directory, and prepares and starts a
 * fresh player. It then blocks on a per-chunk latch until completion, error, stop or release opens
 * it. A second daemon thread polls the player every 200 ms to correct the playing flag, and
 * release sets the shared stopped flag that ends both loops.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * TTS 播放队列
 */
class TtsPlaybackQueue(private val context: Context) {

    data class PlaybackTask(val audioData: ByteArray, val text: String) {
        /**
         * Hashes the array by content, not by identity, so two tasks with equal bytes and equal
         * text get the same hash.
         */
        override fun hashCode() = audioData.contentHashCode() * 31 + text.hashCode()
    }

    /**
     * Unbounded: offer never blocks the caller, while take parks the pump until a task arrives.
     */
    private val queue = LinkedBlockingQueue<PlaybackTask>()

    /**
     * Set only by the pump and read from caller and watcher threads; volatile so they see the
     * newest instance. It is null while a chunk is being set up.
     */
    @Volatile
    private var player: MediaPlayer? = null

    // Opened when the current chunk has finished (or was stopped); the pump waits on it before the
    // next chunk, so a queued chunk never cuts off the one playing.
    @Volatile
    private var finished = CountDownLatch(0)

    /**
     * Set once by release; both loops check it at the top of every pass.
     */
    private val stopped = AtomicBoolean(false)

    private val _playing = MutableStateFlow(false)
    val playing = _playing.asStateFlow()

    private val pumpThread: Thread
    private val watcherThread: Thread

    private val _error = MutableStateFlow<String?>(null)
    val error = _error.asStateFlow()

    private val _currentText = MutableStateFlow("")
    val currentText = _currentText.asStateFlow()

    // Re-applies the player's full gain whenever the system volume changes
    private val volumeReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent?) {
            if (intent?.action == "android.media.VOLUME_CHANGED_ACTION") {
                adjustVolume()
            }
        }
    }
    private val volumeFilter = IntentFilter("android.media.VOLUME_CHANGED_ACTION")

    private companion object {
        const val TAG = "QueuedTtsPlayback"
    }

    init {
        pumpThread = Thread({ pumpLoop() }, "TtsPlaybackPump").apply {
            isDaemon = true
            start()
        }
        watcherThread = Thread({ watchPlayback() }, "TtsPlaybackWatcher").apply {
            isDaemon = true
            start()
        }
        // Registration failures are swallowed, so playback still works without the volume hook.
        try {
            context.applicationContext.registerReceiver(volumeReceiver, volumeFilter)
        } catch (_: Exception) {}
    }

    fun enqueue(audioData: ByteArray, text: String, interrupt: Boolean) {
        // Interrupting drops pending chunks, stops the current one and opens its latch, so the
        // pump moves straight on to this task. Without it, the task waits behind whatever is
        // playing.
        if (interrupt) {
            queue.clear()
            runCatching { player?.stop() }
            finished.countDown()
        }
        // Set before offering so observers see true at once, even while the pump is idle.
        _playing.value = true
        queue.offer(PlaybackTask(audioData, text))
    }

    fun stopPlayback() {
        queue.clear()
        runCatching { player?.stop() }
        // On an already-open latch, such as one left from a finished chunk, countDown does
        // nothing.
        finished.countDown()
        _playing.value = false
        _currentText.value = ""
    }

    fun release() {
        stopped.set(true)
        queue.clear()
        finished.countDown()
        // Makes a blocked take or await throw InterruptedException, which breaks the pump loop.
        pumpThread.interrupt()
        runCatching { player?.release() }
        player = null
        runCatching { context.applicationContext.unregisterReceiver(volumeReceiver) }
    }

    private fun adjustVolume() {
        try {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val cur = am.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
            val max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
            // Guards against streams that report no volume steps.
            if (max > 0) {
                // The stream level already scales the output, so the player keeps its full gain
                // of 1.
                val vol = 1f
                runCatching { player?.setVolume(vol, vol) }
            }
        } catch (_: Exception) {}
    }

    // Polls the player and keeps the playing flag in sync with its real state
    private fun watchPlayback() {
        while (!stopped.get()) {
            // Interruption ends the watcher; otherwise it leaves only when stopped is seen on a
            // later pass.
            try { Thread.sleep(200) } catch (_: InterruptedException) { break } catch (_: Exception) { continue }
            val p = player ?: continue
            val actuallyPlaying = try { p.isPlaying } catch (_: Exception) { false }
            try {
                val playingNow = _playing.value
                // For example, once a chunk completes the player stays set but is not playing, so
                // the flag drops to false and the text clears.
                if (playingNow && !actuallyPlaying) {
                    _playing.value = false
                    _currentText.value = ""
                } else if (!playingNow && actuallyPlaying) {
                    _playing.value = true
                }
            } catch (_: InterruptedException) { break } catch (_: Exception) {}
        }
    }

    private fun pumpLoop() {
        while (!stopped.get()) {
            val task = try {
                queue.take()
            } catch (_: InterruptedException) {
                // Restores the interrupt status before leaving the loop.
                Thread.currentThread().interrupt()
                break
            } catch (e: Exception) {
                Log.e(TAG, "pump error", e)
                continue
            }

            try {
                _playing.value = true
                _currentText.value = task.text
                val tmpFile = try {
                    // The timestamp prefix plus createTempFile's own unique suffix keeps chunk
                    // files apart.
                    File.createTempFile("tts_${System.currentTimeMillis()}_", ".mp3", context.cacheDir).also {
                        FileOutputStream(it).use { fos -> fos.write(task.audioData) }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "write tmp file failed", e)
                    _error.value = "无法保存音频: ${e.message}"
                    _playing.value = false
                    continue
                }
                // Empty audio is skipped without an error message.
                if (!tmpFile.exists() || tmpFile.length() == 0L) {
                    _playing.value = false
                    continue
                }
                try {
                    // The previous chunk's player is released first, so at most one instance is
                    // held.
                    runCatching { player?.release() }
                    player = null
                    val done = CountDownLatch(1)
                    // Published before setup so that stop, interrupt and release open this chunk's
                    // latch rather than the old one.
                    finished = done
                    val mp = MediaPlayer()
                    mp.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                    // On failure the unused player is released, then the exception is rethrown to
                    // the handler below.
                    runCatching { mp.setDataSource(tmpFile.absolutePath) }.onFailure { mp.release() }.getOrThrow()
                    mp.setOnCompletionListener {
                        _playing.value = false
                        _currentText.value = ""
                        runCatching { tmpFile.delete() }
                        done.countDown()
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    mp.setOnErrorListener { _, what, extra ->
                        Log.e(TAG, "MediaPlayer error what=$what extra=$extra")
                        _error.value = "播放错误 ($what/$extra)"
                        _playing.value = false
                        _currentText.value = ""
                        runCatching { tmpFile.delete() }
                        done.countDown()
                        true
                    }
                    runCatching { mp.prepare() }.onFailure { mp.release() }.getOrThrow()
                    mp.start()
                    player = mp
                    // An interrupted wait leaves the pump loop entirely; this is the release path.
                    try { done.await() } catch (_: InterruptedException) { break }
                    // A chunk cut short by stop or interrupt never completes; its file goes too.
                    runCatching { tmpFile.delete() }
                } catch (e: Exception) {
                    Log.e(TAG, "MediaPlayer start failed", e)
                    _error.value = "播放失败: ${e.message}"
                    _playing.value = false
                    _currentText.value = ""
                    runCatching { tmpFile.delete() }
                }
            } catch (e: Exception) {
                Log.e(TAG, "pump error", e)
            }
        }
    }
}
