/*
 * Keeps one shared, mutable EC key pair: generateKey replaces it, deleteKey clears it, and the key
 * getters return null until generateKey has run.
 */
package co.solvilix.android.threeds.crypto

import java.security.KeyPair
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey

/**
 * Holds the SDK's ephemeral EC key pair.
 */
internal object SDKEphemeralKeyProvider {

    @JvmField
    var ephemeralKeyPair: KeyPair? = null

    /**
     * Null when no pair is held or its public key is not an EC key.
     */
    @JvmStatic
    val sdkEphemPubKey: ECPublicKey? get() = ephemeralKeyPair?.public as? ECPublicKey

    @JvmStatic
    internal val sdkEphemPriKey: ECPrivateKey? get() = ephemeralKeyPair?.private as? ECPrivateKey

    @JvmStatic
    fun generateKey() {
        ephemeralKeyPair = EncryptionUtils.createEphemeralKey()
    }

    @JvmStatic
    fun deleteKey() {
        ephemeralKeyPair = null
    }
}
