/*
 * Sends one BaseRequest through OkHttp and turns its answer into the request's response class.
 * Transport failures become SDK exceptions; the body is decrypted when the request has a secure
 * channel. An EMV error message is raised as an exception instead of being returned, and Jackson
 * failures become ValidationExceptions with an EMV error code.
 */
package app.challenge.network

import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.validation.Validator
import co.solvilix.android.threeds.errors.RequestTimeoutException
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.errors.ValidationException
import co.solvilix.android.threeds.events.ErrorMessage
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.exc.InvalidNullException
import java.io.IOException
import java.net.SocketTimeoutException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Sends a request and reads its answer: decrypted through the request's secure channel if it has
 * one, an EMV error message thrown as the cause of an SDKRuntimeException, anything else parsed
 * into the response class and validated.
 */
class ApiCallExecutor(private val httpClient: OkHttpClient, private val json: JsonConverter) {

    fun <T> execute(request: BaseRequest<T>): T {
        val call = httpClient.newCall(
            Request.Builder().url(request.url).method(request.method.name, request.content).build()
        )
        val body = try {
            call.execute().use { response ->
                if (!response.isSuccessful) {
                    // Non-2xx answers throw before the body is read; use closes the response
                    // either way.
                    throw SDKRuntimeException("Request failed with HTTP ${response.code}.")
                }
                response.body?.string().orEmpty()
            }
        } catch (e: SocketTimeoutException) {
            // SocketTimeoutException is an IOException, so it must be caught first or timeouts
            // would become the generic failure.
            throw RequestTimeoutException(e)
        } catch (e: IOException) {
            throw SDKRuntimeException("Request failed.", e)
        }

        // decrypt throws ValidationException (DataDecryptionFailure) on a body that isn't a valid
        // JWE under the channel key.
        val message = request.secureChannel?.decrypt(body) ?: body
        try {
            // path gives a missing node for an absent messageType, whose text matches no type, so
            // such messages are parsed normally.
            if (json.readTree(message).path("messageType").asText() == MessageType.ERROR.value) {
                throw SDKRuntimeException("Error message received.", json.fromJson(message, ErrorMessage::class.java))
            }
            return json.fromJson(message, request.responseClass).also { Validator.validate(it as Any) }
        } catch (e: InvalidNullException) {
            // InvalidNullException is a JsonProcessingException, so this catch must stay above the
            // general one.
            throw ValidationException("${e.originalMessage} in ${request.responseClass.simpleName}.", "Data element missing.", ErrorCode.RequiredDataElementMissing)
        } catch (e: JsonProcessingException) {
            throw ValidationException("${e.originalMessage} in ${request.responseClass.simpleName}.", "Invalid data element.", ErrorCode.FormatOfDataElementsInvalid)
        }
    }
}
