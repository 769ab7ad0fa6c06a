/*
 * Renders one lazy-list row that lets the user download or delete the offline speech model through
 * SpeechModelManager. The manager's downloading flag and progress flows are collected as Compose
 * state, while whether the model is ready is held in local remembered state that is re-read from
 * the manager. Tapping the row starts a download only when the model is missing and no download is
 * running. The trailing delete button removes the model, and an effect refreshes the ready flag
 * once a download stops.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensavio.api.speech.SpeechModelManager

/**
 * Every tint and text colour in the row comes from the colors accessors, so a theme change only
 * needs a new ThemeColors instance.
 */
class SpeechModelItem(private val colors: ThemeColors) {

    @Composable
    fun LazyItemScope.renderItem() {
        val context: Context = LocalContext.current
        // The remember call has no keys, so readiness is read once on first composition; after
        // that, only the effect below and the delete click update it.
        val isDownloaded = remember {
            mutableStateOf(SpeechModelManager.isModelReady(context))
        }
        // Until the flows emit, these fall back to false and 0f, so a fresh row starts in its idle
        // layout.
        val isDownloading by SpeechModelManager.isDownloadingFlow.collectAsState(false)
        val progress by SpeechModelManager.downloadProgressFlow.collectAsState(0f)

        // Re-check the model state whenever the downloading flag changes
        LaunchedEffect(isDownloading) {
            // This runs on first composition and again whenever the flag flips to false. After a
            // download finishes or fails, the row re-reads readiness and shows either the
            // downloaded state or the tap prompt.
            if (!isDownloading) {
                isDownloaded.value = SpeechModelManager.isModelReady(context)
            }
        }

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp),
            colors = CardDefaults.cardColors(containerColor = Color.Transparent)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // This guard stops a second download from starting while one is running.
                        // Once the model is ready, tapping the row does nothing and deletion goes
                        // through the trailing button.
                        if (!isDownloaded.value && !isDownloading) {
                            SpeechModelManager.startDownload(context)
                        }
                    }
                    .padding(16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier.size(44.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The downloading branch wins over the ready branch, so the progress ring
                    // replaces the mic icon while a download runs.
                    if (isDownloading) {
                        CircularProgressIndicator(
                            progress = progress,
                            modifier = Modifier.size(26.dp),
                            color = colors.accent(),
                            strokeWidth = 3.dp
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Default.Mic,
                            contentDescription = null,
                            modifier = Modifier.size(26.dp),
                            tint = if (isDownloaded.value) colors.accent() else colors.mutedIcon()
                        )
                    }
                }

                // Weight 1f on the text column pushes the trailing icon or button to the right
                // edge of the row.
                Spacer(Modifier.width(16.dp))

                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        stringResource(R.string.offline_speech_recognition),
                        color = colors.textPrimary(),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium
                    )

                    Text(
                        text = when {
                            // Progress is treated as a 0 to 1 fraction. For example, 0.375 times
                            // 100 gives 37.5, and toInt truncates that to 37 for the string
                            // argument.
                            isDownloading -> stringResource(R.string.downloading_progress, (progress * 100).toInt())
                            isDownloaded.value -> stringResource(R.string.model_downloaded)
                            else -> stringResource(R.string.tap_to_download)
                        },
                        color = colors.textSecondary(),
                        fontSize = 13.sp,
                        maxLines = 1
                    )
                }

                // While a download runs, the trailing slot stays empty, so neither delete nor the
                // arrow is offered.
                if (!isDownloading) {
                    if (isDownloaded.value) {
                        Box(
                            modifier = Modifier
                                .size(36.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(colors.danger().copy(alpha = 0.1f))
                                .clickable {
                                    // The local flag is cleared straight after deletion because
                                    // the downloading flag does not change here, so the effect
                                    // would never re-read readiness and the delete button would
                                    // remain.
                                    SpeechModelManager.deleteModel(context)
                                    isDownloaded.value = false
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.Delete,
                                contentDescription = stringResource(R.string.delete_model),
                                modifier = Modifier.size(18.dp),
                                tint = colors.danger()
                            )
                        }
                    } else {
                        // When the model is absent, the arrow marks the row itself as the tap
                        // target that starts the download.
                        Icon(
                            imageVector = Icons.Default.KeyboardArrowRight,
                            contentDescription = null,
                            tint = colors.mutedIcon()
                        )
                    }
                }
            }
        }
    }
}
