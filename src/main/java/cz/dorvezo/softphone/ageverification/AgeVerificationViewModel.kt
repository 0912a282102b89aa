/*
 * Drives an age-verification dialog from the flow of age signals that AgeSignalsService emits.
 * Each signal becomes an immutable UiState, published through a StateFlow, holding the dialog to
 * show, a pending external link to open and the adult flag. Dialog buttons carry references to
 * this view model's methods, so a tap can restart verification, cancel it, open a link or hand off
 * to Necromancer. verifyUserAge runs from init and again on each retry, always cancelling the
 * previous collection first.
 */
package cz.dorvezo.softphone.ageverification

import android.content.Context
import android.content.Intent
import androidx.core.net.toUri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import cz.dorvezo.agesignals.service.AgeSignalsService
import cz.dorvezo.agesignals.service.AgeSignalsService.AgeSignal
import cz.dorvezo.agesignals.service.AgeSignalsService.AgeSignal.VerificationFailed
import cz.dorvezo.agesignals.service.AgeSignalsService.AgeSignal.VerificationPending
import cz.dorvezo.agesignals.service.AgeSignalsService.AgeSignal.Verified
import cz.dorvezo.agesignals.service.AgeSignalsService.RetryStrategy
import cz.dorvezo.agesignals.service.AgeSignalsService.VerificationError.Cancelled
import cz.dorvezo.agesignals.service.AgeSignalsService.VerificationError.GooglePlayServicesOutdated
import cz.dorvezo.agesignals.service.AgeSignalsService.VerificationError.GooglePlayStoreOutdated
import cz.dorvezo.agesignals.service.AgeSignalsService.VerificationError.NoError
import cz.dorvezo.agesignals.service.AgeSignalsService.VerificationError.NoNetwork
import cz.dorvezo.agesignals.service.AgeSignalsService.VerificationError.TimeOut
import cz.dorvezo.agesignals.service.AgeSignalsService.VerificationError.UnauthorizedAppInstallation
import cz.dorvezo.agesignals.service.AgeSignalsService.VerificationError.UnknownUserStatus
import cz.dorvezo.gui.R
import cz.dorvezo.reset.Necromancer
import cz.dorvezo.softphone.ageverification.AgeVerificationViewModel.DialogUiState.VerificationFailure
import cz.dorvezo.softphone.ageverification.AgeVerificationViewModel.DialogUiState.VerificationInProgress
import cz.dorvezo.softphone.ageverification.AgeVerificationViewModel.DialogUiState.VerificationSuccess
import cz.dorvezo.startup.Embryo
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

/**
 * Services default to lookups through Embryo; only retryStrategy must be supplied, which is what
 * the factory below relies on.
 */
class AgeVerificationViewModel(
    private val retryStrategy: RetryStrategy,
    private val ageSignalsService: AgeSignalsService = Embryo.getService(AgeSignalsService::class.java),
    private val necromancer: Necromancer = Embryo.getService(Necromancer::class.java),
) : ViewModel() {

    /**
     * Every change goes through update with copy, so fields written by signals and by link
     * requests never overwrite each other.
     */
    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * Starts as a plain Job that was never launched, so the first cancel in verifyUserAge has
     * nothing to stop and triggers no Cancelled signal.
     */
    private var verification: Job = Job()

    init {
        verifyUserAge()
    }

    /**
     * Internal so dialog buttons can bind it as the retry action.
     */
    internal fun verifyUserAge() {
        // Cancelling the running collection makes its onCancellation handler report
        // VerificationFailed(Cancelled) through updateAgeSignal.
        verification.cancel()
        verification = ageSignalsService.verifyUserAgeSignals(retryStrategy)
            .onEach { ageSignal -> updateAgeSignal(ageSignal) }
            .onCancellation {
                // A collection stopped by onVerificationCancelled, by a retry or by the view model
                // being cleared reaches the UI as the Cancelled failure dialog with retry and
                // exit.
                updateAgeSignal(VerificationFailed(Cancelled))
            }
            .launchIn(viewModelScope)
    }

    /**
     * Maps one signal to dialog state and adult flag together; the flag is true or false only for
     * Verified, so a later pending or failed signal resets it to null.
     */
    private fun updateAgeSignal(ageSignal: AgeSignal) {
        _uiState.update { uiState ->
            uiState.copy(
                dialogState = ageSignal.asDialogUiState(),
                isUserAdult = (ageSignal as? Verified)?.isUserAdult
            )
        }
    }

    internal fun referToGooglePlayServices() {
        // Opens nothing itself; it only stores a request for the UI to carry out.
        openReference {
            Intent(Intent.ACTION_VIEW).apply {
                data = "https://play.google.com/store/apps/details?id=com.google.android.gms".toUri()
            }
        }
    }

    internal fun referToGoogleAccountManagement() {
        openReference {
            Intent(Intent.ACTION_VIEW).apply {
                data = "https://myaccount.google.com/u/1/birthday/edit".toUri()
            }
        }
    }

    /**
     * withPackageInfo false opens the store root; true appends this app's own package name, read
     * from the Context passed to the factory, to open its details page.
     */
    private fun referToPlayStore(withPackageInfo: Boolean = false) {
        openReference {
            Intent(Intent.ACTION_VIEW).apply {
                data = buildString {
                    append("https://play.google.com/store")
                    if (withPackageInfo) {
                        append("/apps/details?id=")
                        append(it.packageName)
                    }
                }.toUri()
            }
        }
    }

    /**
     * The factory runs later with a Context supplied by the consumer; onResult clears reference so
     * the same request is not acted on twice. A second call before onResult replaces the pending
     * request.
     */
    private fun openReference(intentFactory: (Context) -> Intent) {
        _uiState.update { uiState ->
            uiState.copy(
                reference = ReferenceUiState(intentFactory) {
                    _uiState.update { it.copy(reference = null) }
                }
            )
        }
    }

    internal fun onVerificationCancelled() {
        // Only stops the collection; the dialog changes through the Cancelled signal that
        // onCancellation then emits.
        verification.cancel()
    }

    internal fun onVerificationDeclined() {
        necromancer.stopSDKAndKillProcess()
    }

    internal fun onVerificationNotPassed() {
        necromancer.fullyWipeEverythingAndKillProcess()
    }

    /**
     * Both the underage and the unauthorized-installation dialogs lack a retry button; every other
     * failure offers retry plus exit via onVerificationDeclined.
     */
    private fun AgeSignal.asDialogUiState(): DialogUiState = when (this) {
        is VerificationPending -> VerificationInProgress(
            title = R.string.age_verification_title,
            onCancel = R.string.cancel to ::onVerificationCancelled
        )
        is Verified -> when (isUserAdult) {
            // An adult result yields VerificationSuccess, which has no buttons.
            true -> VerificationSuccess
            // Underage exits through onVerificationNotPassed rather than onVerificationDeclined,
            // and the false flag stored alongside also triggers it in onCleared.
            false -> VerificationFailure(
                title = R.string.age_verification_title,
                errorMessage = R.string.age_verification_underage_message,
                positive = R.string.exit to ::onVerificationNotPassed,
            )
            // Verified with unknown adulthood shows the same dialog as the UnknownUserStatus
            // error.
            null -> VerificationFailure(
                title = R.string.age_verification_title,
                errorMessage = R.string.age_verification_unknown_status_message,
                positive = R.string.retry to ::verifyUserAge,
                negative = R.string.exit to ::onVerificationDeclined,
                neutral = R.string.google_account_setup_label to ::referToGoogleAccountManagement
            )
        }
        is VerificationFailed -> when (error) {
            // NoError is treated as success even though it arrives as a failure signal.
            NoError -> VerificationSuccess
            NoNetwork -> VerificationFailure(
                title = R.string.age_verification_title,
                errorMessage = R.string.age_verification_no_network_message,
                positive = R.string.retry to ::verifyUserAge,
                negative = R.string.exit to ::onVerificationDeclined,
            )
            Cancelled -> VerificationFailure(
                title = R.string.age_verification_title,
                errorMessage = R.string.age_verification_cancelled_message,
                positive = R.string.retry to ::verifyUserAge,
                negative = R.string.exit to ::onVerificationDeclined,
            )
            TimeOut -> VerificationFailure(
                title = R.string.age_verification_title,
                errorMessage = R.string.age_verification_timeout_message,
                positive = R.string.retry to ::verifyUserAge,
                negative = R.string.exit to ::onVerificationDeclined,
            )
            // The lambda is needed because referToPlayStore has a default argument and the button
            // action takes no parameters; it opens the store root.
            GooglePlayStoreOutdated -> VerificationFailure(
                title = R.string.age_verification_title,
                errorMessage = R.string.age_verification_play_store_outdated_message,
                positive = R.string.retry to ::verifyUserAge,
                negative = R.string.exit to ::onVerificationDeclined,
                neutral = R.string.google_play_store_label to { referToPlayStore() }
            )
            UnknownUserStatus -> VerificationFailure(
                title = R.string.age_verification_title,
                errorMessage = R.string.age_verification_unknown_status_message,
                positive = R.string.retry to ::verifyUserAge,
                negative = R.string.exit to ::onVerificationDeclined,
                neutral = R.string.google_account_setup_label to ::referToGoogleAccountManagement
            )
            GooglePlayServicesOutdated -> VerificationFailure(
                title = R.string.age_verification_title,
                errorMessage = R.string.age_verification_play_services_outdated_message,
                positive = R.string.retry to ::verifyUserAge,
                negative = R.string.exit to ::onVerificationDeclined,
                neutral = R.string.google_play_services_label to ::referToGooglePlayServices
            )
            // Retry is omitted here; positive leaves through onVerificationDeclined and neutral
            // opens this app's store page.
            UnauthorizedAppInstallation -> VerificationFailure(
                title = R.string.age_verification_title,
                errorMessage = R.string.age_verification_unauthorized_installation_message,
                positive = R.string.exit to ::onVerificationDeclined,
                neutral = R.string.google_play_store_label to { referToPlayStore(withPackageInfo = true) }
            )
        }
    }

    override fun onCleared() {
        // Only an explicit underage result triggers this: for example, Verified with isUserAdult
        // false leaves the flag false, while null (pending, failed or unknown) or true does
        // nothing.
        if (_uiState.value.isUserAdult == false) {
            onVerificationNotPassed()
        }
    }

    // Runs the action only when the upstream flow completes because of cancellation
    private fun <T> Flow<T>.onCancellation(action: suspend FlowCollector<T>.() -> Unit): Flow<T> =
        onCompletion { cause ->
            if (cause is CancellationException) {
                // Runs in the collector context, so the action can still emit values downstream.
                action()
            }
        }

    class AgeVerificationViewModelFactory(private val retryStrategy: RetryStrategy) : ViewModelProvider.Factory {
        /**
         * modelClass is never checked; this always builds an AgeVerificationViewModel with default
         * services and casts it to the requested type.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AgeVerificationViewModel(retryStrategy) as T
        }
    }

    /**
     * Each button is a Pair of a string resource id and the action it runs; a null button in
     * VerificationFailure is absent.
     */
    interface DialogUiState {
        data class VerificationInProgress(
            val title: Int,
            val onCancel: Pair<Int, () -> Unit>
        ) : DialogUiState

        /**
         * A stateless singleton, since success carries no text or actions.
         */
        data object VerificationSuccess : DialogUiState

        data class VerificationFailure(
            val title: Int,
            val errorMessage: Int,
            val positive: Pair<Int, () -> Unit>? = null,
            val negative: Pair<Int, () -> Unit>? = null,
            val neutral: Pair<Int, () -> Unit>? = null,
        ) : DialogUiState
    }

    /**
     * intentFactory receives a Context so the Intent can use values such as the package name;
     * onResult is the view model's callback that clears the request.
     */
    data class ReferenceUiState(
        val intentFactory: (Context) -> Intent,
        val onResult: () -> Unit
    )

    /**
     * The default cancel action is a no-op, so cancelling before the first signal arrives does
     * nothing; the first pending signal swaps in onVerificationCancelled.
     */
    data class UiState(
        val dialogState: DialogUiState = VerificationInProgress(
            title = R.string.age_verification_title,
            onCancel = R.string.cancel to {}
        ),
        val reference: ReferenceUiState? = null,
        val isUserAdult: Boolean? = null // isUserAdult of the latest signal when it is Verified, otherwise null
    )
}
