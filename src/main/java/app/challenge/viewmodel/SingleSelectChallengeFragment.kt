package app.challenge.viewmodel

import android.view.View
import android.widget.RadioButton

/**
 * Single-select challenge (ACS UI type 02): sends the chosen item's value.
 */
class SingleSelectChallengeFragment : ChallengeFragment() {
    override fun bind(view: View) = addOptions(view) { RadioButton(it) }

    /**
     * Sends a null dataEntry when nothing is chosen.
     */
    override fun ChallengeEventListener.submit(view: View) =
        onDataEntrySubmitted(selectedValues(view).firstOrNull(), whitelisting)
}
