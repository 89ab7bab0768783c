package co.solvilix.android.threeds.data.models

import android.os.Parcelable
import co.solvilix.android.threeds.data.conditional.Conditional
import co.solvilix.android.threeds.data.conditional.MessageExtensionConditional
import co.solvilix.android.threeds.data.validation.MaxLength
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

/**
 * EMV 3DS defined message extension that can be provided to allow the DS to provide additional information to
 * the ACS in support of an optional feature that a DS or payment system wishes to provide. This field will be
 * included in the areq message.
 */
@Parcelize
@Conditional(using = MessageExtensionConditional::class)
data class MessageExtension(

    /**
     * A globally unique identifier that indicates the owner of the data, e.g. American Express and includes a "-"
     * character separator between the components of the identifier string.
     */
    @MaxLength(length = 64)
    val id: String? = null,

    /**
     * The message extension name identifies the specific name of the data.
     */
    @MaxLength(length = 64)
    val name: String? = null,

    /**
     * Any data alphanumeric, objects or array can be provided that shall be added to the areq message.
     * This field should contain the contents of name/data pair of the extension to be sent.
     */
    val data: Map<String, @RawValue Any>? = null,

    /**
     * An indication, from the perspective of the sender of the message extension, of whether the extension
     * is either “critical” or “non-critical”.
     */
    val criticalityIndicator: Boolean = false
) : Parcelable
