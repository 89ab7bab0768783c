/*
 * Maps each EMV message type to its wire name; @JsonValue makes Jackson write that name, such as
 * "CRes".
 */
package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * EMV 3DS message types.
 */
enum class MessageType(@JsonValue val value: String) {
    AUTHENTICATION_REQUEST("AReq"),
    AUTHENTICATION_RESPONSE("ARes"),
    CHALLENGE_REQUEST("CReq"),
    CHALLENGE_RESPONSE("CRes"),
    ERROR("Erro")
}
