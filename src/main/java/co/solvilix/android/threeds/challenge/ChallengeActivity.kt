/*
 * Runs a card challenge flow. onCreate reads the ChallengeInformation from the launching Intent,
 * builds a ChallengeViewModel through ChallengeViewModelFactory and a ChallengeRepository, and
 * starts a first CHALLENGE event while a ProgressView is showing. Each result the view model
 * publishes first dismisses the progress dialog, then either finishes the activity or swaps in a
 * fragment chosen by the response's ACS UI type. Fragments send user input back through the
 * ChallengeCallbacks methods, which launch further CHALLENGE or CANCEL events on the same view
 * model. That loop repeats until completion, failure or timeout. The status receiver is a static
 * companion field, read by the factory and the error path; when it is null, runtime errors go
 * unreported.
 */
package co.solvilix.android.threeds.challenge

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.challenge.viewmodel.CancelCompletion
import app.challenge.viewmodel.ChallengeCallbacks
import app.challenge.viewmodel.ChallengeFragment
import app.challenge.viewmodel.ChallengeFragmentFactory
import app.challenge.viewmodel.ChallengeFragmentListener
import app.challenge.viewmodel.ChallengeViewModel
import app.challenge.viewmodel.ChallengeViewModelFactory
import app.challenge.viewmodel.FallbackChallenge
import app.challenge.viewmodel.HtmlChallengeFragment
import app.challenge.viewmodel.InitCompletion
import app.challenge.viewmodel.MultiSelectChallengeFragment
import app.challenge.viewmodel.OobChallengeFragment
import app.challenge.viewmodel.SingleSelectChallengeFragment
import app.challenge.viewmodel.TextChallengeFragment
import androidx.lifecycle.ViewModelProvider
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
import co.solvilix.android.threeds.parameters.ChallengeParameters
import com.ults.listeners.BaseSdkChallenge
import com.ults.listeners.SdkChallengeInterface
import app.threeds.sdk.impl.repository.ChallengeRepository

/**
 * Challenge Activity to show challenge to user
 */
class ChallengeActivity : AppCompatActivity(), ChallengeCallbacks, SdkChallengeInterface {

    /**
     * Set in onCreate from the Intent extra, and onCreate throws SDKRuntimeException before any
     * other use if the extra is missing.
     */
    private lateinit var challengeInfo: ChallengeInformation
    /**
     * Read once from the global ThreeDSConfig; null means no theme, toolbar or cancel-menu styling
     * is applied.
     */
    private val uiCustomization: UiCustomization? by lazy {
        ThreeDSConfig.default.uiCustomization
    }
    private lateinit var viewModelFactory: ChallengeViewModelFactory
    /**
     * Null until onCreate builds it, and stays null if construction throws, which turns the
     * callbacks below into no-ops through their safe calls.
     */
    private var challengeViewModel: ChallengeViewModel? = null
    /**
     * One dialog instance is reused for every show and dismiss, so its start time and minimum show
     * time are shared by all callers.
     */
    private val progressDialog: ProgressView by lazy {
        ProgressView.newInstance(this)
    }

    /**
     * Called once from onCreate, right after the view model is obtained and before the first
     * challenge event is launched.
     */
    private fun observeData() {
        challengeViewModel?.result?.observe(this) {
            handleChallengeResponse(it)
        }
        // A timeout closes the activity without reporting anything to the status receiver here.
        challengeViewModel?.timeout?.observe(this) {
            this.finish()
        }
    }

    private fun showProcessingDialog() {
        // ProgressView records the start time and the minimum duration, so a later dismiss waits
        // until that minimum has passed.
        progressDialog.show(ThreeDSConfig.default.challengeProcessingScreenMinimumTime)
    }

    private fun dismissProcessingDialog(onDismissed: (() -> Unit)? = null) {
        // If the minimum show time has not elapsed, ProgressView posts the dismissal and the
        // callback after the remaining delay. For example, a dialog shown for 300 ms with a 1000
        // ms minimum waits another 700 ms.
        progressDialog.dismiss {
            onDismissed?.invoke()
        }
    }

    private fun finishWithRuntimeErrorEvent(e: Exception) {
        // Reports the exception message, or a fixed text when it has none, then closes; nothing is
        // reported if no receiver is set.
        challengeStatusReceiver?.runtimeError(
            RuntimeErrorEvent(errorMessage = e.message ?: "Unknown error.")
        )
        finish()
    }

    private fun showChallengeFragment(challengeResponse: ChallengeResponse) {
        // Maps the ACS UI type to a fragment class; any other type yields null and the current
        // screen is left unchanged.
        val challengeFragment = when (challengeResponse.acsUiType) {
            ACSUiType.TEXT -> {
                TextChallengeFragment::class.java
            }
            ACSUiType.SINGLE_SELECT -> {
                SingleSelectChallengeFragment::class.java
            }
            ACSUiType.MULTI_SELECT -> {
                MultiSelectChallengeFragment::class.java
            }
            ACSUiType.OOB -> {
                OobChallengeFragment::class.java
            }
            ACSUiType.HTML -> {
                HtmlChallengeFragment::class.java
            }
            else -> null
        }

        challengeFragment?.let { fragmentClass ->
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentClass.name).apply {
                val challengeInformationBundle = Bundle().apply {
                    // The fragment reads the response from its arguments under this key.
                    putParcelable(ChallengeFragment.CHALLENGE, challengeResponse)
                }

                arguments = challengeInformationBundle

            }

            (fragment as? ChallengeFragmentListener)?.also { it.callbacks = this }

            // replace drops any earlier challenge fragment in the container, so only one challenge
            // screen is shown at a time.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
        }
    }

    private fun handleChallengeResponse(result: Result<ChallengeEvent>) {
        // The result is acted on only once the progress dialog is gone, which may be after the
        // minimum show time.
        dismissProcessingDialog {
            result.onSuccess {
                onChallengeSuccess(it)
            }.onFailure {
                onChallengeFailure(it)
            }
        }
    }

    private fun onChallengeSuccess(challengeEvent: ChallengeEvent) {
        // A completed challenge finishes the activity, and a not-completed one shows the next
        // screen built from the same response. Any other indicator does nothing.
        when (challengeEvent.challengeResponse.challengeCompletionInd) {
            ChallengeCompletionIndicator.CHALLENGE_COMPLETED -> {
                finish()
            }
            ChallengeCompletionIndicator.CHALLENGE_NOT_COMPLETED -> {
                showChallengeFragment(challengeEvent.challengeResponse)
            }
            else -> Unit
        }
    }

    private fun onChallengeFailure(e: Throwable) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must be set before super.onCreate, which may restore saved fragments and needs the
        // factory to rebuild them.
        supportFragmentManager.fragmentFactory = ChallengeFragmentFactory()
        // try to apply the theme from parameters
        uiCustomization?.theme?.let {
            // Applied before super.onCreate and setContentView so the inflated views pick up the
            // theme.
            setTheme(it)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_challenge)

        // A missing extra throws out of onCreate outside the try below, so it is not turned into a
        // runtime error event.
        this.challengeInfo = intent.getParcelableExtra(EXTRA_CHALLENGE_PARAMETERS)
            ?: throw SDKRuntimeException("Could not found $EXTRA_CHALLENGE_PARAMETERS in Intent's data")
        // Shown before the first request so the processing screen covers the initial fetch.
        showProcessingDialog()

        // set up window title
        this.title = this.getString(R.string.challenge_activity_title)
        // customize the toolbar using UI Customization parameters, if they are present.
        supportActionBar?.also { actionBar ->
            uiCustomization?.toolbarCustomization?.also { toolbarCustomization ->
                toolbarCustomization.applyStyleToActionBar(actionBar)
            }
        }

        try {
            viewModelFactory = ChallengeViewModelFactory(
                challengeInfo, challengeStatusReceiver,
                ChallengeRepository(challengeInfo)
            )
            // ViewModelProvider returns the view model scoped to this activity, creating it
            // through the factory on first request.
            challengeViewModel = ViewModelProvider(this, viewModelFactory).get(ChallengeViewModel::class.java)
            observeData()
            challengeViewModel?.also {
                // Sends the first request; InitCompletion runs when the launched job finishes.
                it.launchChallengeEvent(
                    challengeEventType = ChallengeEventType.CHALLENGE,
                    parameters = ChallengeParameters(it.challengeInfo)
                ).invokeOnCompletion(InitCompletion(it))
            }
        } catch (e: Exception) {
            // Any failure while building the factory, the view model or the first launch reports a
            // runtime error and closes the activity.
            finishWithRuntimeErrorEvent(e)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_challenge, menu)

        // Styling is skipped when the menu lacks the cancel item or no toolbar customization
        // exists.
        val cancelMenu = menu?.findItem(R.id.cancel_menu)

        uiCustomization?.toolbarCustomization?.let { toolbarCustomization ->
            if (cancelMenu != null) {
                toolbarCustomization.applyStyleToCancelMenu(this, cancelMenu)
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Assuming there is only one item in the ActionBar.
        if (item.itemId == R.id.cancel_menu) {
            // The processing screen goes up first so it covers the cancel request.
            showProcessingDialog()
            onChallengeCancelled()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        progressDialog.dismiss()
        super.onDestroy()
    }

    /**
     * Sends a CANCEL event marked as a cardholder cancel; CancelCompletion runs when that job
     * finishes.
     */
    fun onChallengeCancelled() {
        challengeViewModel?.also { vm ->
            vm.launchChallengeEvent(
                challengeEventType = ChallengeEventType.CANCEL,
                parameters = ChallengeParameters(vm.challengeInfo).copy(cancelSource = ChallengeCancelSource.CARDHOLDER_CANCEL)
            ).invokeOnCompletion(CancelCompletion(vm))
        }
    }

    override fun onDataEntrySubmitted(dataEntry: String?, whitelistingDataEntry: WhitelistingDataEntry?) {
        // Text, single-select and multi-select input goes through startChallenge rather than
        // launching an event directly.
        challengeViewModel?.startChallenge(dataEntry, whitelistingDataEntry)
    }

    override fun onHtmlDataEntrySubmitted(htmlDataEntry: String?) {
        challengeViewModel?.also { vm ->
            vm.launchChallengeEvent(
                challengeEventType = ChallengeEventType.CHALLENGE,
                parameters = ChallengeParameters(vm.challengeInfo).copy(htmlDataEntry = htmlDataEntry)
            )
        }
    }

    /**
     * Sets oobContinued together with any whitelisting entry on a fresh CHALLENGE request.
     */
    override fun onOOBChallengeContinue(whitelistingDataEntry: WhitelistingDataEntry?) {
        challengeViewModel?.also { vm ->
            vm.launchChallengeEvent(
                challengeEventType = ChallengeEventType.CHALLENGE,
                parameters = ChallengeParameters(vm.challengeInfo)
                    .copy(oobContinued = true, whitelistingDataEntry = whitelistingDataEntry)
            )
        }
    }

    /**
     * Marks the request as a resend, keeping the same event type as a normal challenge step.
     */
    override fun onResendChallengeInfo(whitelistingDataEntry: WhitelistingDataEntry?) {
        challengeViewModel?.also { vm ->
            vm.launchChallengeEvent(
                challengeEventType = ChallengeEventType.CHALLENGE,
                parameters = ChallengeParameters(vm.challengeInfo)
                    .copy(
                        resendChallenge = ResendChallenge.RESEND,
                        whitelistingDataEntry = whitelistingDataEntry
                    )
            )
        }
    }

    /**
     * Fragments drive the same shared dialog, so its minimum show time applies to their requests
     * too.
     */
    override fun onProcessingScreenShow() {
        showProcessingDialog()
    }

    override fun onProcessingScreenDismiss() {
        dismissProcessingDialog()
    }

    /**
     * Returns the first hosted fragment that implements BaseSdkChallenge, otherwise a
     * FallbackChallenge bound to this activity, so callers never get null.
     */
    override fun getCurrentChallenge(): BaseSdkChallenge {
        val currentFragments = supportFragmentManager.fragments

        // Falls back to a stand-in challenge when no fragment is a BaseSdkChallenge.
        return currentFragments.firstOrNull { challenge ->
            challenge is BaseSdkChallenge
        } as? BaseSdkChallenge ?: FallbackChallenge(this)
    }

    companion object {
        /**
         * Key under which the launcher must put the ChallengeInformation parcelable.
         */
        const val EXTRA_CHALLENGE_PARAMETERS: String =
            "co.solvilix.android.threeds.challenge.challenge_information"
        /**
         * Static and mutable, so it is shared by every instance of this activity and read when
         * onCreate builds the view model factory.
         */
        @JvmField var challengeStatusReceiver: ChallengeStatusReceiver? = null
    }
}
