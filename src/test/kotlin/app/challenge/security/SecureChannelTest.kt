/*
 * Checks the challenge channel end to end against a hand-built ACS. A signed payload supplies the
 * ACS URL and ephemeral key, and both sides derive the same content key by ECDH and Concat KDF. A
 * message encrypted under any other key, or not encrypted at all, is rejected as a decryption
 * failure.
 */
package app.challenge.security

import co.solvilix.android.threeds.crypto.SDKEphemeralKeyProvider
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.errors.ValidationException
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.DirectDecrypter
import com.nimbusds.jose.crypto.DirectEncrypter
import com.nimbusds.jose.crypto.ECDSASigner
import com.nimbusds.jose.crypto.impl.ConcatKDF
import com.nimbusds.jose.crypto.impl.ECDH
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.gen.ECKeyGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SecureChannelTest {

    @Test
    fun onlyMessagesUnderTheDerivedKeyPass() {
        // Creates the SDK ephemeral key pair, which both the channel and the ACS-side derivation
        // below read through sdkEphemPubKey.
        SDKEphemeralKeyProvider.generateKey()
        val acs = ECKeyGenerator(Curve.P_256).generate()
        val content = mapOf("acsURL" to "https://127.0.0.1/acs", "acsEphemPubKey" to acs.toPublicJWK().toJSONObject())
        // The payload is signed with a fresh key that is unrelated to the ACS key, so the channel
        // reads the URL and ACS key without this test giving it the signer.
        val signed = JWSObject(JWSHeader(JWSAlgorithm.ES256), Payload(content))
            .apply { sign(ECDSASigner(ECKeyGenerator(Curve.P_256).generate())) }.serialize()
        // The third argument carries the signed payload, and the last is the reference number used
        // as PartyVInfo; the second reappears as the CReq's key ID.
        val channel = ChallengeParametersBuilder(ChallengeInformation("s", "a", signed, "t", null, "2.1.0", "REF"))
        // The ACS side: ECDH and Concat KDF with PartyVInfo = the SDK reference number.
        fun key(reference: String) = ConcatKDF("SHA-256").deriveKey(
            ECDH.deriveSharedSecret(SDKEphemeralKeyProvider.sdkEphemPubKey!!, acs.toECPrivateKey(), null), 256,
            ConcatKDF.encodeDataWithLength(ByteArray(0)), ConcatKDF.encodeDataWithLength(ByteArray(0)),
            ConcatKDF.encodeDataWithLength(reference.toByteArray()), ConcatKDF.encodeIntData(256), ByteArray(0)
        )
        // Direct encryption: the derived 256-bit key is itself the A128CBC_HS256 content key,
        // which needs exactly 256 bits.
        val header = JWEHeader(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256)
        fun cres(reference: String) = JWEObject(header, Payload("{\"messageType\":\"CRes\"}"))
            .apply { encrypt(DirectEncrypter(key(reference))) }.serialize()

        assertEquals("https://127.0.0.1/acs", channel.acsUrl)
        // A CRes under the key derived with the matching reference decrypts to its plain JSON.
        assertEquals("{\"messageType\":\"CRes\"}", channel.decrypt(cres("REF")))
        val creq = JWEObject.parse(channel.encrypt(mapOf("messageType" to "CReq")))
        assertEquals("a", creq.header.keyID)
        // The ACS side decrypts the CReq with the same key, showing that outgoing encryption uses
        // the same derivation.
        assertEquals("{\"messageType\":\"CReq\"}", creq.apply { decrypt(DirectDecrypter(key("REF"))) }.payload.toString())
        // A CRes keyed with another reference and a bare unencrypted body must both fail with
        // DataDecryptionFailure.
        for (body in listOf(cres("OTHER"), "{\"messageType\":\"CRes\"}")) {
            val e = assertThrows(ValidationException::class.java) { channel.decrypt(body) }
            assertEquals(ErrorCode.DataDecryptionFailure, e.errorCode)
        }
    }
}
