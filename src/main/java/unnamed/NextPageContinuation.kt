/*
 * Animates the pager one page forward, suspending until scrolling finishes.
 */
package unnamed

import androidx.compose.foundation.pager.PagerState

suspend fun PagerState.nextPage() {
    val targetPage = currentPage + 1
    animateScrollToPage(targetPage)
}
