package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * ACS UI type of a challenge screen (EMV acsUiType).
 */
enum class ACSUiType(@JsonValue val value: String) {
    /**
     * Jackson reads and writes these by the two-digit code, not the constant name.
     */
    TEXT("01"),
    SINGLE_SELECT("02"),
    MULTI_SELECT("03"),
    OOB("04"),
    HTML("05")
}
