package unnamed

/** One entry of a skill's "related_apps" metadata (SkillParser.parseRelatedApps). */
data class RelatedApp(
    val packageName: String,
    val name: String,
    val type: AppIntegrationType,
    val deepLink: String?,
    val priority: Int,
    val description: String?,
    val steps: List<String>?
)
