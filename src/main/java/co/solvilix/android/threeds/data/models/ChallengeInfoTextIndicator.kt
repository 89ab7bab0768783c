package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * Whether the challenge screen shows the information text indicator (EMV challengeInfoTextIndicator).
 */
enum class ChallengeInfoTextIndicator(@JsonValue val value: String) {
    /**
     * Jackson uses the Y or N code, which matches the constant name.
     */
    Y("Y"),
    N("N")
}
