package k7

/** An API answer whose payload sits under "data". */
class DataResponse<T>(val data: T)

/** The organisation's settings, kept with the signed-in user. */
class OrgSettingsResponse(val data: OrgSettings?) {
    /**
     * Each field is null when the stored JSON lacks it; the share flag is a number, not a Boolean.
     */
    class OrgSettings(val countryCode: String?, val countryISO: String?, val isLiveClassShareEnabled: Int?)
}
