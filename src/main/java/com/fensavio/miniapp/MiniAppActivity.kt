/*
 * Hosts one mini app per Activity instance in a Compose screen. onCreate reads the app id extra,
 * initialises MiniAppManager, looks up the app, sets the recents task entry and then composes
 * MiniAppScreen. The screen observes currentAppId, so when onNewIntent swaps the id, a new web
 * host is built under a new key and WebViewDisposer destroys the old one. A floating pill in the
 * top-right corner has a close button that finishes the Activity. On destroy the current id is
 * passed to MiniAppSlotManager, and the three Slot subclasses are the distinct Activity classes
 * listed in SLOT_CLASSES.
 */
package com.fensavio.miniapp

import android.app.ActivityManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import unnamed.MiniAppInfo
import unnamed.MiniAppManager
import unnamed.MiniAppWebHost

/**
 * Generic WebView container Activity.
 * An app_id extra tells which app to display.
 *
 * Slot 调度使用独立的 WebView 方案：
 *   - 启动时创建新的 WebView 实例
 *   - Activity finish() 时 WebView 随之销毁
 */
open class MiniAppActivity : ComponentActivity() {

    /**
     * Compose state for the displayed app id; it is null until onCreate sets it, and every write
     * recomposes MiniAppScreen.
     */
    private val currentAppId = mutableStateOf<String?>(null)

    @Composable
    private fun MiniAppScreen() {
        val context = LocalContext.current
        // Renders nothing while no id is set or when MiniAppManager does not know the id, for
        // example after onNewIntent delivers an unknown one.
        val appId = currentAppId.value ?: return
        val appInfo = MiniAppManager.INSTANCE.findApp(appId) ?: return

        // Keying by appId drops the remembered host state and restarts the effect when the id
        // changes, so each app gets a fresh host instead of the previous WebView.
        key(appId) {
            val webHostState = remember {
                mutableStateOf<MiniAppWebHost?>(null)
            }

            // The host is created after composition, so the first frame shows only the white
            // background; setting the state then recomposes and adds the WebView. On a key change
            // or when the screen leaves composition, WebViewDisposer destroys the host.
            DisposableEffect(appId) {
                val host = MiniAppWebHost(context, appInfo)
                host.loadEntry()
                webHostState.value = host
                WebViewDisposer(host, webHostState)
            }

            Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
                // The factory runs once per key group, so the same host's WebView stays attached
                // across recompositions.
                webHostState.value?.let { host ->
                    AndroidView(
                        factory = { host.webView },
                        modifier = Modifier.fillMaxSize()
                    )
                }

                // 浮动控制栏：右上角
                Row(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 40.dp, end = 12.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color(0xE6FFFFFF))
                        .height(32.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .clickable { /* 菜单按钮无操作 */ },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.MoreVert,
                            contentDescription = "更多",
                            modifier = Modifier.size(16.dp),
                            tint = Color(0xFF333333)
                        )
                    }
                    Box(
                        modifier = Modifier
                            .size(width = 1.dp, height = 16.dp)
                            .background(Color(0x1A000000))
                    )
                    // Finishing the Activity disposes the composition, which destroys the WebView
                    // through WebViewDisposer.
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .clickable { finish() },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "关闭",
                            modifier = Modifier.size(16.dp),
                            tint = Color(0xFF333333)
                        )
                    }
                }
            }
        }
    }

    /**
     * Sets the recents entry to the app's name and theme colour with this package's icon; any
     * exception, such as a theme colour that parseColor rejects, is only logged and the previous
     * task description stays.
     */
    private fun setupTaskDescription(appInfo: MiniAppInfo) {
        try {
            val icon = packageManager.getApplicationIcon(packageName)
            // Icons that are not bitmaps are drawn into a new bitmap at their intrinsic size; a
            // drawable without one reports -1, which coerceAtLeast turns into 1, so createBitmap
            // gets 1x1 instead of throwing.
            val bitmap = if (icon is BitmapDrawable) {
                icon.bitmap
            } else {
                val w = icon.intrinsicWidth.coerceAtLeast(1)
                val h = icon.intrinsicHeight.coerceAtLeast(1)
                val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                icon.setBounds(0, 0, w, h)
                icon.draw(canvas)
                bmp
            }
            setTaskDescription(
                ActivityManager.TaskDescription(
                    appInfo.name,
                    bitmap,
                    android.graphics.Color.parseColor(appInfo.themeColor)
                )
            )
        } catch (e: Exception) {
            Log.e("MiniAppActivity", "setupTaskDescription failed", e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an app id there is nothing to show, so the Activity closes. The id is stored
        // before the lookup, so if the lookup fails onDestroy still releases that id.
        val appId = intent.getStringExtra(EXTRA_APP_ID) ?: run { finish(); return }
        currentAppId.value = appId
        // init is called before the first findApp here, and onNewIntent does not call it again.
        MiniAppManager.INSTANCE.init()
        val appInfo = MiniAppManager.INSTANCE.findApp(appId) ?: run { finish(); return }
        setupTaskDescription(appInfo)

        enableEdgeToEdge()
        setContent {
            MiniAppScreen()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 通知 MiniAppSlotManager 释放该 App 占用的 Slot
        currentAppId.value?.let { appId ->
            MiniAppSlotManager.INSTANCE.releaseAppSlot(appId)
            Log.d("MiniAppActivity", "onDestroy: released slot for app $appId")
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // After setIntent, later reads of intent return this intent rather than the one that
        // launched the Activity.
        setIntent(intent)
        // 用新 appId 更新状态，触发 MiniAppScreen 使用新 WebHost
        val newAppId = intent.getStringExtra(EXTRA_APP_ID) ?: return
        Log.d("MiniAppActivity", "onNewIntent: newAppId=$newAppId")
        // The id is updated before findApp, so an unknown id still blanks the screen while the
        // task description keeps the previous app's values.
        currentAppId.value = newAppId
        val appInfo = MiniAppManager.INSTANCE.findApp(newAppId) ?: return
        setupTaskDescription(appInfo)
    }

    // Three slot subclasses, one per mini app slot.
    class Slot0 : MiniAppActivity()
    class Slot1 : MiniAppActivity()
    class Slot2 : MiniAppActivity()

    companion object {
        const val EXTRA_APP_ID = "app_id"
        private const val TAG = "MiniAppActivity"

        /**
         * Order is fixed: indexes 0, 1 and 2 map to Slot0, Slot1 and Slot2, and Java sees the
         * getter as getSlotActivityClasses.
         */
        @get:JvmName("getSlotActivityClasses")
        val SLOT_CLASSES: List<Class<out MiniAppActivity>> = listOf(
            Slot0::class.java,
            Slot1::class.java,
            Slot2::class.java
        )
    }
}
