package app.threeds.challenge.core

import app.challenge.network.BaseRequest
import app.challenge.network.HttpMethod
import app.challenge.network.JsonConverter
import co.solvilix.android.threeds.data.AuthenticationResponse
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The AReq parameters that the SDK hands to the host's 3DS Server.
 */
data class AuthenticationRequestParameters(
    val sdkTransID: String,
    val sdkAppID: String,
    val sdkReferenceNumber: String,
    val sdkEphemPubKey: Map<String, Any>,
    val messageVersion: String,
    val deviceData: String
)

/**
 * A JSON POST of the AReq parameters to the host's authorize URL.
 */
internal class AuthenticationRequest(url: String, areqParams: AuthenticationRequestParameters) : BaseRequest<AuthenticationResponse>(
    HttpMethod.POST,
    url.toHttpUrl(),
    mediaTypes.json,
    JsonConverter().toJson(areqParams).toRequestBody(mediaTypes.json),
    AuthenticationResponse::class.java
)
