/*
 * Carries a nullable error code alongside a non-null error message.
 */
package co.solvilix.android.threeds.events

data class RuntimeErrorEvent(
    val errorCode: String?,
    val errorMessage: String
) {
  companion object {
    /**
     * One shared instance, created when the companion object initialises and reused by every
     * caller.
     */
    val default: RuntimeErrorEvent = RuntimeErrorEvent(
        errorCode = "999",
        errorMessage = "Runtime Exception"
    )
  }
}
