/*
 * Actions from challenge screens; ChallengeFragment.send calls onProcessingScreenShow just before
 * each.
 */
package app.challenge.viewmodel

import co.solvilix.android.threeds.data.models.WhitelistingDataEntry

/**
 * Receives what the cardholder does on a challenge screen.
 */
interface ChallengeEventListener {
    /**
     * dataEntry is null when a single-select screen has no option checked.
     */
    fun onDataEntrySubmitted(dataEntry: String?, whitelistingDataEntry: WhitelistingDataEntry?)

    fun onHtmlDataEntrySubmitted(htmlDataEntry: String?)

    fun onOOBChallengeContinue(whitelistingDataEntry: WhitelistingDataEntry?)

    fun onResendChallengeInfo(whitelistingDataEntry: WhitelistingDataEntry?)

    fun onProcessingScreenShow()

    fun onProcessingScreenDismiss()
}
