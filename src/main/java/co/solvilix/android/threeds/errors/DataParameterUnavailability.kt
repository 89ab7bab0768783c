package co.solvilix.android.threeds.errors

/**
 * Why a device parameter is left out of the device data (EMV DPNA codes), with the code as value.
 */
enum class DataParameterUnavailability(val value: String) {
    /**
     * The value is the code written into the DPNA object for that identifier.
     */
    MarketOrRegionalRestriction("RE01"),
    PlatformVersionNotSupportedOrDeprecated("RE02"),
    PermissionNotGranted("RE03"),
    NullOrBlankValue("RE04")
}
