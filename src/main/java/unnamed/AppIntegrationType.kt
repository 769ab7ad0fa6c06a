package unnamed

/** How a related app is used by a skill: driven through its GUI, or handed the task. */
enum class AppIntegrationType {
    GUI_AUTOMATION,
    DELEGATION
}
