package co.solvilix.android.threeds.data

/**
 * The host's 3DS Server's answer to an AReq: the outcome, and for a challenge the ARes and AReq
 * fields the challenge needs.
 */
data class AuthenticationResponse(
    val status: Status,
    val ares: ARes? = null,
    val areq: AReq? = null
) {
    /**
     * Nothing here ties CHALLENGE to ares and areq being present; both default to null.
     */
    enum class Status { AUTHENTICATED, UNSUCCESSFUL, UNSUPPORTED, CHALLENGE }

    data class ARes(
        val threeDSServerTransID: String,
        val acsTransID: String,
        val acsSignedContent: String?,
        val sdkTransID: String,
        val messageVersion: String
    )

    data class AReq(val sdkReferenceNumber: String)
}
