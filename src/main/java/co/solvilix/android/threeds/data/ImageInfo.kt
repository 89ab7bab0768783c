package co.solvilix.android.threeds.data

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Images in the Challenge UI or Informational UI.
 *
 * @property medium medium density image, or null
 * @property high high density image, or null
 * @property extraHigh extra-high density image, or null
 */
@Parcelize
data class ImageInfo(
    val medium: String? = null,
    val high: String? = null,
    val extraHigh: String? = null
) : Parcelable
