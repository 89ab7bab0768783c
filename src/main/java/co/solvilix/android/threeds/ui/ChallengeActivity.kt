/*
 * Runs a 3DS2 challenge screen. The activity reads the ChallengeInformation extra, shows the
 * processing dialog and builds a ChallengeViewModel that reports to the static
 * challengeStatusReceiver. Each result the view model publishes first waits for the processing
 * dialog to close. Then it either ends the activity or swaps in a fragment chosen by the ACS UI
 * type. Fragments call back through the ChallengeEventListener methods, each of which copies the
 * view model's base parameters with its own fields and launches another request, so the screen
 * loops until completion, failure, cancel or the view model's done signal.
 */
package co.solvilix.android.threeds.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.challenge.viewmodel.ChallengeActivityAware
import app.challenge.viewmodel.ChallengeEventListener
import app.challenge.viewmodel.ChallengeFragment
import app.challenge.viewmodel.ChallengeFragmentFactory
import app.challenge.viewmodel.ChallengeViewModel
import app.challenge.viewmodel.ChallengeViewModelFactory
import app.challenge.viewmodel.FallbackChallenge
import app.challenge.viewmodel.HtmlChallengeFragment
import app.challenge.viewmodel.MultiSelectChallengeFragment
import app.challenge.viewmodel.OobChallengeFragment
import app.challenge.viewmodel.SingleSelectChallengeFragment
import app.challenge.viewmodel.TextChallengeFragment
import app.challenge.security.ChallengeParametersBuilder
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.customization.UiCustomization
import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.data.models.ChallengeCancelSource
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.data.models.ChallengeEvent
import co.solvilix.android.threeds.data.models.ChallengeEventType
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ResendChallenge
import co.solvilix.android.threeds.data.models.WhitelistingDataEntry
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import com.ults.listeners.BaseSdkChallenge
import com.ults.listeners.SdkChallengeInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Activity for handling 3DS2 Challenge flow.
 */
class ChallengeActivity : AppCompatActivity(), ChallengeEventListener, SdkChallengeInterface {
    private lateinit var viewModelFactory: ChallengeViewModelFactory
    private lateinit var challengeInfo: ChallengeInformation
    /**
     * Stays null when building the view model throws in onCreate, so every callback below that
     * uses ?. does nothing in that case.
     */
    private var challengeViewModel: ChallengeViewModel? = null

    /**
     * Read from the global config on first access, not at construction.
     */
    private val uiCustomization: UiCustomization? by lazy { ThreeDSConfig.default.uiCustomization }
    private val progressDialog by lazy { ProgressView.newInstance(this) }

    private fun observeData() {
        // Both observers are bound to this activity's lifecycle, so results that arrive while it
        // is stopped are delivered on restart.
        challengeViewModel?.result?.observe(this, Observer { handleChallengeResponse(it) })
        challengeViewModel?.done?.observe(this, Observer { finish() })
    }

    private fun showProcessingDialog() {
        // Each call resets the start time in ProgressView, so the minimum time counts again from
        // this call even if the dialog is already visible.
        progressDialog.show(ThreeDSConfig.default.challengeProcessingScreenMinimumTime)
    }

    private fun dismissProcessingDialog(onDismissed: (() -> Unit)? = null) {
        // ProgressView returns without calling onDismissed when the dialog is not showing.
        // Otherwise it calls it at once or after the rest of the minimum time has passed.
        progressDialog.dismiss { onDismissed?.invoke() }
    }

    private fun finishWithRuntimeErrorEvent() {
        // The receiver is the shared static one and may be null, in which case the activity only
        // finishes.
        challengeStatusReceiver?.runtimeError(RuntimeErrorEvent.default)
        finish()
    }

    private fun showChallengeFragment(challengeResponse: ChallengeResponse) {
        // Any other UI type maps to null, so no transaction runs and the current fragment stays on
        // screen.
        val fragmentClass = when (challengeResponse.acsUiType) {
            ACSUiType.TEXT -> TextChallengeFragment::class.java
            ACSUiType.SINGLE_SELECT -> SingleSelectChallengeFragment::class.java
            ACSUiType.MULTI_SELECT -> MultiSelectChallengeFragment::class.java
            ACSUiType.OOB -> OobChallengeFragment::class.java
            ACSUiType.HTML -> HtmlChallengeFragment::class.java
            else -> null
        }

        if (fragmentClass != null) {
            // Goes through the fragment factory set in onCreate, so ChallengeFragmentFactory
            // builds the instance.
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentClass.name)
            fragment.arguments = Bundle().apply {
                putParcelable(
                    ChallengeFragment.ARG_CHALLENGE,
                    challengeResponse
                )
            }

            // Without this, the fragment's submit and continue actions would not reach the
            // listener overrides below.
            if (fragment is ChallengeActivityAware) {
                fragment.listener = this@ChallengeActivity
            }

            // replace drops the previous challenge fragment, so one challenge screen is in the
            // container at a time.
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
        }
    }

    private fun handleChallengeResponse(result: Result<ChallengeEvent>) {
        // Handling waits for the dismiss callback, which keeps the processing screen up for at
        // least the configured minimum before the next screen or the finish.
        dismissProcessingDialog {
            result.exceptionOrNull()?.also {
                onChallengeFailure(it)
            } ?: run {
                onChallengeSuccess(result.getOrThrow())
            }
        }
    }

    private fun onChallengeSuccess(challengeEvent: ChallengeEvent) {
        val challengeResponse = challengeEvent.challengeResponse
        // Y means the ACS finished the challenge, so the activity closes. N means another round,
        // so the response is shown as a new fragment.
        when (challengeResponse.challengeCompletionInd) {
            ChallengeCompletionIndicator.Y -> finish()
            ChallengeCompletionIndicator.N -> showChallengeFragment(challengeResponse)
        }
    }

    private fun onChallengeFailure(throwable: Throwable) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // inject factory class for fragment
        supportFragmentManager.fragmentFactory = ChallengeFragmentFactory()
        // The factory has to be in place before super.onCreate, because fragments restored from
        // saved state are recreated during that call.
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_challenge)

        // A missing extra throws here, outside the try below, so it is not turned into a runtime
        // error event.
        challengeInfo = intent.getParcelableExtra(EXTRA_CHALLENGE_PARAMETERS)
            ?: throw SDKRuntimeException("Could not found $EXTRA_CHALLENGE_PARAMETERS in Intent's data")

        // display processing dialog first
        showProcessingDialog()
        title = getString(R.string.challenge_activity_title)

        // see if developer provide uiCustomization
        val actionBar = supportActionBar
        val toolbarCustomization = uiCustomization?.toolbarCustomization
        if (actionBar != null && toolbarCustomization != null) {
            toolbarCustomization.applyStyleToActionBar(actionBar)
        }

        try {
            // The coroutine scope gets a fresh Job on the Default dispatcher for this view model.
            viewModelFactory =
                    ChallengeViewModelFactory(
                        challengeInfo,
                        challengeStatusReceiver,
                        ChallengeParametersBuilder(challengeInfo),
                        CoroutineScope(Job() + Dispatchers.Default)
                    )

            // ViewModelProvider returns the same instance for this activity across configuration
            // changes, so the factory is used only when none exists yet.
            challengeViewModel = ViewModelProvider(this, viewModelFactory)
                .get(ChallengeViewModel::class.java)

            observeData()
        } catch (e: Exception) {
            // Any failure while building the factory or view model is reported as a runtime error
            // and closes the screen.
            finishWithRuntimeErrorEvent()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_challenge, menu)

        // apply cancel menu item ui customize
        val cancelMenu = menu?.findItem(R.id.cancel_menu)
        val toolbarCustomization = uiCustomization?.toolbarCustomization
        // Styling is applied only when both the customization and the menu item exist.
        if (toolbarCustomization != null && cancelMenu != null) {
            toolbarCustomization.applyStyleToCancelMenu(this, cancelMenu)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.cancel_menu -> {
                // The dialog goes up before the cancel request so the user sees processing while
                // it runs.
                showProcessingDialog()
                onChallengeCancelled()

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        progressDialog.dismiss()
        super.onDestroy()
    }

    fun onChallengeCancelled() {
        // The receiver hears cancelled before the CANCEL request is launched. The parameters carry
        // the cardholder cancel reason and have dataEntry and noEntry cleared.
        challengeViewModel?.also { viewModel ->
            viewModel
                .buildChallengeParameters(null)
                .copy(cancelReason = ChallengeCancelSource.CARDHOLDER_CANCEL, dataEntry = null, noEntry = null)
                .also { parameters ->
                    viewModel.statusReceiver?.cancelled()
                    viewModel.launchChallenge(ChallengeEventType.CANCEL, parameters)
                }
        }
    }

    /**
     * Sends the typed entry, with any whitelisting choice, as a CHALLENGE event built from the
     * view model's base parameters.
     */
    override fun onDataEntrySubmitted(dataEntry: String?, whitelistingDataEntry: WhitelistingDataEntry?) {
        challengeViewModel?.also { viewModel ->
            viewModel
                .buildChallengeParameters(dataEntry)
                .copy(whitelistingInfo = whitelistingDataEntry)
                .also { parameters ->
                    viewModel.launchChallenge(ChallengeEventType.CHALLENGE, parameters)
                }
        }
    }

    /**
     * HTML forms send their data in htmlDataEntry and clear noEntry.
     */
    override fun onHtmlDataEntrySubmitted(htmlDataEntry: String?) {
        challengeViewModel?.also { viewModel ->
            viewModel
                .buildChallengeParameters(null)
                .copy(htmlDataEntry = htmlDataEntry, noEntry = null)
                .also { parameters ->
                    viewModel.launchChallenge(ChallengeEventType.CHALLENGE, parameters)
                }
        }
    }

    /**
     * For out-of-band challenges, oobContinue is set to true and noEntry is cleared.
     */
    override fun onOOBChallengeContinue(whitelistingDataEntry: WhitelistingDataEntry?) {
        challengeViewModel?.also { viewModel ->
            viewModel
                .buildChallengeParameters(null)
                .copy(noEntry = null, oobContinue = true, whitelistingInfo = whitelistingDataEntry)
                .also { parameters ->
                    viewModel.launchChallenge(ChallengeEventType.CHALLENGE, parameters)
                }
        }
    }

    /**
     * Asks the ACS to resend the challenge information, keeping any whitelisting choice.
     */
    override fun onResendChallengeInfo(whitelistingDataEntry: WhitelistingDataEntry?) {
        challengeViewModel?.also { viewModel ->
            viewModel
                .buildChallengeParameters(null)
                .copy(resendChallenge = ResendChallenge.RESEND, whitelistingInfo = whitelistingDataEntry)
                .also { parameters ->
                    viewModel.launchChallenge(ChallengeEventType.CHALLENGE, parameters)
                }
        }
    }

    override fun onProcessingScreenShow() {
        showProcessingDialog()
    }

    override fun onProcessingScreenDismiss() {
        dismissProcessingDialog()
    }

    /**
     * Returns the first attached fragment that implements BaseSdkChallenge, or a FallbackChallenge
     * wrapping this activity when there is none.
     */
    override fun getCurrentChallenge(): BaseSdkChallenge =
        supportFragmentManager.fragments.find { it is BaseSdkChallenge } as? BaseSdkChallenge
            ?: FallbackChallenge(this)

    companion object {
        // Key under which the caller must put the ChallengeInformation parcelable.
        const val EXTRA_CHALLENGE_PARAMETERS = "co.solvilix.android.threeds.challenge.challenge_information"
        // Static, so one receiver is shared by every instance of this activity. The caller sets it
        // before the activity starts, because onCreate hands it to the factory.
        @JvmField
        var challengeStatusReceiver: ChallengeStatusReceiver? = null
    }
}
