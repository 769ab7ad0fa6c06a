// Stands in for androidx.core.content.ContextCompat (androidx.core, Google Maven only): the called member only.
package androidx.core.content

import android.content.Context

object ContextCompat {
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)
}
