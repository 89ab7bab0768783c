/*
 * Reads fields reflectively and stops at the first breach. A later field, the Conditional rule or
 * a nested item is checked only when everything before it passed.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.data.conditional.Conditional
import co.solvilix.android.threeds.data.conditional.ConditionalRule
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.errors.ValidationException

/**
 * Checks a message's annotated fields, its class's [Conditional] rule, then its lists' items;
 * a breach throws ValidationException naming the field.
 */
object Validator {
    /**
     * Canonical 8-4-4-4-12 hex groups; matches() needs the whole string to fit, in either letter
     * case.
     */
    private val uuid = Regex("\\p{XDigit}{8}(-\\p{XDigit}{4}){3}-\\p{XDigit}{12}")

    fun validate(value: Any) {
        val lists = mutableListOf<List<*>>()
        for (f in value.javaClass.declaredFields) {
            // An unannotated field is skipped unless it is declared as List, so its items still
            // get validated.
            if (f.annotations.isEmpty() && f.type != List::class.java) continue
            f.isAccessible = true
            // A null field passes every annotation rule.
            val v = f.get(value) ?: continue
            f.getAnnotation(Equal::class.java)?.let {
                // An enum is compared by its getValue() result against the expected string; a
                // mismatch is reported as 101.
                if ((if (v is Enum<*>) v.javaClass.getMethod("getValue").invoke(v) else v) != it.value)
                    fail(f.name, "Invalid message type.", ErrorCode.MessageReceivedInvalid)
            }
            if (v is List<*>) lists += v
            // When MaxLength or MaxItem is absent, the limit defaults to the value's own size, so
            // that comparison is false. A 46-character challengeInfoHeader fails here with 203 in
            // the tests.
            if (when (v) {
                is String -> f.isAnnotationPresent(NotEmpty::class.java) && v.isBlank() ||
                    f.isAnnotationPresent(UUID::class.java) && !uuid.matches(v) ||
                    v.length > (f.getAnnotation(MaxLength::class.java)?.length ?: v.length)
                is List<*> -> v.size > (f.getAnnotation(MaxItem::class.java)?.size ?: v.size)
                else -> false
            }) fail(f.name, "Invalid data element.", ErrorCode.FormatOfDataElementsInvalid)
        }
        // Runs only after every field passed; the rule class is built through its no-argument
        // constructor on each call.
        value.javaClass.getAnnotation(Conditional::class.java)?.let {
            @Suppress("UNCHECKED_CAST")
            (it.using.java.getDeclaredConstructor().newInstance() as ConditionalRule<Any>).validate(value)
        }
        // Lists are walked last, so a parent's own fields and rule fail before any nested item
        // does; null items are skipped.
        lists.forEach { list -> list.forEach { it?.let(::validate) } }
    }

    internal fun fail(field: String, description: String, code: ErrorCode): Nothing =
        throw ValidationException(field, description, code)
}
