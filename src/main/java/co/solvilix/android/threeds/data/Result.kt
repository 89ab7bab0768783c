package co.solvilix.android.threeds.data

import co.solvilix.android.threeds.errors.DataParameterUnavailability

/**
 * Outcome of reading one device parameter: its value, or why it is unavailable.
 */
sealed class Result {
    /**
     * A Success built directly may hold a blank string; only toResult turns blanks into a failure.
     */
    data class Success(val value: String) : Result()
    data class Failure(val reason: DataParameterUnavailability) : Result()

    /**
     * The value on success, the reason's EMV code (RE01..RE04) on failure.
     */
    fun getResultString(): String = when (this) {
        is Success -> value
        is Failure -> reason.value
    }
}

/**
 * A null or blank string is a [DataParameterUnavailability.NullOrBlankValue] failure, anything else a success.
 */
fun String?.toResult(): Result =
    if (isNullOrBlank()) Result.Failure(DataParameterUnavailability.NullOrBlankValue) else Result.Success(this)
