package unnamed

import java.io.File

/** Header texts of the drawer and the splash: the assistant's name and a line under it. */
class DrawerTexts(val header: String, val message: String) {
    fun title(): String = header
    fun subtitle(): String = message
}

/**
 * Builds the drawer and splash texts from the workspace: the name is the Name / 名字 field of
 * workspace/IDENTITY.md (as HeartbeatExecutor reads it), FensaVio when there is none.
 */
object DrawerTextsFactory {
    private const val DEFAULT_NAME = "FensaVio"
    private const val TAGLINE = "你的手机智能体"
    private val nameRegex = Regex("""(?:Name|名字)\s*[:：]\s*(.+?)(?:\n|$)""", RegexOption.MULTILINE)

    fun create(workspacePath: String): DrawerTexts = getDrawerTexts(workspacePath)

    fun getDrawerTexts(workspacePath: String): DrawerTexts {
        val identity = File(workspacePath, "workspace/IDENTITY.md")
        val name = try {
            if (identity.isFile) nameRegex.find(identity.readText())?.groupValues?.get(1)?.trim() else null
        } catch (e: Exception) {
            null
        }
        return DrawerTexts(if (name.isNullOrEmpty()) DEFAULT_NAME else name, TAGLINE)
    }
}
