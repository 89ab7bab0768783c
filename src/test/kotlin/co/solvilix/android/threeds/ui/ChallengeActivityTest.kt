/*
 * Robolectric tests that drive ChallengeActivity through each ACS UI type against the local HTTPS
 * server held by Host. Each screen-driven test launches with a UI type from "01" to "05" and waits
 * for the info text the server sends. It then acts on the screen through the helper extensions and
 * ends by consuming the listener's result from host.next(). Some tests finish by checking the last
 * decrypted CReq in host.server.received. Two tests need no server exchange: one checks that an
 * unreadable challenge is reported, the other checks the progress screen's logo.
 */
package co.solvilix.android.threeds.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import co.solvilix.android.threeds.Host
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import co.solvilix.android.threeds.waitUntil
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChallengeActivityTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own Host, and close()
     * shuts its server down after the test.
     */
    private val host = Host()

    @After
    fun close() = host.server.close()

    /**
     * Waits until the info text starts with text. The default matches the server's first screen,
     * "Enter the code we sent to your phone.", so it passes before any answer has been sent.
     */
    private fun ChallengeActivity.screen(text: String = "Enter the code") =
        waitUntil { findViewById<TextView>(R.id.challenge_info_text)?.text?.startsWith(text) == true }

    private fun ChallengeActivity.click(id: Int) = findViewById<TextView>(id).performClick()

    /**
     * Checks every option whose tag is one of values and leaves the other options as they are.
     */
    private fun ChallengeActivity.choose(vararg values: String) =
        findViewById<android.view.ViewGroup>(R.id.challenge_options).run {
            (0 until childCount).map { getChildAt(it) as CompoundButton }.filter { it.tag in values }.forEach { it.isChecked = true }
        }

    /** The job's end: the listener hears AUTHENTICATED and the activity finishes. */
    private fun ChallengeActivity.authenticated() {
        assertEquals(TransactionStatus.AUTHENTICATED, host.next())
        waitUntil { isFinishing }
    }

    @Test
    fun activityWithUnreadableChallengeReportsRuntimeError() {
        val heard = mutableListOf<String>()
        // The proxy records every receiver call as "name [args]", so the assertion below proves
        // that exactly one call, runtimeError, was made.
        ChallengeActivity.challengeStatusReceiver = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ChallengeStatusReceiver::class.java)) { _, m, args ->
            heard += "${m.name} ${args?.toList()}"
        } as ChallengeStatusReceiver
        val info = ChallengeInformation("t", "a", "not a JWS", "s", null, "2.1.0", "ref")
        val intent = Intent().putExtra(ChallengeActivity.EXTRA_CHALLENGE_PARAMETERS, info)
        val activity = Robolectric.buildActivity(ChallengeActivity::class.java, intent).setup().get()
        // With an unreadable challenge, setup() alone must report the error and finish the
        // activity, without any screen or server exchange.
        assertEquals(listOf("runtimeError [${RuntimeErrorEvent.default}]"), heard)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun textChallengeAnsweredWrongThenRight() = host.launch("01").run {
        screen()
        assertEquals("Secure Checkout", title)
        findViewById<EditText>(R.id.challenge_entry).setText("0000")
        click(R.id.challenge_submit)
        // The wrong entry "0000" makes the server count one try, which leaves 3 - 1 = 2. The entry
        // "1234" is the server's default answer for UI type "01".
        screen("That was not right; 2 tries left.")
        findViewById<EditText>(R.id.challenge_entry).setText("1234")
        click(R.id.challenge_submit)
        authenticated()
    }

    @Test
    fun singleSelectChallenge() = host.launch("02").run {
        screen()
        // The default answer for "02" is "2".
        choose("2")
        click(R.id.challenge_submit)
        authenticated()
    }

    @Test
    fun multiSelectChallenge() = host.launch("03").run {
        screen()
        // The default answer for "03" is "1,3", and the server compares the entries as sets, so
        // the order of choice does not matter.
        choose("1", "3")
        click(R.id.challenge_whitelisting)
        click(R.id.challenge_submit)
        authenticated()
        assertEquals("Y", host.server.received.last()["whitelistingDataEntry"])
    }

    @Test
    fun oobChallenge() = host.launch("04").run {
        screen()
        // For "04" the server accepts any CReq whose oobContinue is true, with no entry to check.
        click(R.id.challenge_submit)
        authenticated()
    }

    @Test
    fun htmlChallengeCatchesTheFormPost() = host.launch("05").run {
        screen()
        val webView = findViewById<WebView>(R.id.challenge_webview)
        // The test hands the form's GET URL to the WebView client, as a browser would on submit.
        // The server expects challengeHTMLDataEntry to be exactly "otp=1234".
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://emv3ds/challenge?otp=1234")
        authenticated()
    }

    @Test
    fun resendAsksForANewCode() = host.launch("01").run {
        screen()
        click(R.id.challenge_resend)
        screen("A new code has been sent to you.")
        // The server answers a resend with a new, unfinished screen, so the activity stays open.
        assertEquals("Y", host.server.received.last()["resendChallenge"])
    }

    @Test
    fun cancelReportsAndTellsTheAcs() = host.launch("01").run {
        screen()
        shadowOf(this).clickMenuItem(R.id.cancel_menu)
        assertEquals("Cancelled.", host.next())
        waitUntil { isFinishing }
        // The server answers challengeCancel with transStatus "N".
        assertEquals("01", host.server.received.last()["challengeCancel"])
    }

    @Test
    fun processingScreenShowsALogoSetBeforeItIsShown() {
        // The logo is set before show() only on withLogo. Idling the main looper runs the posted
        // work of show(0), and only then are the visibilities compared.
        val withLogo = ProgressView.newInstance(host.activity).apply { logoDrawable = ColorDrawable(Color.BLUE) }
        val plain = ProgressView.newInstance(host.activity)
        withLogo.show(0)
        plain.show(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(withLogo, plain).map { it.logo.visibility })
    }
}
