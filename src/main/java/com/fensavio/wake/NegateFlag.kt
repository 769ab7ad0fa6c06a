/*
 * Suspending predicate returning the inverse of its flag, so waits match false.
 */
package com.fensavio.wake

internal class NegateFlag {
    suspend operator fun invoke(idle: Boolean): Boolean {
        return !idle
    }
}
