package analytics.attribution.model

/**
 * The token defaults to null, so an instance can be built with no arguments.
 */
data class AttributionRegistrationData(
    val token: String? = null
)
