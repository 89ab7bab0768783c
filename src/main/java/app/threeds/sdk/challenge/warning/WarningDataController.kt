package app.threeds.sdk.challenge.warning

/**
 * Finds the security warnings that apply to the running device.
 */
interface WarningDataController {
    /**
     * Returns an empty list when no warning applies.
     */
    fun getWarnings(): List<SecurityWarning>
}
