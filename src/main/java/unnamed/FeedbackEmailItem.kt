/*
 * Shows a settings row whose subtitle is the author email and opens an email app when the row is
 * clicked. The address is read once per composition, rendered through SettingsScreen.SettingsItem,
 * and passed with the constructor's Context to sendFeedbackEmail.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensavio.utils.AuthorSignature

/**
 * 反馈邮箱项
 *
 * 提供反馈的邮箱地址。
 */
class FeedbackEmailItem(
    private val context: android.content.Context
) {
    @Composable
    fun LazyItemScope.FeedbackEmailItem() {
        // The cast throws ClassCastException if the second element of fullAuthorInfo is not a
        // String.
        val email = AuthorSignature.INSTANCE.fullAuthorInfo.second as String

        SettingsScreen.SettingsItem(
            icon = Icons.Default.Email,
            title = stringResource(R.string.feedback_email_title),
            subtitle = email,
        onClick = {
            sendFeedbackEmail(email, context)
        })
    }

    companion object {

        /**
         * 发送反馈邮件
         */
        fun sendFeedbackEmail(
            authorEmail :String,
            context: android.content.Context) {
            // ACTION_SENDTO with a mailto URI offers only apps that handle mailto, and
            // percent-encoding keeps the subject's space and non-ASCII text intact.
            val intent = android.content.Intent(
                android.content.Intent.ACTION_SENDTO,
                android.net.Uri.parse("mailto:${authorEmail}?subject=" +
                        android.net.Uri.encode("FensaVio 反馈"))
            )
            try {
                context.startActivity(intent)
            } catch (e: android.content.ActivityNotFoundException) {
                android.widget.Toast.makeText(
                    context,
                    context.getString(R.string.email_client_not_found, authorEmail),
                    android.widget.Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
