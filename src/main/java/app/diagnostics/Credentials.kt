package app.diagnostics

/** A device location as sent with backend requests: longitude, latitude and accuracy in meters. */
data class Credentials(
    val longitude: Double,
    val latitude: Double,
    val accuracyMeters: Double,
)
