/*
 * Drives the challenge step of a 3DS transaction and relays its outcome to an optional
 * ThreeDSListener. AuthenticationCoroutine calls startChallenge on a CHALLENGE response, which
 * builds ChallengeInformation from the ARes and AReq and hands this object to
 * transaction.doChallenge as the ChallengeStatusReceiver. Each receiver callback reports to the
 * listener and then calls finish, which closes the transaction. The companion builds the default
 * ApiClient with timeouts and TLS settings.
 */
package app.threeds.challenge

import android.app.Activity
import android.os.Build
import app.challenge.network.ApiClient
import app.challenge.network.JsonConverter
import app.threeds.sdk.challenge.service.ThreeDSService
import app.threeds.challenge.core.ThreeDSTransaction
import co.solvilix.android.threeds.ThreeDSListener
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.core.TLSPatch
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.AuthenticationResponse
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import java.security.GeneralSecurityException
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

internal class ChallengeHandler(
        private val activity: Activity,
        val threeDsService: ThreeDSService,
        var listener: ThreeDSListener? = null,
        val client: ApiClient = createApiClient(),
        val coroutineScope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Default)
) : ChallengeStatusReceiver {

    /**
     * Must be assigned before AuthenticationCoroutine runs or finish is called; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var transaction: ThreeDSTransaction

    fun startChallenge(authenticationResponse: AuthenticationResponse) {
        // A missing ARes or AReq throws SDKRuntimeException, which AuthenticationCoroutine's catch
        // turns into onFailure followed by finish.
        val ares = authenticationResponse.ares ?: throw SDKRuntimeException("ARes was null.")
        val areq = authenticationResponse.areq ?: throw SDKRuntimeException("AReq was null.")

        val challengeInformation = ChallengeInformation(
                ares.threeDSServerTransID,
                ares.acsTransID,
                ares.acsSignedContent ?: "",
                ares.sdkTransID,
                null,
                ares.messageVersion,
                areq.sdkReferenceNumber)

        // Passing this makes the callbacks below receive the challenge result, with the timeout
        // taken from the default config.
        transaction.doChallenge(activity, challengeInformation, this, ThreeDSConfig.default.sdkMaximumTimeoutMins)
    }

    /**
     * With no listener set, the result is dropped but the transaction is still closed.
     */
    override fun completed(event: CompletionEvent) {
        listener?.onCompleted(event.transactionStatus)
        finish()
    }

    override fun cancelled() {
        listener?.onFailure(SDKRuntimeException("Cancelled."))
        finish()
    }

    override fun timedout() {
        listener?.onFailure(SDKRuntimeException("Timed out."))
        finish()
    }

    override fun protocolError(protocolErrorEvent: ProtocolErrorEvent) {
        listener?.onFailure(SDKRuntimeException("Protocol error.", protocolErrorEvent.errorMessage))
        finish()
    }

    override fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent) {
        // The event is embedded through its string form rather than attached as a cause.
        listener?.onFailure(SDKRuntimeException("Runtime error cause: $runtimeErrorEvent"))
        finish()
    }

    fun finish() {
        transaction.close()
    }

    companion object {
        private fun createApiClient(): ApiClient {
            // One value bounds connect, write and read separately, so a whole request can take
            // longer in total than this timeout.
            val timeout = ThreeDSConfig.default.requestMaximumTimeoutMillis
            val builder = OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)

            // API 22 and above pin TLS 1.2 with three AES-128-GCM ECDHE/DHE suites; API 21 and
            // below, for example 21 itself, take the else branch.
            if (Build.VERSION.SDK_INT > 21) {
                val spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build()
                builder.connectionSpecs(Collections.singletonList(spec))
            } else {
                // Older platforms fall back to the patched TLS socket factory
                try {
                    builder.sslSocketFactory(TLSPatch.TLSSocketFactory(), TLSPatch.systemDefaultTrustManager())
                } catch (e: GeneralSecurityException) {
                }
            }

            // AuthenticationCoroutine reads httpClient and serializer from this client to send its
            // request.
            return ApiClient(builder.build(), JsonConverter())
        }
    }
}
