package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensavio.utils.AuthorSignature

/** A tool as the capabilities screen lists it. */
data class ToolInfo(val name: String, val description: String)

/** An agent as the capabilities screen shows it. */
data class AgentInfo(
    val name: String,
    val emoji: String,
    val role: String,
    val description: String,
    val features: List<String>
)

/** A tab title of the capabilities screen, in the accent colour while its tab is selected. */
@Composable
fun AgentTabContent(title: String, index: Int, colors: ThemeColors, selectedTab: MutableState<Int>) {
    Text(
        title,
        fontSize = 14.sp,
        fontWeight = if (selectedTab.value == index) FontWeight.SemiBold else FontWeight.Normal,
        color = if (selectedTab.value == index) colors.primary else colors.textSecondary
    )
}

/** The card above the agents: what the agent is made of. */
@Composable
fun ArchIntroItem(colors: ThemeColors) {
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(colors.accentMuted()).padding(16.dp)
    ) {
        Text(stringResource(ResourceIds2.featuresTitle), fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
            color = colors.textPrimary)
        Spacer(Modifier.height(6.dp))
        Text(stringResource(ResourceIds2.agentDescription), fontSize = 13.sp, color = colors.textSecondary)
    }
}

/** The card below the agents: who made the app. */
@Composable
fun AuthorInfoItem(colors: ThemeColors) {
    val author = AuthorSignature.INSTANCE.getFullAuthorInfo()
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(author.first.toString(), fontSize = 12.sp, color = colors.textTertiary)
        Text(author.second.toString(), fontSize = 12.sp, color = colors.textTertiary)
    }
}
