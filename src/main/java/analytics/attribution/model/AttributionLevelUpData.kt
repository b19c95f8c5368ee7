package analytics.attribution.model

/**
 * Holds the token and level reported for a level-up event.
 */
data class AttributionLevelUpData(
    val token: String?,
    val level: Int
)
