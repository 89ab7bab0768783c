package app.challenge.viewmodel

import co.solvilix.android.threeds.data.models.ChallengeEventType
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.events.ErrorMessage
import kotlinx.coroutines.delay

/**
 * Waits for the challenge time-out, then reports the time-out to the status receiver
 * and as a challenge error before marking the challenge as done.
 */
internal class ChallengeTimeoutTask(private val viewModel: ChallengeViewModel) {

    suspend operator fun invoke() {
        // The wait suspends, so cancelling the coroutine during the delay skips every step below
        // and nothing reports the time-out.
        delay(viewModel.timeoutMillis)

        viewModel.statusReceiver?.timedout()
        val errorMessage = ErrorMessage(
            messageVersion = viewModel.challengeInfo.messageVersion,
            errorCode = ErrorCode.TransactionTimedOut,
            errorDetail = "The SDK Maximum time-out is exceeded.",
            errorDescription = "Transaction timed-out.",
            threeDSServerTransID = viewModel.challengeInfo.threeDSServerTransactionID
        )
        viewModel.handleError(ChallengeEventType.CHALLENGE, errorMessage)

        // postValue works off the main thread. Done is posted only after the receiver and the
        // error handler have been told of the time-out.
        viewModel.mutableDone.postValue(Unit)
    }
}
