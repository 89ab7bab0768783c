/*
 * HTTP verbs; ApiCallExecutor passes each to OkHttp by name.
 */
package app.challenge.network

enum class HttpMethod {
    GET,
    POST
}
