package co.solvilix.android.threeds.parameters

import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.ThreeDSComponent

/**
 * The EMV error message (Erro) that the SDK sends to the ACS.
 */
data class ErrorMessageParameters(
    override val messageType: MessageType = MessageType.ERROR,
    override val messageVersion: String,
    val threeDSServerTransID: String,
    val acsTransID: String,
    val sdkTransID: String,
    val errorCode: ErrorCode,
    val errorComponent: ThreeDSComponent,
    val errorDescription: String,
    val errorDetail: String?,
    val errorMessageType: MessageType
) : ThreeDSObject
