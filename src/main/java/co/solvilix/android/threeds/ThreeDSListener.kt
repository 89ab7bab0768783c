/*
 * Callbacks reporting a transaction's final status, lack of support, or failure.
 */
package co.solvilix.android.threeds

import co.solvilix.android.threeds.data.models.TransactionStatus

interface ThreeDSListener {

    fun onCompleted(transStatus: TransactionStatus)

    fun onUnsupported()

    fun onFailure(e: Throwable)

}
