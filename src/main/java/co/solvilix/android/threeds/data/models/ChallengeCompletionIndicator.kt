package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * Whether the ACS has completed the challenge (EMV challengeCompletionInd).
 */
enum class ChallengeCompletionIndicator(@JsonValue val value: String) {
    /**
     * Y makes the CRes rule require transStatus instead of UI elements.
     */
    Y("Y"),
    N("N")
}
