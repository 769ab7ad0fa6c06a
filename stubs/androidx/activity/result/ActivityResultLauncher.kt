// Stands in for androidx.activity.result.ActivityResultLauncher and ActivityResultCallback (Google Maven only).
package androidx.activity.result

abstract class ActivityResultLauncher<I> {
    abstract fun launch(input: I)
    abstract fun unregister()
}

fun interface ActivityResultCallback<O> {
    fun onActivityResult(result: O)
}
