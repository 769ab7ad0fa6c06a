package unnamed

/**
 * The "requires" block of a skill's metadata (SkillParser.parseRequirements, Skill.isEligible).
 * requiresCapability is read from the "shizuku" key.
 */
data class Requirements(
    val bins: List<String>?,
    val anyBins: List<String>?,
    val env: List<String>?,
    val config: List<String>?,
    val apps: List<String>?,
    val permissions: List<String>?,
    val requiresCapability: Boolean?
)
