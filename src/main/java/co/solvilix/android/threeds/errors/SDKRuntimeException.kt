package co.solvilix.android.threeds.errors

/**
 * The SDK's failures, as the host's listener receives them.
 */
open class SDKRuntimeException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
