package co.solvilix.android.threeds.data

import co.solvilix.android.threeds.data.models.MessageType

/**
 * Fields every EMV 3DS message carries.
 */
interface ThreeDSObject {
    /**
     * The MessageType names the message by its code, such as CRes.
     */
    val messageType: MessageType
    val messageVersion: String
}
