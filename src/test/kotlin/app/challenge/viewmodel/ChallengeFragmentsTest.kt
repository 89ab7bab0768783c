/*
 * Drives each challenge fragment inside a Robolectric activity with a fixed CRes and records its
 * listener calls as short strings, so each test compares the event order with one list. Options
 * are picked by clicking children of the options group before a control is pressed. The HTML case
 * checks both the decoded page and which navigations the WebView client intercepts.
 */
package app.challenge.viewmodel

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.ChallengeSelectInfo
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.WhitelistingDataEntry
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChallengeFragmentsTest {
    /**
     * Shared by every show in one test, so the events of later fragments are appended after
     * earlier ones.
     */
    private val events = mutableListOf<String>()
    /**
     * Each callback records a tag plus its arguments, with null printed as "null"; dismissal is
     * not recorded.
     */
    private val recorder = object : ChallengeEventListener {
        override fun onDataEntrySubmitted(d: String?, w: WhitelistingDataEntry?) { events += "data $d $w" }
        override fun onHtmlDataEntrySubmitted(d: String?) { events += "html $d" }
        override fun onOOBChallengeContinue(w: WhitelistingDataEntry?) { events += "oob $w" }
        override fun onResendChallengeInfo(w: WhitelistingDataEntry?) { events += "resend $w" }
        override fun onProcessingScreenShow() { events += "show" }
        override fun onProcessingScreenDismiss() = Unit
    }

    private fun show(fragment: ChallengeFragment, resend: String? = null, whitelisting: String? = null, html: String? = null): View {
        // Three select items carry values "1" to "3" and labels "Item 1" to "Item 3"; resend,
        // whitelisting and HTML come only from the parameters.
        val cres = ChallengeResponse(
            messageType = MessageType.CHALLENGE_RESPONSE, messageVersion = "2.1.0", threeDSServerTransID = "t",
            acsTransID = "a", sdkTransID = "s", challengeCompletionInd = ChallengeCompletionIndicator.N,
            submitAuthenticationLabel = "Submit", oobContinueLabel = "Continue", resendInformationLabel = resend,
            whitelistingInfoText = whitelisting, acsHTML = html,
            challengeSelectInfoList = (1..3).map { ChallengeSelectInfo("Item $it", "$it") }
        )
        // The arguments and the listener are set before commitNow, which brings the fragment up to
        // a created view.
        fragment.arguments = Bundle().apply { putParcelable(ChallengeFragment.ARG_CHALLENGE, cres) }
        fragment.listener = recorder
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView()
    }

    private fun View.click(id: Int, vararg options: Int) {
        // Indices pick children of the options group before the target control is clicked, so the
        // selections are in place at submit.
        options.forEach { requireViewById<ViewGroup>(R.id.challenge_options).getChildAt(it).performClick() }
        requireViewById<View>(id).performClick()
    }

    @Test
    fun textEntryWithWhitelistingAndResend() {
        val view = show(TextChallengeFragment(), resend = "Resend", whitelisting = "Trust")
        view.requireViewById<EditText>(R.id.challenge_entry).setText("1234")
        view.click(R.id.challenge_whitelisting)
        view.click(R.id.challenge_submit)
        view.click(R.id.challenge_resend)
        // Each submit and resend is preceded by "show", and the earlier whitelisting click makes
        // both carry Y.
        assertEquals(listOf("show", "data 1234 Y", "show", "resend Y"), events)
    }

    @Test
    fun selectionsSendValuesAndHideUnsetControls() {
        val single = show(SingleSelectChallengeFragment())
        // Without a resend label or whitelisting text, those controls are GONE.
        for (id in listOf(R.id.challenge_resend, R.id.challenge_whitelisting)) assertEquals(View.GONE, single.requireViewById<View>(id).visibility)
        single.click(R.id.challenge_submit, 1, 2)
        show(MultiSelectChallengeFragment()).click(R.id.challenge_submit, 0, 2)
        show(OobChallengeFragment()).click(R.id.challenge_submit)
        // Single select keeps the last click, so index 2 gives value 3; multi select joins values
        // 1 and 3 with a comma; OOB reports no whitelisting.
        assertEquals(listOf("show", "data 3 null", "show", "data 1,3 null", "show", "oob null"), events)
    }

    @Test
    fun htmlFormSubmissionIsCaught() {
        val html = "<form action='https://emv3ds/challenge'><input name='otp'/></form>??>"
        // The page goes in as URL-safe Base64 without padding, and the fragment must hand the
        // exact original text to the WebView.
        val encoded = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(html.toByteArray())
        val webView = show(HtmlChallengeFragment(), html = encoded).requireViewById<WebView>(R.id.challenge_webview)
        assertEquals(html, shadowOf(webView).lastLoadDataWithBaseURL.data)
        val client = shadowOf(webView).webViewClient
        // A URL other than the form's target is left to the WebView (false) and reports nothing.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/?otp=1"))
        // The match ignores the letter case of scheme and host, and the query after the ? is what
        // reaches the listener, as "otp=1234".
        assertTrue(client.shouldOverrideUrlLoading(webView, "HTTPS://EMV3DS/challenge?otp=1234"))
        assertEquals(listOf("show", "html otp=1234"), events)
    }
}
