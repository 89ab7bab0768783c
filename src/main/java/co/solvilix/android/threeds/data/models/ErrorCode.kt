/*
 * Maps each EMV error to its three-digit code; @JsonValue makes Jackson write the code string
 * rather than the constant name.
 */
package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * EMV 3DS error codes (errorCode).
 */
enum class ErrorCode(@JsonValue val value: String) {
    MessageReceivedInvalid("101"),
    MessageVersionNotSupport("102"),
    RequiredDataElementMissing("201"),
    CriticalMessageExtensionNotRecognised("202"),
    FormatOfDataElementsInvalid("203"),
    DuplicateDataElement("204"),
    TransactionIdNotRecognised("301"),
    DataDecryptionFailure("302"),
    TransactionTimedOut("402"),
    TransientSystemFailure("403"),
    PermanentSystemFailure("404"),
    SystemConnectionFailure("405")
}
