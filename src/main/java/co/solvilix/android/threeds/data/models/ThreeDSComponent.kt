package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * The 3DS component that detected an error (EMV errorComponent).
 */
enum class ThreeDSComponent(@JsonValue val value: String) {
    /**
     * Jackson uses the one-letter code; C marks errors this SDK detected.
     */
    THREE_DS_SDK("C"),
    THREE_DS_SERVER("S"),
    DIRECTORY_SERVER("D"),
    ACS("A")
}
