package app.challenge.network

import app.challenge.security.ChallengeParametersBuilder
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

/**
 * A request and the class its answer is read into. With a secure channel, the answer is decrypted
 * with it first.
 */
abstract class BaseRequest<T>(
    val method: HttpMethod,
    val url: HttpUrl,
    val contentType: MediaType,
    val content: RequestBody,
    val responseClass: Class<T>,
    val secureChannel: ChallengeParametersBuilder? = null
) {
    /**
     * Content types for request bodies: form-encoded and JSON, both UTF-8.
     */
    object mediaTypes {
        val form = "application/x-www-form-urlencoded; charset=utf-8".toMediaType()
        val json = "application/json; charset=utf-8".toMediaType()
    }
}

/**
 * The concrete request. It adds nothing to BaseRequest.
 */
class ApiRequest<T>(
    method: HttpMethod,
    url: HttpUrl,
    contentType: MediaType,
    content: RequestBody,
    responseClass: Class<T>,
    secureChannel: ChallengeParametersBuilder? = null
) : BaseRequest<T>(method, url, contentType, content, responseClass, secureChannel)
