/*
 * Each test sets how StandInServer misbehaves, starts a view model through start, then reads
 * Host.next and the server's received log. Several cases reuse one host in sequence.
 */
package app.challenge.viewmodel

import app.challenge.security.ChallengeParametersBuilder
import co.solvilix.android.threeds.Host
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.ui.ChallengeActivity
import co.solvilix.android.threeds.waitUntil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import threedsserver.StandInServer.Mode

/**
 * The challenge's error paths, each from a view model on a test dispatcher, ending in the host's
 * listener and the message the ACS receives.
 */
@RunWith(RobolectricTestRunner::class)
class ChallengeViewModelTest {
    private val host = Host()
    /**
     * Drives the view model's coroutines; nothing runs until its scheduler is advanced.
     */
    private val dispatcher = StandardTestDispatcher()

    @After
    fun close() = host.server.close()

    /** A view model for a new challenge, as ChallengeActivity builds it; the first CReq goes out. */
    private fun start(change: (ChallengeInformation) -> ChallengeInformation = { it }): ChallengeViewModel {
        // Takes the ChallengeInformation from the Intent the SDK started, and lets the test alter
        // it before the builder sees it.
        val info = change(host.challenge().getParcelableExtra(ChallengeActivity.EXTRA_CHALLENGE_PARAMETERS)!!)
        val builder = ChallengeParametersBuilder(info)
        val receiver = ChallengeActivity.challengeStatusReceiver
        val viewModel = ChallengeViewModelFactory(info, receiver, builder, CoroutineScope(dispatcher)).create(ChallengeViewModel::class.java)
        // runCurrent runs only the tasks due now, so the first CReq goes out while delayed
        // time-outs have not fired yet.
        dispatcher.scheduler.runCurrent()
        return viewModel
    }

    /**
     * Compares the messageType and errorCode of the last message the server received.
     */
    private fun acsGot(errorCode: String) = assertEquals(
        listOf("Erro", errorCode),
        host.server.received.last().let { listOf(it["messageType"], it["errorCode"]) }
    )

    @Test
    fun timeOutIsReportedAndSentToTheAcs() {
        val viewModel = start()
        // advanceUntilIdle moves virtual time forward, so the challenge time-out fires at once and
        // the ACS gets error 402.
        dispatcher.scheduler.advanceUntilIdle()
        assertEquals("Timed out.", host.next())
        acsGot("402")
        // Waits until done holds a value, after the time-out has been reported.
        waitUntil { viewModel.done.value != null }
    }

    @Test
    fun invalidCResIsSentBackAsAnError() {
        host.server.misbehave(Mode.BAD_CRES)
        start()
        // A malformed CRes is answered with 301, and the listener hears NOT_AUTHENTICATED.
        acsGot("301")
        assertEquals(TransactionStatus.NOT_AUTHENTICATED, host.next())
        // A second challenge with a changed message version gets 102 instead.
        start { it.copy(messageVersion = "2.2.0") }
        acsGot("102")
    }

    @Test
    fun errorMessageFromTheAcsIsAProtocolError() {
        host.server.misbehave(Mode.ERRO)
        start()
        assertEquals("Protocol error.", host.next())
    }

    @Test
    fun requestTimeOutIsARuntimeErrorAndSentToTheAcs() {
        // The silence is set inside change, which runs after the challenge is registered and
        // before the first CReq; it outlasts the request time-out by 2000 ms.
        start { host.server.misbehave(Mode.SILENT, ThreeDSConfig.default.requestMaximumTimeoutMillis + 2000); it }
        assertEquals("Runtime error cause: RuntimeErrorEvent(errorCode=402, errorMessage=Transaction timed-out.)", host.next())
        acsGot("402")
    }

    @Test
    fun otherFailureIsTheDefaultRuntimeError() {
        // Closing the server before the first CReq gives a failure that is not a time-out,
        // reported with code 999.
        start { host.server.close(); it }
        assertEquals("Runtime error cause: RuntimeErrorEvent(errorCode=999, errorMessage=Runtime Exception)", host.next())
    }
}
