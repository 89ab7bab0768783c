/*
 * Drives a 3-D Secure challenge exchange. On construction it posts an encrypted challenge request
 * to the ACS URL, checks the parsed response against the stored transaction IDs and message
 * version, and publishes each outcome on the result LiveData. Failures are sorted by exception
 * type. An ErrorMessage cause is forwarded to the status receiver as a protocol error, time-outs
 * and other sendable errors are reported back to the ACS through handleError, and anything else
 * becomes a runtime error. All network work runs on the injected coroutine scope, which onCleared
 * cancels, and a ChallengeTimeoutTask is started on that scope after the first exchange ends.
 */
package app.challenge.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.challenge.network.ApiCallExecutor
import app.challenge.network.ApiClient
import app.challenge.network.ApiRequest
import app.challenge.network.BaseRequest
import app.challenge.network.HttpMethod
import app.challenge.security.ChallengeParametersBuilder

import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.data.models.ChallengeEvent
import co.solvilix.android.threeds.data.models.ChallengeEventType
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ChallengeNoDataEntry
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.ThreeDSComponent
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.errors.ErrorMessageSendable
import co.solvilix.android.threeds.errors.RequestTimeoutException
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.errors.ValidationException
import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ErrorMessage
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import co.solvilix.android.threeds.parameters.ChallengeParameters
import co.solvilix.android.threeds.parameters.ErrorMessageParameters

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The caller supplies the scope and this class cancels it in onCleared, so any other work launched
 * on the same scope is cancelled along with the challenge.
 */
class ChallengeViewModel(
    private val secureChannel: ChallengeParametersBuilder,
    internal val challengeInfo: ChallengeInformation,
    private val coroutineScope: CoroutineScope,
    internal val statusReceiver: ChallengeStatusReceiver?,
    private val client: ApiClient,
) : ViewModel() {

    /**
     * Every branch of launchChallenge and handleError ends by posting a success or failure here.
     * postValue is used because the coroutines may run off the main thread, and several posts made
     * before the main thread runs can be merged, so observers see only the latest.
     */
    private val mutableResult = MutableLiveData<Result<ChallengeEvent>>()
    internal val result: LiveData<Result<ChallengeEvent>> = mutableResult

    /**
     * Nothing in this class writes mutableDone; its internal visibility lets other classes in the
     * module post to it.
     */
    internal val mutableDone = MutableLiveData<Unit>()
    internal val done: LiveData<Unit> = mutableDone

    /**
     * Captured once when the view model is built, so later changes to the default configuration do
     * not affect this instance.
     */
    internal val timeoutMillis = ThreeDSConfig.default.sdkMaximumTimeoutMillis

    /**
     * The property initialisers above run before this block because they are declared earlier, so
     * startChallenge finds mutableResult and timeoutMillis already set; placing this block above
     * them would launch work against uninitialised fields.
     */
    init {
        // Starts the challenge
        startChallenge()
    }

    /**
     * With a null receiver nothing is reported; the catch-all branches rely on the default event.
     */
    fun reportRuntimeError(runtimeErrorEvent: RuntimeErrorEvent = RuntimeErrorEvent.default) {
        statusReceiver?.runtimeError(runtimeErrorEvent)
    }

    /**
     * Throws instead of returning a flag, so inside launchChallenge a mismatch is handled by the
     * same catch blocks as a failed network call.
     */
    fun validateResponse(response: ChallengeResponse) {
        // check ThreeDSServerTransID, acsTransID and sdkTransID
        if (challengeInfo.threeDSServerTransactionID != response.threeDSServerTransID ||
            challengeInfo.acsTransactionID != response.acsTransID ||
            challengeInfo.sdkTransID != response.sdkTransID) {
            // Any one of the three IDs differing is enough; for example, a matching acsTransID
            // with a different sdkTransID still fails here.
            throw ValidationException(
                "CRes was inconsistent with the CReq initially sent.",
                "CRes was inconsistent.",
                errorCode = ErrorCode.TransactionIdNotRecognised,
            )
        }

        // check messageVersion
        if (challengeInfo.messageVersion != response.messageVersion) {
            // Only reached once all IDs match, so an ID mismatch is reported with its own error
            // code even when the version also differs.
            throw ValidationException(
                "MessageVersion not support with the CReq initially sent.",
                "MessageVersion not support.",
                errorCode = ErrorCode.MessageVersionNotSupport,
            )
        }
    }

    /**
     * After the scope is cancelled it accepts no new work, so in-flight exchanges stop and the
     * time-out coroutine in startChallenge is never launched.
     */
    override fun onCleared() {
        coroutineScope.cancel()
        super.onCleared()
    }

    /**
     * The first request is built with a null entry, so it goes out with noEntry set to
     * NO_DATA_ENTRY and no dataEntry.
     */
    internal fun startChallenge() {
        // The timer starts only when this first exchange finishes, whether it succeeded, failed or
        // was cancelled. Later exchanges never restart it, so the time-out is reported
        // timeoutMillis after the first response, not after the last one.
        launchChallenge(ChallengeEventType.CHALLENGE, buildChallengeParameters(null))
            .invokeOnCompletion {
                // If onCleared already cancelled the scope, this launch never runs and the time-out
                // is never reported.
                coroutineScope.launch {
                    // report the time-out and finish the challenge once the SDK timeout has elapsed
                    ChallengeTimeoutTask(this@ChallengeViewModel)()
                }
            }
    }

    /**
     * Returns the Job so startChallenge can chain the timer on its completion. The event type is
     * not sent; it is only carried into the posted ChallengeEvent or passed to handleError.
     */
    internal fun launchChallenge(
        event: ChallengeEventType,
        challengeParameters: ChallengeParameters,
    ): Job = coroutineScope.launch {
        // The same form media type is used for the request's content type and for building the
        // encrypted body.
        val contentType = BaseRequest.mediaTypes.form
        val request = ApiRequest(
            method = HttpMethod.POST,
            url = secureChannel.acsUrl.toHttpUrl(),
            contentType = contentType,
            content = secureChannel.encrypt(challengeParameters).toRequestBody(contentType),
            responseClass = ChallengeResponse::class.java,
            secureChannel = secureChannel,
        )
        // Validation runs before the completion check, so a response with mismatched IDs never
        // triggers a completion notice.
        try {
            val response = ApiCallExecutor(client.httpClient, client.serializer).execute(request)
            // check response
            validateResponse(response)
            // check if the challenge is completed
            if (response.challengeCompletionInd == ChallengeCompletionIndicator.Y) {
                // notify challenge completed with the response status.
                notifyCompleted(response.transStatus ?: TransactionStatus.NOT_AUTHENTICATED)
            }
            // Posted even after completion was notified, so observers still receive the final
            // response; a completed response without transStatus is reported as NOT_AUTHENTICATED.
            mutableResult.postValue(Result.success(ChallengeEvent(event, response)))
        } catch (e: SDKRuntimeException) {
            val cause = e.cause
            when {
                // The cause is checked first, so an exception wrapping an ErrorMessage is treated
                // as a protocol error even if it is also a time-out or sendable; no error message
                // is sent back to the ACS in that case.
                cause is ErrorMessage -> {
                    // report protocol error
                    statusReceiver?.protocolError(
                        ProtocolErrorEvent(
                            transactionID = challengeInfo.sdkTransID,
                            errorMessage = cause,
                        )
                    )
                    mutableResult.postValue(Result.failure(e))
                }
                // Checked before the general sendable case: a time-out both reports a runtime
                // error to the receiver and sends an error message to the ACS, while the next
                // branch only sends the message.
                e is RequestTimeoutException -> {
                    val errorMessage = ErrorMessage(
                        messageVersion = challengeInfo.messageVersion,
                        threeDSServerTransID = challengeInfo.threeDSServerTransactionID,
                        errorCode = e.errorCode,
                        errorDescription = e.errorDescription,
                        errorDetail = e.errorDetail,
                    )
                    val error = RuntimeErrorEvent(
                        errorCode = e.errorCode.value,
                        errorMessage = e.errorDescription,
                    )
                    // report runtime error
                    statusReceiver?.runtimeError(error)
                    // handleError posts the result itself, which is why this branch and the next
                    // post nothing.
                    handleError(event, errorMessage)
                }
                e is ErrorMessageSendable -> {
                    val errorMessage = ErrorMessage(
                        messageVersion = challengeInfo.messageVersion,
                        threeDSServerTransID = challengeInfo.threeDSServerTransactionID,
                        errorCode = e.errorCode,
                        errorDescription = e.errorDescription,
                        errorDetail = e.errorDetail,
                    )
                    handleError(event, errorMessage)
                }
                else -> {
                    // report runtime error
                    reportRuntimeError()
                    mutableResult.postValue(Result.failure(e))
                }
            }
        } catch (e: Exception) {
            // report runtime error
            reportRuntimeError()
            // Catches whatever the SDK branch did not, such as exceptions from the executor or
            // from the receiver callbacks, and reports them as the default runtime error.
            mutableResult.postValue(Result.failure(e))
        }
    }

    /**
     * Sends the error to the ACS as an error message of type CHALLENGE_RESPONSE, naming the SDK as
     * the failing component, then treats the ACS reply as the final response of the exchange.
     */
    internal suspend fun handleError(type: ChallengeEventType, error: ErrorMessage) {
        val sendable =
            ErrorMessageParameters(
                messageVersion = challengeInfo.messageVersion,
                threeDSServerTransID = challengeInfo.threeDSServerTransactionID,
                acsTransID = challengeInfo.acsTransactionID,
                sdkTransID = challengeInfo.sdkTransID,
                errorCode = error.errorCode,
                errorComponent = ThreeDSComponent.THREE_DS_SDK,
                errorDescription = error.errorDescription,
                errorDetail = error.errorDetail,
                errorMessageType = MessageType.CHALLENGE_RESPONSE
            )

        val contentType = BaseRequest.mediaTypes.form
        val request = ApiRequest(
            method = HttpMethod.POST,
            url = secureChannel.acsUrl.toHttpUrl(),
            contentType = contentType,
            content = secureChannel.encrypt(sendable)
                .toRequestBody(contentType),
            responseClass = ChallengeResponse::class.java,
            secureChannel = secureChannel,
        )

        try {
            val response = ApiCallExecutor(client.httpClient, client.serializer).execute(request)
            // Unlike launchChallenge, this notifies completion for any reply without validating
            // IDs or checking challengeCompletionInd; a null status becomes NOT_AUTHENTICATED
            // inside notifyCompleted.
            notifyCompleted(response.transStatus)
            mutableResult.postValue(Result.success(ChallengeEvent(type, response)))
        } catch (e: SDKRuntimeException) {
            // report protocol error
            (e.cause as? ErrorMessage)?.let {
                // Only protocol errors are forwarded; other SDK errors from this second request
                // are posted as failures without a runtime-error report.
                statusReceiver?.protocolError(
                    ProtocolErrorEvent(
                        transactionID = challengeInfo.sdkTransID,
                        errorMessage = it,
                    )
                )
            }
            mutableResult.postValue(Result.failure(e))
        } catch (e: Exception) {
            // report runtime error
            reportRuntimeError()
            mutableResult.postValue(Result.failure(e))
        }
    }

    /**
     * A null, empty or whitespace-only entry such as "  " gives dataEntry null and noEntry
     * NO_DATA_ENTRY. Any other text is sent unchanged as dataEntry with noEntry null, so exactly
     * one of the two is set.
     */
    internal fun buildChallengeParameters(dataEntry: String?): ChallengeParameters {
        return ChallengeParameters(
            messageType = MessageType.CHALLENGE_REQUEST,
            messageVersion = challengeInfo.messageVersion,
            threeDSServerTransID = challengeInfo.threeDSServerTransactionID,
            acsTransID = challengeInfo.acsTransactionID,
            sdkTransID = challengeInfo.sdkTransID,
            challengeWindowSize = "000",
            threeDSRequestorAppURL = challengeInfo.threeDSRequestorAppURL,
            dataEntry = if (dataEntry.isNullOrBlank()) null else dataEntry,
            noEntry = if (dataEntry.isNullOrBlank()) ChallengeNoDataEntry.NO_DATA_ENTRY else null
        )
    }

    /**
     * Each call sends a new completion event to the receiver; nothing here records whether
     * completion was already reported.
     */
    internal fun notifyCompleted(status: TransactionStatus?) {
        statusReceiver?.completed(
            CompletionEvent(
                transactionID = challengeInfo.sdkTransID,
                transactionStatus = status ?: TransactionStatus.NOT_AUTHENTICATED
            )
        )
    }
}
