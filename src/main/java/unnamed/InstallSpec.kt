package unnamed

/** One entry of a skill's "install" metadata (SkillParser.parseInstallSpecs). */
data class InstallSpec(
    val id: String?,
    val kind: String?,
    val formula: String?,
    val bins: List<String>?,
    val label: String?,
    val url: String?
)
