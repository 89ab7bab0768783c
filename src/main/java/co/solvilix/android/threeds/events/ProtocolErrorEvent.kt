package co.solvilix.android.threeds.events

/**
 * Pairs an error message with the transaction it belongs to.
 */
internal data class ProtocolErrorEvent(
    val transactionId: String,
    val errorMessage: ErrorMessage
)
