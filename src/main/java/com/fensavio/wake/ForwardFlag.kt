/*
 * Suspending predicate that returns its flag unchanged, for flow waits.
 */
package com.fensavio.wake

internal class ForwardFlag {
    suspend operator fun invoke(idle: Boolean): Boolean = idle
}
