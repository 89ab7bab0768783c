/*
 * Sends one authentication request for the transaction and routes the outcome to the handler's
 * listener. It builds the request from the transaction's parameters, runs it through
 * ApiCallExecutor, then branches on the response status. Each failure and each non-challenge
 * status reports to the listener and calls finish, while CHALLENGE passes control to
 * startChallenge.
 */
package app.threeds.challenge

import app.challenge.network.ApiCallExecutor
import app.threeds.challenge.core.AuthenticationRequest
import co.solvilix.android.threeds.data.AuthenticationResponse
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.errors.SDKRuntimeException

internal class AuthenticationCoroutine(private val controller: ChallengeHandler, private val transactionId: String) {

    suspend operator fun invoke() {
        // Reads the lateinit transaction outside any try, so it must be set before invoke runs.
        val areqParams = controller.transaction.getAuthenticationRequestParameters()
        val request = AuthenticationRequest(transactionId, areqParams)
        val response: AuthenticationResponse

        try {
            response = ApiCallExecutor(controller.client.httpClient, controller.client.serializer).execute(request)
        } catch (e: SDKRuntimeException) {
            controller.listener?.onFailure(e)
            controller.finish()
            return
        } catch (e: Exception) {
            controller.listener?.onFailure(SDKRuntimeException("Authentication request has failed.", e))
            controller.finish()
            return
        }

        try {
            when (response.status) {
                AuthenticationResponse.Status.AUTHENTICATED -> {
                    controller.listener?.onCompleted(TransactionStatus.AUTHENTICATED)
                    controller.finish()
                }
                // Thrown here so the catch below reports it through onFailure and closes the
                // transaction.
                AuthenticationResponse.Status.UNSUCCESSFUL -> throw SDKRuntimeException("Authentication failed.")
                AuthenticationResponse.Status.UNSUPPORTED -> {
                    controller.listener?.onUnsupported()
                    controller.finish()
                }
                // No finish here: the transaction stays open until a ChallengeStatusReceiver
                // callback runs, unless startChallenge throws for a missing ARes or AReq and the
                // catch below handles it.
                AuthenticationResponse.Status.CHALLENGE -> controller.startChallenge(response)
            }
        } catch (e: SDKRuntimeException) {
            controller.listener?.onFailure(e)
            controller.finish()
        } catch (e: Exception) {
            controller.listener?.onFailure(SDKRuntimeException("Authentication request has failed.", e))
            controller.finish()
        }
    }
}
