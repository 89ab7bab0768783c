/*
 * Marks an ACS request time-out both as an SDK failure for the listener and as an EMV error
 * message to send back, with code TransactionTimedOut.
 */
package co.solvilix.android.threeds.errors

import co.solvilix.android.threeds.data.models.ErrorCode

/**
 * The ACS did not answer within the request time-out.
 */
class RequestTimeoutException(cause: Throwable? = null) : SDKRuntimeException("Request timed out.", cause), ErrorMessageSendable {
    override val errorCode = ErrorCode.TransactionTimedOut
    override val errorDescription = "Transaction timed-out."
    override val errorDetail = "The ACS did not answer within the request time-out."
}
