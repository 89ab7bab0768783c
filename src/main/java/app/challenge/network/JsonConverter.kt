package app.challenge.network

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

/**
 * Reads and writes the JSON of the EMV messages. Unknown fields are skipped and null fields are
 * left out.
 */
class JsonConverter {

    /**
     * NON_NULL keeps absent optional fields out of sent JSON. Ignoring unknown properties lets
     * answers carry fields the models lack.
     */
    private val mapper = jacksonObjectMapper()
        .setSerializationInclusion(JsonInclude.Include.NON_NULL)
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    fun toJson(value: Any): String = mapper.writeValueAsString(value)

    fun <T> fromJson(json: String, type: Class<T>): T = mapper.readValue(json, type)

    /**
     * This lets a message be inspected, e.g. its messageType, before the class to read it into is
     * chosen.
     */
    fun readTree(json: String): JsonNode = mapper.readTree(json)
}
