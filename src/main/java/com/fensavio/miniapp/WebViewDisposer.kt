/*
 * Ends the web host effect by destroying the host and then clearing the state, so the screen stops
 * composing its WebView.
 */
package com.fensavio.miniapp

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import unnamed.MiniAppWebHost

internal class WebViewDisposer(
    private val host: MiniAppWebHost,
    private val state: MutableState<MiniAppWebHost?>
) : DisposableEffectResult {
    override fun dispose() {
        host.destroy()
        state.value = null
    }
}
