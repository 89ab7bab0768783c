package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.ChallengeResponse

/**
 * One finished challenge exchange: why it was started and the ACS's answer.
 */
data class ChallengeEvent(
    val type: ChallengeEventType,
    val challengeResponse: ChallengeResponse
)
