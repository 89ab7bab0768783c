package co.solvilix.android.threeds.data.conditional

import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.models.MessageExtension
import co.solvilix.android.threeds.data.validation.Validator
import kotlin.reflect.KClass

/** Names the rule (with a no-argument constructor) over the class's dependent fields. */
@Target(AnnotationTarget.CLASS)
annotation class Conditional(val using: KClass<out ConditionalRule<*>>)

/** Throws ValidationException when [value] breaks the rule. */
interface ConditionalRule<T> {
    /**
     * Returns normally when the value passes; a failure is signalled only by throwing.
     */
    fun validate(value: T)
}

/** CRes: transStatus once completed, else acsUiType and the elements its UI shows. */
class ChallengeResponseConditional : ConditionalRule<ChallengeResponse> {
    override fun validate(value: ChallengeResponse) = with(value) {
        // Once the challenge is completed (Y), only transStatus is required and no UI element is
        // checked.
        if (challengeCompletionInd == ChallengeCompletionIndicator.Y) need("transStatus", transStatus)
        else when (acsUiType) {
            // A missing acsUiType always fails, because need is given null.
            null -> need("acsUiType", null)
            ACSUiType.HTML -> need("acsHTML", acsHTML)
            ACSUiType.OOB -> need("oobContinueLabel", oobContinueLabel)
            else -> {
                // Single and multi select need a list; an empty list counts as missing.
                if (acsUiType != ACSUiType.TEXT) need("challengeSelectInfo", challengeSelectInfoList?.ifEmpty { null })
                need("submitAuthenticationLabel", submitAuthenticationLabel)
            }
        }
    }

    private fun need(field: String, v: Any?) {
        v ?: Validator.fail(field, "Data element missing.", ErrorCode.RequiredDataElementMissing)
    }
}

/** The SDK knows no message extension: a critical one is an error. */
class MessageExtensionConditional : ConditionalRule<MessageExtension> {
    override fun validate(value: MessageExtension) {
        // A non-critical extension passes silently. A critical one with no id is reported under
        // messageExtension.
        if (value.criticalityIndicator) Validator.fail(value.id ?: "messageExtension",
            "Critical message extension not recognised.", ErrorCode.CriticalMessageExtensionNotRecognised)
    }
}
