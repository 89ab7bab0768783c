package co.solvilix.android.threeds.events

import co.solvilix.android.threeds.data.models.ErrorCode
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * An EMV error message (Erro), received from the ACS or built to be sent to it.
 */
@JsonIgnoreProperties("cause", "stackTrace", "message", "localizedMessage", "suppressed")
data class ErrorMessage(
    val messageVersion: String,
    val threeDSServerTransID: String? = null,
    val errorCode: ErrorCode,
    val errorDescription: String,
    val errorDetail: String? = null
) : Throwable(errorDescription)
