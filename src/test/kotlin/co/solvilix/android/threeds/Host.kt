package co.solvilix.android.threeds

import android.app.Activity
import android.content.Intent
import android.os.Looper
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.ui.ChallengeActivity
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import threedsserver.StandInServer

/**
 * A host app as the tests play it: an activity, a ThreeDS on it and a listener that records what it
 * hears (a TransactionStatus, "unsupported" or the failure's message).
 */
class Host(val server: StandInServer = StandInServer()) : ThreeDSListener {
    /**
     * Everything the listener hears, in order; next() takes from the head.
     */
    val heard = LinkedBlockingQueue<Any>()
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val threeDS = ThreeDS(activity).apply { setThreeDSListener(this@Host) }

    override fun onCompleted(transStatus: TransactionStatus) { heard += transStatus }
    override fun onUnsupported() { heard += "unsupported" }
    override fun onFailure(e: Throwable) { heard += e.message.orEmpty() }

    /** The next thing the listener hears, while the main looper runs. */
    fun next(): Any? {
        waitUntil { heard.isNotEmpty() }
        return heard.poll()
    }

    /** Authorizes a challenge of the given ACS UI type and returns the Intent the SDK started. */
    fun challenge(uiType: String = "01"): Intent {
        // With the CHALLENGE outcome the SDK starts ChallengeActivity instead of answering the
        // listener.
        threeDS.authorizeTransaction(server.register(StandInServer.Outcome.CHALLENGE, uiType))
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** Does the system's part: launches the ChallengeActivity the SDK started. */
    fun launch(uiType: String = "01"): ChallengeActivity =
        Robolectric.buildActivity(ChallengeActivity::class.java, challenge(uiType)).setup().get()
}

/** Lets the main looper and the SDK's background work go on until [condition] holds. */
fun waitUntil(condition: () -> Boolean) {
    // 400 rounds of 100 ms looper time and 25 ms real sleep: about 40 s looper time, 10 s real.
    repeat(400) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The real sleep lets background threads move on; idling the looper alone would not.
        Thread.sleep(25)
    }
    throw AssertionError("Timed out waiting.")
}
