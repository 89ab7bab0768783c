/*
 * Parcelable bundle of challenge transaction identifiers, signed ACS content, message version and
 * SDK reference number, where only threeDSRequestorAppURL may be null.
 */
package co.solvilix.android.threeds.data.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class ChallengeInformation internal constructor(
    val threeDSServerTransactionID: String,
    val acsTransactionID: String,
    val acsSignedContent: String,
    val sdkTransID: String,
    val threeDSRequestorAppURL: String?,
    val messageVersion: String,
    val sdkReferenceNumber: String
) : Parcelable
