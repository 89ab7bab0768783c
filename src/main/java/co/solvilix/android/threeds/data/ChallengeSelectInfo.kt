package co.solvilix.android.threeds.data

import android.os.Parcelable

import co.solvilix.android.threeds.data.serialization.ChallengeSelectInfoDeserializer
import co.solvilix.android.threeds.data.serialization.ChallengeSelectInfoSerializer

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonSerialize

import kotlinx.android.parcel.Parcelize

/**
 * Selectable Items in the Challenge User Interface.
 *
 * @property label String of the label associated with the corresponding value,
 * this will be displayed in the UI.
 * @property value String that provides the user option to be displayed in the UI.
 */
@JsonSerialize(using = ChallengeSelectInfoSerializer::class)
@JsonDeserialize(using = ChallengeSelectInfoDeserializer::class)
@Parcelize
data class ChallengeSelectInfo internal constructor(
    val label: String,
    val value: String
) : Parcelable
