/*
 * Lets Jackson carry a ChallengeSelectInfo in both directions as a one-entry JSON object, whose
 * key is the item's value and whose entry is its label.
 */
package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.ChallengeSelectInfo
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider

/** Writes a [ChallengeSelectInfo] in the EMV form `{"value":"label"}`. */
class ChallengeSelectInfoSerializer : JsonSerializer<ChallengeSelectInfo>() {
    /**
     * Builds a single-entry map from value to label and lets the generator write it, so each item
     * becomes one object such as {"sms":"Text me"}.
     */
    override fun serialize(info: ChallengeSelectInfo, gen: JsonGenerator, provider: SerializerProvider) =
        gen.writeObject(mapOf(info.value to info.label))
}

/** Reads a [ChallengeSelectInfo] from the EMV form `{"value":"label"}`. */
class ChallengeSelectInfoDeserializer : JsonDeserializer<ChallengeSelectInfo>() {
    /**
     * Reads the object as a Map, and single() throws on zero or several entries. The key becomes
     * value and the entry the label, passed as (label, value) to match the constructor order.
     */
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext) = p.readValueAs(Map::class.java)
        .entries.single().let { (value, label) -> ChallengeSelectInfo(label.toString(), value.toString()) }
}
