/*
 * Keeps the application context between initialize and cleanup. createTransaction requires it,
 * generates a fresh ephemeral key, and gives the new transaction a random UUID as its id.
 */
package app.threeds.sdk.challenge.service

import android.content.Context
import app.threeds.challenge.core.ThreeDSTransaction
import co.solvilix.android.threeds.crypto.SDKEphemeralKeyProvider
import co.solvilix.android.threeds.customization.UiCustomization
import co.solvilix.android.threeds.errors.SDKRuntimeException
import java.util.Locale
import java.util.UUID

class ThreeDsServiceImpl : ThreeDSService {

    private var context: Context? = null

    override fun initialize(context: Context, configParameters: Map<String, String>?, locale: Locale, uiCustomization: UiCustomization?) {
        // Keeping the application context means the service never holds an activity.
        this.context = context.applicationContext
    }

    /**
     * Each transaction gets a new SDK transaction ID and a new ephemeral key.
     */
    override fun createTransaction(): ThreeDSTransaction {
        val context = context ?: throw SDKRuntimeException("The 3DS SDK service is not initialized.")
        // The key must exist before the transaction, which reads it when building the AReq
        // parameters.
        SDKEphemeralKeyProvider.generateKey()
        return ThreeDSTransaction(context, UUID.randomUUID().toString())
    }

    override fun cleanup(context: Context) {
        this.context = null
    }
}
