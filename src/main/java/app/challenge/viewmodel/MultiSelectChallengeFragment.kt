package app.challenge.viewmodel

import android.view.View
import android.widget.CheckBox

/**
 * Multi-select challenge (ACS UI type 03): sends the chosen values joined by ",".
 */
class MultiSelectChallengeFragment : ChallengeFragment() {
    override fun bind(view: View) = addOptions(view) { CheckBox(it) }

    /**
     * E.g. checking values "a" and "c" sends "a,c"; checking none sends "".
     */
    override fun ChallengeEventListener.submit(view: View) =
        onDataEntrySubmitted(selectedValues(view).joinToString(","), whitelisting)
}
