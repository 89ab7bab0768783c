package co.solvilix.android.threeds.errors

import co.solvilix.android.threeds.data.models.ErrorCode

/**
 * A failure that is reported to the ACS as an EMV error message.
 */
interface ErrorMessageSendable {
    /**
     * These three fill the matching fields of the Erro sent to the ACS.
     */
    val errorCode: ErrorCode
    val errorDescription: String
    val errorDetail: String
}
