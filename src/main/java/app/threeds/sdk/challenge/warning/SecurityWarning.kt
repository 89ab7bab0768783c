package app.threeds.sdk.challenge.warning

/**
 * Security warnings of the EMV device information (SW), with their code as value.
 */
enum class SecurityWarning(val value: String) {
    /** The device is rooted. */
    ROOTED("SW01"),
    /** The integrity of the SDK has been tampered with. */
    TAMPERED("SW02"),
    /** The app runs on an emulator. */
    EMULATOR("SW03"),
    /** A debugger is attached to the app. */
    DEBUGGER_ATTACHED("SW04"),
    /** The OS version is not supported. */
    OS_NOT_SUPPORTED("SW05")
}
