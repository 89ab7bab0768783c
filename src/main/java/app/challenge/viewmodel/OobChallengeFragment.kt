package app.challenge.viewmodel

import android.view.View

/**
 * Out-of-band challenge (ACS UI type 04): the cardholder confirms elsewhere, then continues here.
 */
class OobChallengeFragment : ChallengeFragment() {
    /**
     * Without oobContinueLabel, no continue button is shown.
     */
    override val submitLabel: String?
        get() = challenge.oobContinueLabel

    override fun ChallengeEventListener.submit(view: View) = onOOBChallengeContinue(whitelisting)
}
