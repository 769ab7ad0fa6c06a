/*
 * Shows a fixed, indented multi-line JSON server configuration with type, url and an Authorization
 * header, at 12sp in the theme's text color.
 */
package unnamed

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

class McpConfigJsonText(private val colors: ThemeColors) {
    @Composable
    fun renderText() {
        Text(
            "{\n  \"mcpServers\": {\n    \"mcd-mcp\": {\n      \"type\": \"streamablehttp\",\n      \"url\": \"https://mcp.mcd.cn\",\n      \"headers\": { \"Authorization\": \"Bearer xxx\" }\n    }\n  }\n}",
            color = colors.textColor(),
            fontSize = 12.sp
        )
    }
}
