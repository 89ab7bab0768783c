package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * Why the challenge was cancelled (EMV challengeCancel).
 */
enum class ChallengeCancelSource(@JsonValue val value: String) {
    /**
     * Jackson writes this as "01"; it is the only cancel reason modelled.
     */
    CARDHOLDER_CANCEL("01")
}
