package com.fensavio

import unnamed.WorkspaceManager

/**
 * The app's singletons live as long as the JVM, while each Robolectric test makes a new app: they are dropped
 * before and after each test of the shell, so every test's app sets them up again on its own files.
 */
object AppSingletons {
    fun reset() {
        WorkspaceManager.initialized = false
        clear(Class.forName("unnamed.SettingsManager"), "instance")
        clear(Class.forName("unnamed.ToolManager"), "instance")
        clear(Class.forName("unnamed.McpManager"), "instance")
    }

    private fun clear(type: Class<*>, name: String) {
        val field = type.declaredFields.firstOrNull { it.name == name } ?: return
        field.isAccessible = true
        field.set(null, null)
    }
}
