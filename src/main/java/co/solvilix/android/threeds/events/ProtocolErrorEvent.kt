/*
 * Pairs a transaction ID string with an ErrorMessage as one immutable value.
 */
package co.solvilix.android.threeds.events

data class ProtocolErrorEvent(
    val transactionID: String,
    val errorMessage: ErrorMessage
)
