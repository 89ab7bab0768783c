package app.threeds.sdk.challenge.service

import android.content.Context
import app.threeds.challenge.core.ThreeDSTransaction
import co.solvilix.android.threeds.customization.UiCustomization
import java.util.Locale

/**
 * The 3DS SDK service: initialized once, it creates the transactions.
 */
interface ThreeDSService {

    /**
     * Must run before createTransaction.
     */
    fun initialize(context: Context, configParameters: Map<String, String>?, locale: Locale, uiCustomization: UiCustomization?)

    /**
     * @throws co.solvilix.android.threeds.errors.SDKRuntimeException before initialize or after cleanup.
     */
    fun createTransaction(): ThreeDSTransaction

    /**
     * After cleanup, createTransaction throws until initialize runs again.
     */
    fun cleanup(context: Context)
}
