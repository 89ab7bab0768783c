package co.solvilix.android.threeds.data.models

/**
 * What a challenge exchange was started for.
 */
enum class ChallengeEventType {
    /**
     * Unlike the EMV enums here, it has no JsonValue code.
     */
    CHALLENGE,
    CANCEL
}
