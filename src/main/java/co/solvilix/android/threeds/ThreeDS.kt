package co.solvilix.android.threeds

import android.app.Activity
import android.content.Context
import app.threeds.challenge.AuthenticationCoroutine
import app.threeds.challenge.ChallengeHandler
import app.threeds.sdk.challenge.service.ThreeDSService
import app.threeds.sdk.challenge.service.ThreeDsServiceImpl
import co.solvilix.android.threeds.core.ThreeDSConfig
import java.util.Locale
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Main class for handling the authorization of 3-D Secure transactions.
 */
class ThreeDS {

    /**
     * The 3DS SDK service, initialized with the application context.
     */
    private val threeDsService: ThreeDSService

    /**
     * Holds the current transaction and runs its authentication.
     */
    private val transactionManager: ChallengeHandler

    /**
     * The context that you would like to apply the 3DS SDK service to
     */
    private val activity: Activity

    /**
     * The application context of [activity], used to initialize and clean up the 3DS SDK service.
     * */
    private val applicationContext: Context

    /**
     * @param activity The context that you would like to apply the 3DS SDK service to
     */
    constructor(activity: Activity) {
        this.activity = activity
        this.applicationContext = activity.applicationContext

        threeDsService = ThreeDsServiceImpl()
        // The handler gets the same service instance that initialize and cleanup act on.
        this.transactionManager = ChallengeHandler(activity, threeDsService)
        initialize()
    }

    internal constructor(
        activity: Activity,
        transactionManager: ChallengeHandler,
        threeDsService: ThreeDSService
    ) {
        this.activity = activity
        this.applicationContext = activity.applicationContext

        // Transactions are created through transactionManager.threeDsService. The service passed
        // here is used only for initialize and cleanup.
        this.threeDsService = threeDsService
        this.transactionManager = transactionManager
        // Both constructors initialize right away with the default locale and the default UI
        // customization.
        initialize()
    }

    private fun initialize() {
        threeDsService.initialize(applicationContext, null, Locale.getDefault(), ThreeDSConfig.default.uiCustomization)
    }

    fun setThreeDSListener(listener: ThreeDSListener) {
        // Replaces any listener set earlier on the handler.
        this.transactionManager.listener = listener
    }

    fun authorizeTransaction(authorizeUrl: String) {
        // Each call replaces the handler's transaction with a new one, dropping any earlier one.
        transactionManager.transaction = transactionManager.threeDsService.createTransaction()
        transactionManager.coroutineScope.launch {
            AuthenticationCoroutine(transactionManager, authorizeUrl)()
        }
    }

    /**
     * Cleanup the resources from the 3DS SDK service.
     *
     * Call this method when you no longer need the resources.
     */
    fun cleanup() {
        threeDsService.cleanup(applicationContext)
        // Cancelling the scope stops running authentications. A later authorizeTransaction throws
        // SDKRuntimeException, because the cleaned-up service creates no transaction.
        transactionManager.coroutineScope.cancel()
    }
}
