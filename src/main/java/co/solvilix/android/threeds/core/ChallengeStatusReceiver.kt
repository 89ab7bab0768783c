/*
 * Callback that doChallenge hands to the challenge activity. Each method stands for one way a
 * challenge ends: completion, cancel, time-out, protocol error or runtime error.
 */
package co.solvilix.android.threeds.core

import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent

/**
 * Receives the end of a challenge.
 */
interface ChallengeStatusReceiver {
    fun completed(event: CompletionEvent)
    fun cancelled()
    fun timedout()
    fun protocolError(protocolErrorEvent: ProtocolErrorEvent)
    fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent)
}
