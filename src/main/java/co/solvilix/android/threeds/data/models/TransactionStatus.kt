/*
 * Maps each EMV transaction status to its one-letter code; @JsonValue makes Jackson use that
 * letter as the JSON value.
 */
package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * EMV transaction status (transStatus).
 */
enum class TransactionStatus(@JsonValue val value: String) {
    AUTHENTICATED("Y"),
    NOT_AUTHENTICATED("N"),
    NOT_PERFORMED("U"),
    ATTEMPTED("A"),
    CHALLENGE_REQUIRED("C"),
    DECOUPLED("D"),
    REJECTED("R"),
    INFORMATIONAL("I")
}
