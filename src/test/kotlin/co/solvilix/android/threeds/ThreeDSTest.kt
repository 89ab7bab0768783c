/*
 * Runs the public ThreeDS entry point against StandInServer and checks what the host listener
 * hears for each server outcome and failure mode. Each test gets its own Host and server, and the
 * server is closed afterwards.
 */
package co.solvilix.android.threeds

import app.challenge.network.ApiClient
import app.challenge.network.JsonConverter
import app.threeds.challenge.ChallengeHandler
import app.threeds.sdk.challenge.service.ThreeDsServiceImpl
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.crypto.SDKEphemeralKeyProvider
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.errors.SDKRuntimeException
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import threedsserver.StandInServer.Mode
import threedsserver.StandInServer.Outcome

@RunWith(RobolectricTestRunner::class)
class ThreeDSTest {
    private val host = Host()

    @After
    fun close() = host.server.close()

    @Test
    fun frictionlessTransactionIsAuthenticated() {
        host.threeDS.authorizeTransaction(host.server.register(Outcome.FRICTIONLESS))
        // A frictionless outcome reaches onCompleted without a challenge.
        assertEquals(TransactionStatus.AUTHENTICATED, host.next())
        // the transaction is closed: its ephemeral key is gone
        waitUntil { SDKEphemeralKeyProvider.ephemeralKeyPair == null }
    }

    @Test
    fun otherOutcomesReachTheListener() {
        // The outcomes are checked in turn on one host, and each next() consumes one heard item,
        // so an extra callback would shift every later check.
        host.threeDS.authorizeTransaction(host.server.register(Outcome.UNSUPPORTED))
        assertEquals("unsupported", host.next())
        host.threeDS.authorizeTransaction(host.server.register(Outcome.DECLINED))
        assertEquals("Authentication failed.", host.next())
        // the stand-in refuses an unknown transaction with 404
        host.threeDS.authorizeTransaction(host.server.register(Outcome.FRICTIONLESS) + "x")
        assertEquals("Request failed with HTTP 404.", host.next())
        // Silence that outlasts the request time-out by 2000 ms produces RequestTimeoutException's
        // message.
        host.server.misbehave(Mode.SILENT, ThreeDSConfig.default.requestMaximumTimeoutMillis + 2000)
        host.threeDS.authorizeTransaction(host.server.register(Outcome.FRICTIONLESS))
        assertEquals("Request timed out.", host.next())
        val url = host.server.register(Outcome.FRICTIONLESS)
        // Closing the server after registering leaves a URL that cannot connect.
        host.server.close()
        host.threeDS.authorizeTransaction(url)
        assertEquals("Request failed.", host.next())
    }

    @Test
    fun nonSdkExceptionIsWrapped() {
        // The interceptor throws a plain IllegalStateException, and the listener hears a generic
        // message instead of "boom".
        val client = OkHttpClient.Builder().addInterceptor { throw IllegalStateException("boom") }.build()
        val service = ThreeDsServiceImpl()
        val handler = ChallengeHandler(host.activity, service, host, ApiClient(client, JsonConverter()))
        // ThreeDS is built here with its handler and service injected, so the failing client is
        // the one used.
        ThreeDS(host.activity, handler, service).authorizeTransaction(host.server.register(Outcome.FRICTIONLESS))
        assertEquals("Authentication request has failed.", host.next())
    }

    @Test
    fun cleanupRefusesNewTransactions() {
        // After cleanup, authorizeTransaction itself throws exactly SDKRuntimeException, and the
        // listener hears nothing.
        host.threeDS.cleanup()
        val error = runCatching { host.threeDS.authorizeTransaction(host.server.register(Outcome.FRICTIONLESS)) }
        assertEquals(SDKRuntimeException::class.java, error.exceptionOrNull()?.javaClass)
        assertNull(host.heard.poll())
    }
}
