/*
 * Decides, for each recognition event, whether the caller should stop listening, keeping final
 * text, last partial text and its change time in refs shared across events.
 */
package com.fensavio.wake

import com.fensavio.api.speech.SpeechService
import kotlin.jvm.internal.Ref

/**
 * Handles a single recognition event (partial or final). Returns true when
 * listening is disabled, the result is final, or the partial text has not
 * changed for `partialSilenceMs`.
 */
internal class RecognitionResultHandler(
    private val loop: WakeLoop,
    private val lastFinalText: Ref.ObjectRef<CharSequence?>,
    private val lastPartialText: Ref.ObjectRef<CharSequence?>,
    private val lastPartialChangeAt: Ref.LongRef,
    private val partialSilenceMs: Long
) {
    suspend fun handleResult(result: SpeechService.RecognitionResult): Boolean {
        if (!loop.listeningEnabled.value) {
            return true
        }
        // Defaults to stopping; only a partial that changed recently clears this.
        var shouldBreak = true
        val text = result.text.trim().toString()
        if (result.isFinal) {
            loop.lastSpeechMs = System.currentTimeMillis()
            lastFinalText.element = text
        } else {
            if (text != lastPartialText.element) {
                // Marks speech start only when the partial text first goes from empty to
                // non-empty, not on later edits.
                if (lastPartialText.element!!.length == 0 && text.length > 0) {
                    loop.lastSpeechMs = System.currentTimeMillis()
                }
                lastPartialText.element = text
                lastPartialChangeAt.element = System.currentTimeMillis()
                loop.partialText.value = text
            }
            // Example: with partialSilenceMs 1200 and the last change 500 ms ago, 500 is below
            // 1200, so listening continues.
            if (System.currentTimeMillis() - lastPartialChangeAt.element < partialSilenceMs) {
                shouldBreak = false
            }
        }
        return shouldBreak
    }
}
