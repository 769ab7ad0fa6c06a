// Stands in for androidx.activity.enableEdgeToEdge (Google Maven only): the window draws behind the system bars.
@file:JvmName("EdgeToEdge")
package androidx.activity

fun ComponentActivity.enableEdgeToEdge() {
    window.setDecorFitsSystemWindows(false)
}
