/*
 * Loads the decoded acsHTML into the screen's WebView and routes both WebViewClient overloads to
 * catchForm. Any navigation to FORM_ACTION is reported through send and stopped; every other URL
 * loads normally.
 */
package app.challenge.viewmodel

import android.net.Uri
import android.util.Base64
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import co.solvilix.android.threeds.R

/**
 * HTML challenge (ACS UI type 05): shows the base64url-decoded acsHTML. The page's form is sent
 * to [FORM_ACTION]; that navigation is caught and its query string reported as htmlDataEntry.
 */
class HtmlChallengeFragment : ChallengeFragment() {
    /**
     * Null hides the base submit button; the page's own form submits.
     */
    override val submitLabel: String?
        get() = null

    override fun bind(view: View) {
        view.find<WebView>(R.id.challenge_webview).apply {
            visibility = View.VISIBLE
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String) = catchForm(url)

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
                    catchForm(request.url.toString())
            }
            // A null acsHTML decodes to an empty page.
            val html = Base64.decode(challenge.acsHTML.orEmpty(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            loadDataWithBaseURL(null, String(html, Charsets.UTF_8), "text/html", "UTF-8", null)
        }
    }

    private fun catchForm(url: String): Boolean {
        if (!url.startsWith(FORM_ACTION, ignoreCase = true)) return false
        send { onHtmlDataEntrySubmitted(Uri.parse(url).encodedQuery) }
        // True keeps the WebView from loading the form's target.
        return true
    }

    companion object {
        const val FORM_ACTION = "https://emv3ds/challenge"
    }
}
