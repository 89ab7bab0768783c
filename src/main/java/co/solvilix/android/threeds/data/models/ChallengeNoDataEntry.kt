package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * Tells the ACS that the cardholder entered no data (EMV challengeNoEntry).
 */
enum class ChallengeNoDataEntry(@JsonValue val value: String) {
    /**
     * The single value; Jackson writes it as its JsonValue code, Y.
     */
    NO_DATA_ENTRY("Y")
}
