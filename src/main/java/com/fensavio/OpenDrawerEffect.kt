/*
 * Casts the referenced element to DrawerState and suspends while it opens.
 */
package com.fensavio

import androidx.compose.material3.DrawerState

import unnamed.ElementRef

internal suspend fun OpenDrawerEffect(drawerState: ElementRef) {
    (drawerState.element as DrawerState).open()
}
