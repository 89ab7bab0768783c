package co.solvilix.android.threeds.crypto

import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec

/**
 * Creates a new key pair on every call; nothing here caches or stores it.
 */
internal object EncryptionUtils {

    /**
     * A new EC key pair on the P-256 curve, as EMV 3DS asks of the SDK's ephemeral key.
     */
    fun createEphemeralKey(): KeyPair =
        KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
}
