package co.solvilix.android.threeds.core

import co.solvilix.android.threeds.customization.ToolbarCustomization
import co.solvilix.android.threeds.customization.UiCustomization

/**
 * The SDK's settings.
 *
 * @property sdkMaximumTimeoutMins The EMV SDK maximum challenge time-out (at least 5 minutes).
 * @property sdkMaximumTimeoutMillis The same time-out in milliseconds.
 * @property requestMaximumTimeoutMillis The time-out of one HTTP request.
 * @property challengeProcessingScreenMinimumTime How long the processing screen shows at least, in ms.
 */
data class ThreeDSConfig(
    val uiCustomization: UiCustomization? = UiCustomization(ToolbarCustomization()),
    val sdkMaximumTimeoutMins: Int = 5,
    val sdkMaximumTimeoutMillis: Long = sdkMaximumTimeoutMins * 60_000L,
    val requestMaximumTimeoutMillis: Long = 10_000,
    val challengeProcessingScreenMinimumTime: Long = 500
) {
    /**
     * Uses every default: 5 minutes, so sdkMaximumTimeoutMillis is 300,000. If both fields are
     * passed, the millis value is not checked against the minutes.
     */
    companion object {
        val default = ThreeDSConfig()
    }
}
