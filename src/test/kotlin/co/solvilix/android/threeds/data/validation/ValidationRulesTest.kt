/*
 * Checks Validator's codes on ChallengeResponse copies that each break one rule of a valid base
 * message, and the EMV form of select items through a plain Jackson mapper. check turns each
 * outcome into "valid" or "code field", so one list comparison covers many cases.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.ChallengeSelectInfo
import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.data.models.MessageExtension
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.errors.ValidationException
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import org.junit.Assert.assertEquals
import org.junit.Test

class ValidationRulesTest {
    /**
     * A canonical UUID reused for every ID field, so the UUID rule passes on the base message.
     */
    private val id = "8a880dc0-d2d2-4067-bcb1-b08d1690b26e"
    /**
     * A TEXT UI type with a submit label and a non-critical extension satisfies the conditional
     * rules.
     */
    private val valid = ChallengeResponse(
        MessageType.CHALLENGE_RESPONSE, "2.2.0", id, acsTransID = id, sdkTransID = id,
        challengeCompletionInd = ChallengeCompletionIndicator.N, acsUiType = ACSUiType.TEXT,
        submitAuthenticationLabel = "Submit", messageExtension = listOf(MessageExtension(id = "ext"))
    )

    private fun check(cres: ChallengeResponse) =
        try { Validator.validate(cres); "valid" } catch (e: ValidationException) { "${e.errorCode.value} ${e.errorDetail}" }

    @Test
    fun `field annotations give their EMV codes`() {
        // Equal gives 101 and the other rules give 203; the last case comes from an item inside
        // messageExtension, reached by the recursive pass and named by the item's own field.
        assertEquals(
            listOf("valid", "101 messageType", "203 messageVersion", "203 acsTransID",
                "203 challengeInfoHeader", "203 messageExtension", "203 name"),
            listOf(valid, valid.copy(messageType = MessageType.ERROR), valid.copy(messageVersion = " "),
                valid.copy(acsTransID = "8a880dc0-d2d2"), valid.copy(challengeInfoHeader = "x".repeat(46)),
                valid.copy(messageExtension = List(11) { MessageExtension() }),
                valid.copy(messageExtension = listOf(MessageExtension(name = "n".repeat(65))))).map(::check)
        )
    }

    @Test
    fun `conditionals name the missing element or critical extension`() {
        // A conditional breach gives 201 and names the missing element; a critical extension gives
        // 202 with the extension's id instead of a field name.
        assertEquals(
            listOf("201 transStatus", "201 acsUiType", "201 acsHTML", "201 challengeSelectInfo",
                "201 submitAuthenticationLabel", "201 oobContinueLabel", "202 ext"),
            listOf(valid.copy(challengeCompletionInd = ChallengeCompletionIndicator.Y), valid.copy(acsUiType = null),
                valid.copy(acsUiType = ACSUiType.HTML),
                valid.copy(acsUiType = ACSUiType.MULTI_SELECT, challengeSelectInfoList = emptyList()),
                valid.copy(submitAuthenticationLabel = null), valid.copy(acsUiType = ACSUiType.OOB),
                valid.copy(messageExtension = listOf(MessageExtension(id = "ext", criticalityIndicator = true)))
            ).map(::check)
        )
    }

    @Test
    fun `select info round-trips in the EMV form`() {
        // Each array item is one single-key object, with the value as key and the label as entry.
        val json = """[{"sms":"Text me"},{"call":"Call me"}]"""
        val items: List<ChallengeSelectInfo> = jacksonObjectMapper().readValue(json)
        assertEquals(listOf(ChallengeSelectInfo("Text me", "sms"), ChallengeSelectInfo("Call me", "call")), items)
        // Writing yields the same compact text, so key order and form match exactly.
        assertEquals(json, jacksonObjectMapper().writeValueAsString(items))
    }
}
