package app.challenge.viewmodel

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.WhitelistingDataEntry
import com.ults.listeners.BaseSdkChallenge

/**
 * A challenge screen built from the CRes in argument [ARG_CHALLENGE]. Views whose text the CRes
 * leaves out stay hidden; every action shows the processing screen before it reaches [listener].
 */
abstract class ChallengeFragment : Fragment(R.layout.fragment_challenge), ChallengeActivityAware, BaseSdkChallenge {
    override var listener: ChallengeEventListener? = null

    /**
     * Read from the arguments on each access, so it survives re-creation. A missing argument
     * throws.
     */
    protected val challenge: ChallengeResponse
        get() = requireArguments().getParcelable(ARG_CHALLENGE)!!

    /**
     * Y or N from the whitelisting box, or null when the CRes asks no whitelisting question.
     */
    protected val whitelisting: WhitelistingDataEntry?
        get() = requireView().find<CheckBox>(R.id.challenge_whitelisting)
            .takeIf { it.visibility == View.VISIBLE }
            ?.let { if (it.isChecked) WhitelistingDataEntry.Y else WhitelistingDataEntry.N }

    /**
     * Text of the submit button; without it no button is shown.
     */
    protected open val submitLabel: String?
        get() = challenge.submitAuthenticationLabel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val c = challenge
        // Each view is filled and revealed only when the CRes has its text. With null, it is left
        // untouched.
        view.show(R.id.challenge_header, c.challengeInfoHeader)
        view.show(R.id.challenge_info_label, c.challengeInfoLabel)
        view.show(R.id.challenge_info_text, c.challengeInfoText)
        view.expander(R.id.why_info_label, R.id.why_info_text, c.whyInfoLabel, c.whyInfoText)
        view.expander(R.id.expand_info_label, R.id.expand_info_text, c.expandInfoLabel, c.expandInfoText)
        view.show(R.id.challenge_whitelisting, c.whitelistingInfoText)
        // Resend also reports the current whitelisting choice.
        view.show(R.id.challenge_resend, c.resendInformationLabel)
            ?.setOnClickListener { send { onResendChallengeInfo(whitelisting) } }
        // submitLabel is overridable: the HTML screen returns null to drop the button, and the OOB
        // screen uses oobContinueLabel.
        view.show(R.id.challenge_submit, submitLabel)?.setOnClickListener { send { submit(view) } }
        // bind runs after the common views are set, so a subclass can rely on them.
        bind(view)
    }

    /**
     * Sets up this screen's entry views.
     */
    protected open fun bind(view: View) = Unit

    /**
     * Reports this screen's entry when the submit button is clicked.
     */
    protected open fun ChallengeEventListener.submit(view: View) = Unit

    /**
     * With no listener, nothing happens, not even the processing screen.
     */
    protected fun send(event: ChallengeEventListener.() -> Unit) {
        listener?.run {
            // The processing screen is shown before the event is reported.
            onProcessingScreenShow()
            event()
        }
    }

    /**
     * Adds one button per challengeSelectInfo item, its value kept as the tag.
     */
    protected fun addOptions(view: View, button: (Context) -> CompoundButton) {
        val options = view.find<ViewGroup>(R.id.challenge_options).apply { visibility = View.VISIBLE }
        // A CRes without challengeSelectInfo leaves the group empty.
        challenge.challengeSelectInfoList.orEmpty().forEach {
            options.addView(button(view.context).apply { text = it.label; tag = it.value })
        }
    }

    /**
     * Values of the checked options, in the CRes's order.
     */
    protected fun selectedValues(view: View): List<String> {
        val options = view.find<ViewGroup>(R.id.challenge_options)
        // Every child is a CompoundButton added by addOptions, and its tag holds the item's value.
        return (0 until options.childCount).map { options.getChildAt(it) as CompoundButton }
            .filter { it.isChecked }.map { it.tag as String }
    }

    /**
     * Returns null and changes nothing when text is null, so callers attach listeners with ?.
     */
    private fun View.show(id: Int, text: String?): TextView? =
        text?.let { find<TextView>(id).apply { this.text = it; visibility = View.VISIBLE } }

    /**
     * A clicked label shows or hides its text.
     */
    private fun View.expander(labelId: Int, textId: Int, label: String?, text: String?) {
        // The body text is set even when null. The body stays as it is until its label is clicked.
        val body = find<TextView>(textId).apply { this.text = text }
        show(labelId, label)?.setOnClickListener {
            // A click shows a hidden body and hides a shown one. With no text, it is always
            // hidden.
            body.visibility = if (text != null && body.visibility != View.VISIBLE) View.VISIBLE else View.GONE
        }
    }

    /**
     * A view of this screen's layout, which always holds [id].
     */
    protected fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    companion object {
        const val ARG_CHALLENGE = "ChallengeFragment.challenge"
    }
}
