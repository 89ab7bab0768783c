package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * The cardholder's answer to the whitelisting question (EMV whitelistingDataEntry).
 */
enum class WhitelistingDataEntry(@JsonValue val value: String) {
    Y("Y"),
    N("N")
}
