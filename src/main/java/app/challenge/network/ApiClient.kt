package app.challenge.network

import okhttp3.OkHttpClient

/**
 * The HTTP client and the JSON converter that the SDK's requests go through.
 */
class ApiClient(val httpClient: OkHttpClient, val serializer: JsonConverter)
