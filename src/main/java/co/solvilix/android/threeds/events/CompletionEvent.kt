package co.solvilix.android.threeds.events

import co.solvilix.android.threeds.data.models.TransactionStatus

/**
 * A challenge that the ACS completed, with its final status.
 */
data class CompletionEvent(
    val transactionID: String,
    val transactionStatus: TransactionStatus
)
