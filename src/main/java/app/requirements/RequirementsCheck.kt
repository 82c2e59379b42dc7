package app.requirements

/** The requirements screen's name for a Permission. */
typealias Requirement = Permission

/**
 * Which of the asked-for requirements the store still reports as unmet, in the asked order; Met
 * when none is.
 */
fun evaluate(state: Requirements.State, asked: List<Requirement>): Requirements.State {
    val unmet = (state as? Requirements.State.Unmet)?.permissions ?: return Requirements.State.Met.INSTANCE
    val missing = asked.filter { it in unmet }
    return if (missing.isEmpty()) Requirements.State.Met.INSTANCE else Requirements.State.Unmet(missing)
}
