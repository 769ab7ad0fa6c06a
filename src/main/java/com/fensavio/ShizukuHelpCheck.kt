/*
 * Raises the help dialog flag only when isShizukuAvailable is false, onboarding has been seen and
 * the help was not shown yet. Marking it shown first keeps repeat calls from reopening it.
 */
package com.fensavio

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import unnamed.AppSettings

internal suspend fun ShizukuHelpCheck(
    isShizukuAvailable: Boolean,
    settings: State<AppSettings>,
    hasShownShizukuHelp: MutableState<Boolean>,
    showShizukuHelpDialog: MutableState<Boolean>
) {
        if (!isShizukuAvailable && settings.value.hasSeenOnboarding && !hasShownShizukuHelp.value) {
            hasShownShizukuHelp.value = true
            showShizukuHelpDialog.value = true
        }
}
