/*
 * Binds an activity to the AgeVerificationViewModel and renders each UI state it emits. For each
 * state, any pending navigation is started first, then the dialog on screen is replaced by one
 * built for the new state. The view model comes from the activity's ViewModelProvider, so it
 * survives activity recreation while this object does not. States are collected in the activity's
 * lifecycle scope.
 */
package cz.dorvezo.softphone.ageverification

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import cz.dorvezo.agesignals.service.AgeSignalsService.RetryStrategy
import cz.dorvezo.softphone.ageverification.AgeVerificationViewModel.DialogUiState.VerificationFailure
import cz.dorvezo.softphone.ageverification.AgeVerificationViewModel.DialogUiState.VerificationInProgress
import cz.dorvezo.softphone.ageverification.AgeVerificationViewModel.UiState
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Shows the age verification view model's state as a dialog over the activity.
 */
class AgeVerificationDialog(private val activity: FragmentActivity) {
    private var dialog: AlertDialog? = null

    init {
        // The factory asks for up to 3 attempts, 2,000 ms apart. It only takes effect when the
        // view model is first created for this activity.
        val viewModel = ViewModelProvider(
            activity,
            AgeVerificationViewModel.AgeVerificationViewModelFactory(RetryStrategy.Retry(3, 2_000))
        ).get(AgeVerificationViewModel::class.java)
        viewModel.uiState.onEach(::show).launchIn(activity.lifecycleScope)
    }

    private fun show(state: UiState) {
        state.reference?.let {
            activity.startActivity(it.intentFactory(activity))
            it.onResult()
        }
        // The old dialog is dismissed for every state. As a result, a state that is neither in
        // progress nor a failure leaves no dialog on screen.
        dialog?.dismiss()
        val builder = AlertDialog.Builder(activity)
        when (val dialogState = state.dialogState) {
            is VerificationInProgress -> builder.setTitle(dialogState.title)
                .setNegativeButton(dialogState.onCancel.first) { _, _ -> dialogState.onCancel.second() }
            is VerificationFailure -> builder.setTitle(dialogState.title)
                .setMessage(dialogState.errorMessage)
                .setCancelable(false)
                .apply {
                    dialogState.positive?.let { (label, action) -> setPositiveButton(label) { _, _ -> action() } }
                    dialogState.negative?.let { (label, action) -> setNegativeButton(label) { _, _ -> action() } }
                    dialogState.neutral?.let { (label, action) -> setNeutralButton(label) { _, _ -> action() } }
                }
            else -> return
        }
        dialog = builder.show()
    }
}
