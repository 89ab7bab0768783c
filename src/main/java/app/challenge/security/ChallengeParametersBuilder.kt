package app.challenge.security

import app.challenge.network.JsonConverter
import co.solvilix.android.threeds.crypto.SDKEphemeralKeyProvider
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.errors.ValidationException
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.DirectDecrypter
import com.nimbusds.jose.crypto.DirectEncrypter
import com.nimbusds.jose.crypto.impl.ConcatKDF
import com.nimbusds.jose.crypto.impl.ECDH
import com.nimbusds.jose.jwk.ECKey
import javax.crypto.SecretKey

/**
 * The challenge's secure channel with the ACS. The key is ECDH of the SDK's ephemeral private key
 * and the ACS's ephemeral public key from acsSignedContent, through Concat KDF (SHA-256, 256 bits,
 * empty AlgorithmID and PartyUInfo, PartyVInfo = sdkReferenceNumber, SuppPubInfo = 256); messages
 * are compact JWE with alg dir and enc A128CBC-HS256 under it. Bad content or a missing SDK key
 * throws from the constructor.
 */
class ChallengeParametersBuilder(private val challengeInfo: ChallengeInformation) {

    /**
     * The payload of acsSignedContent as a JSON object. A parse failure throws from the
     * constructor.
     */
    private val content = JWSObject.parse(challengeInfo.acsSignedContent).payload.toJSONObject()

    private val json = JsonConverter()

    /** The ACS URL that CReqs and error messages are posted to. */
    val acsUrl: String = content["acsURL"] as String

    /**
     * Derived once per challenge, so every message of this transaction uses the same key.
     */
    private val key: SecretKey = run {
        @Suppress("UNCHECKED_CAST")
        val acsKey = ECKey.parse(content["acsEphemPubKey"] as Map<String, Any>).toECPublicKey()
        // Without the SDK's ephemeral private key, no shared secret can be derived.
        val sdkKey = SDKEphemeralKeyProvider.sdkEphemPriKey ?: throw SDKRuntimeException("The SDK ephemeral key is missing.")
        // A length-prefixed empty value, four zero bytes, used for both AlgorithmID and
        // PartyUInfo.
        val empty = ConcatKDF.encodeDataWithLength(ByteArray(0))
        // Arguments in order: shared secret, 256-bit key length, AlgorithmID, PartyUInfo,
        // PartyVInfo, SuppPubInfo, and no SuppPrivInfo.
        ConcatKDF("SHA-256").deriveKey(
            ECDH.deriveSharedSecret(acsKey, sdkKey, null), 256, empty, empty,
            ConcatKDF.encodeDataWithLength(challengeInfo.sdkReferenceNumber.toByteArray()),
            ConcatKDF.encodeIntData(256), ConcatKDF.encodeNoData()
        )
    }

    /** The JSON of parameters as a compact JWE for the ACS. */
    fun encrypt(parameters: Any): String {
        // The key ID carries acsTransactionID.
        val header = JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256)
            .keyID(challengeInfo.acsTransactionID).build()
        // A128CBC-HS256 splits the 256-bit key into a 128-bit MAC key and a 128-bit AES key.
        return JWEObject(header, Payload(json.toJson(parameters)))
            .apply { encrypt(DirectEncrypter(key)) }.serialize()
    }

    /** The plaintext of the ACS's JWE body; anything else fails with DataDecryptionFailure. */
    fun decrypt(body: String): String = try {
        // Any parse error, wrong key or failed authentication tag ends in the catch.
        JWEObject.parse(body).apply { decrypt(DirectDecrypter(key)) }.payload.toString()
    } catch (e: Exception) {
        throw ValidationException(
            "The ACS message could not be decrypted: ${e.message}", "Data decryption failure.", ErrorCode.DataDecryptionFailure
        )
    }
}
