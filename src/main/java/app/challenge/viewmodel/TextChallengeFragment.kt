/*
 * Makes the entry field visible, then submits its text as typed, with an empty string when nothing
 * was entered.
 */
package app.challenge.viewmodel

import android.view.View
import android.widget.EditText
import co.solvilix.android.threeds.R

/**
 * Text entry challenge (ACS UI type 01), e.g. an OTP.
 */
class TextChallengeFragment : ChallengeFragment() {
    override fun bind(view: View) {
        view.find<View>(R.id.challenge_entry).visibility = View.VISIBLE
    }

    /**
     * Text is read at click time, not when the screen is built.
     */
    override fun ChallengeEventListener.submit(view: View) =
        onDataEntrySubmitted(view.find<EditText>(R.id.challenge_entry).text.toString(), whitelisting)
}
