// Stands in for androidx.core.app.NotificationCompat (androidx.core, Google Maven only): the builder members the
// code calls, passed on to the platform Notification.Builder.
package androidx.core.app

import android.app.Notification
import android.app.PendingIntent
import android.content.Context

class NotificationCompat private constructor() {

    @Suppress("DEPRECATION")
    class Builder(context: Context, channelId: String) {
        /**
         * Notification.Builder(Context, String) needs API 26; AndroidX NotificationCompat.Builder
         * also runs on older versions, where it ignores the channel.
         */
        private val builder = Notification.Builder(context, channelId)

        fun setContentTitle(title: CharSequence?) = apply { builder.setContentTitle(title) }
        fun setContentText(text: CharSequence?) = apply { builder.setContentText(text) }
        fun setSmallIcon(icon: Int) = apply { builder.setSmallIcon(icon) }
        fun setOngoing(ongoing: Boolean) = apply { builder.setOngoing(ongoing) }
        fun setPriority(priority: Int) = apply { builder.setPriority(priority) }
        fun setShowWhen(show: Boolean) = apply { builder.setShowWhen(show) }
        fun setCategory(category: String?) = apply { builder.setCategory(category) }
        fun setContentIntent(intent: PendingIntent?) = apply { builder.setContentIntent(intent) }
        fun setAutoCancel(autoCancel: Boolean) = apply { builder.setAutoCancel(autoCancel) }
        fun setStyle(style: Style?) = apply { builder.setStyle(style?.platformStyle) }
        fun addAction(icon: Int, title: CharSequence?, intent: PendingIntent?) =
            apply { builder.addAction(icon, title, intent) }

        fun build(): Notification = builder.build()
    }

    abstract class Style {
        internal abstract val platformStyle: Notification.Style
    }

    class BigTextStyle : Style() {
        override val platformStyle = Notification.BigTextStyle()
        fun bigText(text: CharSequence?) = apply { platformStyle.bigText(text) }
    }

    companion object {
        const val PRIORITY_DEFAULT = 0
        const val PRIORITY_LOW = -1
        const val CATEGORY_SERVICE = "service"
    }
}
