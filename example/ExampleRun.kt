package example

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.ui.ChallengeActivity
import co.solvilix.android.threeds.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import threedsserver.StandInServer
import threedsserver.StandInServer.Outcome

/**
 * Runs the example host app against the stand-in 3DS Server and ACS and prints each outcome:
 * `mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() = StandInServer().use { server ->
        pay("frictionless", server.register(Outcome.FRICTIONLESS), "Completed: AUTHENTICATED")
        pay("unsupported", server.register(Outcome.UNSUPPORTED), "Unsupported")
        pay("declined", server.register(Outcome.DECLINED), "Failed: Authentication failed.")
        // Closing the server right after registering leaves a URL that nothing answers, so the
        // SDK's request fails.
        val down = StandInServer().run { register(Outcome.FRICTIONLESS).also { close() } }
        // Only this prefix is checked, because the rest of the message depends on the connection
        // error.
        pay("server down", down, "Failed: ")
        pay("challenge", server.register(Outcome.CHALLENGE, "01"), "Completed: AUTHENTICATED") {
            fun info() = findViewById<TextView>(R.id.challenge_info_text)?.text?.toString().orEmpty()
            fun answer(code: String) {
                findViewById<EditText>(R.id.challenge_entry)!!.setText(code)
                findViewById<TextView>(R.id.challenge_submit)!!.performClick()
            }
            // Typing waits for the first challenge screen to show its info text.
            waitUntil { info().startsWith("Enter") }
            // A wrong code comes first. The ACS answers with a new screen that tells how many
            // tries remain.
            answer("0000")
            waitUntil { info().startsWith("That") }
            println("challenge: ${info()}")
            assertEquals("That was not right; 2 tries left.", info())
            // The right code ends the challenge, so the host shows the completed outcome.
            answer("1234")
        }
    }

    /**
     * Launches the host app for [url] and clicks Pay; [challenge], if given, plays the screens of
     * the ChallengeActivity the SDK started (launched here, as the system would). Prints and checks
     * the outcome the host app shows.
     */
    private fun pay(name: String, url: String, expected: String, challenge: (ChallengeActivity.() -> Unit)? = null) {
        val app = Robolectric.buildActivity(ExampleActivity::class.java, Intent().putExtra(ExampleActivity.EXTRA_URL, url)).setup()
        val host = app.get()
        host.pay.performClick()
        if (challenge != null) {
            // Robolectric only records the start of ChallengeActivity. It is launched here from
            // the recorded Intent, as the system would.
            waitUntil { shadowOf(host).peekNextStartedActivity() != null }
            Robolectric.buildActivity(ChallengeActivity::class.java, shadowOf(host).nextStartedActivity).setup().get().challenge()
        }
        // Outcomes arrive from a background thread, so this waits until the host shows one.
        waitUntil { host.status.text.isNotEmpty() }
        println("$name: ${host.status.text}")
        assertTrue("$name: ${host.status.text}", host.status.text.startsWith(expected))
        // Tearing the host down runs onDestroy, which releases the SDK before the next payment.
        app.pause().stop().destroy()
    }
}
