/*
 * Runs one local HTTPS server that plays the 3DS Server, DS and ACS for tests. An authorize
 * request answers the outcome registered under its id. For a challenge, the server derives a
 * shared key by ECDH and ConcatKDF from the SDK's ephemeral key, signs the ACS content and saves a
 * Challenge under a new acsTransID. CReqs and Erro messages posted to the ACS path are then
 * decrypted with that key, recorded in received, and answered with an encrypted CRes or Erro.
 * misbehave() arms a fault that only the next message gets.
 */
package threedsserver

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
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
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.jwk.gen.ECKeyGenerator
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.crypto.SecretKey
import javax.net.ssl.SSLContext
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/**
 * A stand-in for the 3DS Server, DS and ACS, used by tests and the example: one HTTPS server on
 * 127.0.0.1 at a free port. POST /authorize/<id> takes the SDK's AReq parameters and answers the
 * outcome registered under id; for a challenge, POST /acs/<acsTransID> takes the SDK's JWE CReqs
 * and error messages and answers a JWE CRes. Creating it points the javax.net.ssl.trustStore
 * properties at a store holding its certificate, so create it before the SDK builds its clients.
 */
class StandInServer : Closeable {

    enum class Outcome { FRICTIONLESS, UNSUPPORTED, DECLINED, CHALLENGE }

    /** How the ACS answers the next message: a CRes with another sdkTransID, an Erro, or late. */
    enum class Mode { BAD_CRES, ERRO, SILENT }

    private class Registration(val outcome: Outcome, val uiType: String, val answer: String)

    private class Challenge(val reg: Registration, val ids: Map<String, String>, val key: SecretKey) {
        var tries = 0
    }

    private val mapper = jacksonObjectMapper()
    private val registrations = ConcurrentHashMap<String, Registration>()
    private val challenges = ConcurrentHashMap<String, Challenge>()
    private val signingKey = ECKeyGenerator(Curve.P_256).generate()
    private val pool = Executors.newCachedThreadPool()
    @Volatile private var mode: Mode? = null
    @Volatile private var silenceMillis = 0L

    /** The decrypted messages the ACS received (CReqs and the SDK's Erro messages), in order. */
    val received: MutableList<Map<String, Any?>> = CopyOnWriteArrayList()

    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        httpsConfigurator = HttpsConfigurator(sslContext)
        executor = pool
        createContext("/") { handle(it) }
        start()
    }

    private val base = "https://127.0.0.1:${server.address.port}"

    init {
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }

    /**
     * Registers a transaction and returns its authorize URL. A challenge shows ACS UI uiType
     * ("01" text .. "05" HTML); answer is the right entry (select values joined by ",").
     */
    fun register(
        outcome: Outcome,
        uiType: String = "01",
        answer: String = if (uiType == "02") "2" else if (uiType == "03") "1,3" else "1234",
    ): String = UUID.randomUUID().toString().also { registrations[it] = Registration(outcome, uiType, answer) }
        .let { "$base/authorize/$it" }

    /** The ACS answers the next message it receives in this mode (SILENT: after millis; so does an authorize). */
    fun misbehave(mode: Mode, millis: Long = 0) {
        silenceMillis = millis
        this.mode = mode
    }

    override fun close() {
        server.stop(0)
        pool.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) = try {
        val path = exchange.requestURI.path.split("/")
        val body = exchange.requestBody.readBytes().decodeToString()
        val (code, answer) = try {
            when (path.getOrNull(1)) {
                "authorize" -> registrations[path.getOrNull(2)]?.let { authorize(it, body) }
                "acs" -> challenges[path.getOrNull(2)]?.let { acs(it, body) }
                else -> null
            }?.let { 200 to it } ?: (404 to "")
        } catch (e: Exception) {
            400 to ""
        }
        val bytes = answer.toByteArray()
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    } catch (e: Exception) {
        // The client gave up (SILENT) or the server is closing.
    } finally {
        exchange.close()
    }

    /** Checks the AReq parameters and answers the registered outcome; a challenge gets an ARes. */
    private fun authorize(reg: Registration, body: String): String {
        if (mode == Mode.SILENT) {
            mode = null
            Thread.sleep(silenceMillis)
        }
        val areq: Map<String, Any?> = mapper.readValue(body)
        val sdkTransID = areq["sdkTransID"] as String
        // The AReq is checked only for the sdkTransID format, a P-256 public key and a deviceData
        // DV field. A real DS checks the whole message against the EMV 3DS rules.
        require(Regex("\\p{XDigit}{8}(-\\p{XDigit}{4}){3}-\\p{XDigit}{12}").matches(sdkTransID))
        @Suppress("UNCHECKED_CAST")
        val sdkKey = ECKey.parse(areq["sdkEphemPubKey"] as Map<String, Any>)
        require(sdkKey.curve == Curve.P_256 && !sdkKey.isPrivate)
        require(mapper.readTree(areq["deviceData"] as String).has("DV"))
        val status = when (reg.outcome) {
            Outcome.FRICTIONLESS -> "AUTHENTICATED"
            Outcome.UNSUPPORTED -> "UNSUPPORTED"
            Outcome.DECLINED -> "UNSUCCESSFUL"
            Outcome.CHALLENGE -> "CHALLENGE"
        }
        if (reg.outcome != Outcome.CHALLENGE) return mapper.writeValueAsString(mapOf("status" to status))

        val reference = areq["sdkReferenceNumber"] as String
        val acsKey = ECKeyGenerator(Curve.P_256).generate()
        val empty = ConcatKDF.encodeDataWithLength(ByteArray(0))
        val key = ConcatKDF("SHA-256").deriveKey(
            ECDH.deriveSharedSecret(sdkKey.toECPublicKey(), acsKey.toECPrivateKey(), null), 256, empty, empty,
            ConcatKDF.encodeDataWithLength(reference.toByteArray()), ConcatKDF.encodeIntData(256), ConcatKDF.encodeNoData()
        )
        val ids = mapOf(
            "threeDSServerTransID" to UUID.randomUUID().toString(),
            "acsTransID" to UUID.randomUUID().toString(),
            "sdkTransID" to sdkTransID,
            "messageVersion" to areq["messageVersion"] as String,
        )
        val content = mapOf(
            "acsURL" to "$base/acs/${ids["acsTransID"]}",
            "acsEphemPubKey" to acsKey.toPublicJWK().toJSONObject(),
            "sdkEphemPubKey" to areq["sdkEphemPubKey"],
        )
        // The JWS header holds only the algorithm and no x5c certificate chain, unlike the EMV 3DS
        // acsSignedContent. The key is made fresh for each server.
        val signed = JWSObject(JWSHeader(JWSAlgorithm.ES256), Payload(content)).apply { sign(ECDSASigner(signingKey)) }
        challenges[ids.getValue("acsTransID")] = Challenge(reg, ids, key)
        return mapper.writeValueAsString(mapOf(
            "status" to status,
            "ares" to ids + ("acsSignedContent" to signed.serialize()),
            "areq" to mapOf("sdkReferenceNumber" to reference),
        ))
    }

    /** Decrypts and records a CReq or Erro and answers it by the challenge's rules, encrypted. */
    private fun acs(ch: Challenge, body: String): String {
        val message: Map<String, Any?> =
            mapper.readValue(JWEObject.parse(body).apply { decrypt(DirectDecrypter(ch.key)) }.payload.toString())
        received += message
        val mode = mode.also { mode = null }
        val ui = ch.reg.uiType
        val entry = when (ui) {
            "04" -> message["oobContinue"]?.takeIf { it.toString() == "true" }
            "05" -> message["challengeHTMLDataEntry"]
            else -> message["challengeDataEntry"]
        }?.toString()
        val answer = ch.reg.answer
        val reply = when {
            ID_NAMES.any { message[it] != ch.ids[it] } ->
                erro(ch, "301", "Transaction ID not recognised.", ID_NAMES.joinToString())
            message["messageType"] == "Erro" -> completion(ch, "N")
            mode == Mode.ERRO -> erro(ch, "203", "Data element not in the required format.", "challengeDataEntry")
            message["challengeCancel"] != null -> completion(ch, "N")
            message["resendChallenge"] == "Y" -> screen(ch, "A new code has been sent to you.")
            entry == null -> screen(ch, "Enter the code we sent to your phone.")
            when (ui) {
                "03" -> entry.split(",").toSet() == answer.split(",").toSet()
                "04" -> true
                "05" -> entry == "otp=$answer"
                else -> entry == answer
            } -> completion(ch, "Y")
            // This server fails a challenge after its own fixed count of three wrong entries. A
            // real ACS sets its own limits.
            ++ch.tries >= 3 -> completion(ch, "N")
            else -> screen(ch, "That was not right; ${3 - ch.tries} tries left.")
        }
        if (mode == Mode.SILENT) Thread.sleep(silenceMillis)
        if (mode == Mode.BAD_CRES) reply["sdkTransID"] = UUID.randomUUID().toString()
        val header = JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256).keyID(ch.ids["acsTransID"]).build()
        val json = mapper.writeValueAsString(reply.filterValues { it != null })
        return JWEObject(header, Payload(json)).apply { encrypt(DirectEncrypter(ch.key)) }.serialize()
    }

    private fun cres(ch: Challenge, completed: String) =
        mutableMapOf<String, Any?>("messageType" to "CRes", "acsUiType" to ch.reg.uiType, "challengeCompletionInd" to completed)
            .apply { putAll(ch.ids) }

    private fun completion(ch: Challenge, status: String) = cres(ch, "Y").apply { put("transStatus", status) }

    private fun erro(ch: Challenge, code: String, description: String, detail: String) =
        mutableMapOf<String, Any?>(
            "messageType" to "Erro", "errorCode" to code, "errorComponent" to "A",
            "errorDescription" to description, "errorDetail" to detail, "errorMessageType" to "CReq",
        ).apply { putAll(ch.ids) }

    /** The registered UI with info text, as every unfinished CRes shows it. */
    private fun screen(ch: Challenge, text: String) = cres(ch, "N").apply {
        val ui = ch.reg.uiType
        val html = "<html><body><p>$text</p><form action=\"https://emv3ds/challenge\" method=\"get\">" +
            "<input type=\"text\" name=\"otp\"/><input type=\"submit\" value=\"Submit\"/></form></body></html>"
        putAll(mapOf(
            "challengeInfoHeader" to "Confirm your payment",
            "challengeInfoLabel" to "Verification code",
            "challengeInfoText" to text,
            "challengeSelectInfo" to if (ui == "02" || ui == "03") {
                listOf(mapOf("1" to "Phone ***12"), mapOf("2" to "Email a***@example.com"), mapOf("3" to "Card reader"))
            } else null,
            "submitAuthenticationLabel" to "Submit",
            "oobContinueLabel" to if (ui == "04") "Continue" else null,
            "acsHTML" to if (ui == "05") Base64.getUrlEncoder().withoutPadding().encodeToString(html.toByteArray()) else null,
            "resendInformationLabel" to "Send a new code",
            "whitelistingInfoText" to "Trust this merchant",
            "whyInfoLabel" to "Why this step?",
            "whyInfoText" to "Your bank checks that it is you making this payment.",
            "expandInfoLabel" to "Help",
            "expandInfoText" to "Contact your bank if you did not receive a code.",
        ))
    }

    private companion object {
        const val PASSWORD = "stand-in"
        val ID_NAMES = listOf("threeDSServerTransID", "acsTransID", "sdkTransID")

        val certificate: HeldCertificate = HeldCertificate.Builder()
            .addSubjectAlternativeName("127.0.0.1")
            .addSubjectAlternativeName("localhost")
            .validityInterval(0, 4_102_444_800_000L)
            .build()

        // The platform's TLS (Conscrypt under Robolectric): the JDK's own fails to start when
        // Conscrypt is the first security provider.
        val sslContext: SSLContext = HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext()

        val trustStore: File = File.createTempFile("standin", ".p12").apply {
            deleteOnExit()
            val store = KeyStore.getInstance("PKCS12").apply { load(null, null) }
            store.setCertificateEntry("standin", certificate.certificate)
            outputStream().use { store.store(it, PASSWORD.toCharArray()) }
        }
    }
}
