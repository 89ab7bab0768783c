package co.solvilix.android.threeds.data.validation

import kotlin.annotation.AnnotationTarget.FIELD

// Field rules that Validator checks (null passes). A breach is EMV error 101 for Equal, else 203.

/** The value (an enum's `value` or a String) equals [value]. */
@Target(FIELD) annotation class Equal(val value: String)

/** A list holds at most [size] items. */
@Target(FIELD) annotation class MaxItem(val size: Int)

/** A String has at most [length] characters. */
@Target(FIELD) annotation class MaxLength(val length: Int)

/** A String is not blank. */
@Target(FIELD) annotation class NotEmpty

/** A String is a canonical UUID. */
@Target(FIELD) annotation class UUID
