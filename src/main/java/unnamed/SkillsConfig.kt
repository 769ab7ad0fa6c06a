package unnamed

object SkillsConfig {
    /** Per-skill settings handed to SkillRegistry.filterEligible, keyed by skill name. */
    data class SkillConfig(val enabled: Boolean?)
}
