package unnamed

/**
 * Where a skill was loaded from (Skill.location; SkillRegistry loads them in this order, a later
 * one replacing an earlier skill of the same name).
 */
enum class SkillLocation {
    BUNDLED,
    MANAGED,
    PERSONAL_AGENT,
    PROJECT_AGENT,
    WORKSPACE
}
