package co.classplus.app.data.model.signups

/**
 * Gson maps each field by its name, so countryname keeps the key's casing.
 */
data class CountryResponse(
    val countryFlag: String? = null,
    val countryname: String? = null,
    val countryISO: String? = null,
    val countryCode: String? = null
)
