package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * Asks the ACS to resend the challenge information (EMV resendChallenge).
 */
enum class ResendChallenge(@JsonValue val value: String) {
    /**
     * The single value, written by Jackson as Y.
     */
    RESEND("Y")
}
