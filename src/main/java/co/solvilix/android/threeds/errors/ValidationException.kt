package co.solvilix.android.threeds.errors

import co.solvilix.android.threeds.data.models.ErrorCode

/**
 * A received message breaks an EMV rule; errorCode is the EMV code to report.
 */
class ValidationException(
    override val errorDetail: String,
    override val errorDescription: String,
    override val errorCode: ErrorCode
) : SDKRuntimeException(errorDetail), ErrorMessageSendable
