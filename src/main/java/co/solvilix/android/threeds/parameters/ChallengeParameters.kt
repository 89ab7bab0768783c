package co.solvilix.android.threeds.parameters

import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.data.models.ChallengeCancelSource
import co.solvilix.android.threeds.data.models.ChallengeNoDataEntry
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.ResendChallenge
import co.solvilix.android.threeds.data.models.WhitelistingDataEntry
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The challenge request (CReq) that the SDK sends to the ACS, under its EMV field names.
 */
data class ChallengeParameters(
    override val messageType: MessageType,
    override val messageVersion: String,
    val threeDSServerTransID: String,
    val acsTransID: String,
    val sdkTransID: String,
    val challengeWindowSize: String,
    val threeDSRequestorAppURL: String? = null,
    @JsonProperty("challengeDataEntry") val dataEntry: String? = null,
    @JsonProperty("challengeNoEntry") val noEntry: ChallengeNoDataEntry? = null,
    @JsonProperty("challengeHTMLDataEntry") val htmlDataEntry: String? = null,
    @JsonProperty("challengeCancel") val cancelReason: ChallengeCancelSource? = null,
    val oobContinue: Boolean? = null,
    val resendChallenge: ResendChallenge? = null,
    @JsonProperty("whitelistingDataEntry") val whitelistingInfo: WhitelistingDataEntry? = null
) : ThreeDSObject
