package com.fensavio.vdisplay

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.IBinder
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A small floating window over other apps that mirrors the current virtual display, so the user
 * sees what the agent does there. Needs the "display over other apps" permission.
 */
class VDisplayOverlayService : Service() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var view: ImageView? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val image = ImageView(this).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        val params = WindowManager.LayoutParams(
            360, 720,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply { gravity = Gravity.TOP or Gravity.END }
        try {
            getSystemService(WindowManager::class.java)!!.addView(image, params)
            view = image
        } catch (e: Exception) {
            android.util.Log.w("VD-Overlay", "overlay not shown: ${e.message}")
        }
        running = this
        refresh()
    }

    override fun onDestroy() {
        running = null
        view?.let { runCatching { getSystemService(WindowManager::class.java)?.removeView(it) } }
        view = null
        scope.cancel()
        super.onDestroy()
    }

    private fun refresh() {
        val image = view ?: return
        scope.launch {
            val manager = VirtualDisplayManager.getInstance(this@VDisplayOverlayService)
            val id = manager.getCurrentDisplayId()
            if (id < 0) return@launch
            val bitmap = withContext(Dispatchers.IO) { manager.capture(id) } ?: return@launch
            image.setImageBitmap(bitmap)
        }
    }

    companion object {
        @Volatile
        private var running: VDisplayOverlayService? = null

        /** Redraws the mirror after an input changed the display; nothing when not shown. */
        fun refreshOverlay() {
            running?.let { service -> service.scope.launch { service.refresh() } }
        }

        fun showOverlay(context: Context) {
            context.startService(Intent(context, VDisplayOverlayService::class.java))
        }

        fun hideOverlay(context: Context) {
            context.stopService(Intent(context, VDisplayOverlayService::class.java))
        }
    }
}
