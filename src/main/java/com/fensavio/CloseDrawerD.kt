/*
 * Casts the referenced element to DrawerState and suspends while it closes.
 */
package com.fensavio

import androidx.compose.material3.DrawerState

import unnamed.ElementRef

internal suspend fun CloseDrawerD(drawerState: ElementRef) {
    (drawerState.element as DrawerState).close()
}
