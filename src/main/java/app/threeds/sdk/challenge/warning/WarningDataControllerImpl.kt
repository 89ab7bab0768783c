package app.threeds.sdk.challenge.warning

import android.os.Build
import android.os.Debug
import java.io.File

/**
 * Checks the device for root (an `su` binary in one of [suPaths]), an emulator, an attached
 * debugger and an OS version below [MIN_SDK_VERSION].
 */
class WarningDataControllerImpl(private val suPaths: List<String> = SU_PATHS) : WarningDataController {

    /**
     * Every check runs again on each call. The list follows enum order, and TAMPERED is never
     * reported here.
     */
    override fun getWarnings(): List<SecurityWarning> = listOfNotNull(
        SecurityWarning.ROOTED.takeIf { suPaths.any { File(it).exists() } },
        SecurityWarning.EMULATOR.takeIf {
            // The ^ binds only to generic, so generic must start the value; the other marks match
            // anywhere, ignoring case. For example, MODEL "Android SDK built for x86" matches.
            listOf(Build.FINGERPRINT, Build.MODEL, Build.PRODUCT, Build.HARDWARE).any { EMULATOR_MARKS.containsMatchIn(it) }
        },
        SecurityWarning.DEBUGGER_ATTACHED.takeIf { Debug.isDebuggerConnected() },
        SecurityWarning.OS_NOT_SUPPORTED.takeIf { Build.VERSION.SDK_INT < MIN_SDK_VERSION }
    )

    companion object {
        /** The lowest Android API level the SDK supports: 21, Lollipop. */
        const val MIN_SDK_VERSION = Build.VERSION_CODES.LOLLIPOP

        // Only the default; the constructor accepts another list.
        private val SU_PATHS = listOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"
        )

        /** Build values of the Android emulator images (goldfish and ranchu are its virtual hardware). */
        private val EMULATOR_MARKS =
            Regex("^generic|emulator|sdk_gphone|google_sdk|Android SDK built for|goldfish|ranchu", RegexOption.IGNORE_CASE)
    }
}
