/*
 * Turns the Play Age Signals check into a Flow of AgeSignal values. When the verification
 * preference is off, the flow yields one Verified signal with unknown adulthood; otherwise it
 * yields VerificationPending and then the outcome of one or more manager calls. Each call wraps
 * the Play task in a cancellable coroutine: results and mapped errors become successful signals,
 * while unmapped error codes become failures that the retry loop repeats. A failure still left
 * after the last attempt is reported as a TimeOut error.
 */
package cz.dorvezo.agesignals.service

import android.content.Context
import com.google.android.play.agesignals.AgeSignalsException
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.model.AgeSignalsErrorCode
import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus
import cz.dorvezo.agesignals.service.AgeSignalsService.AgeSignal
import cz.dorvezo.agesignals.service.AgeSignalsService.RetryStrategy
import cz.dorvezo.agesignals.service.AgeSignalsService.RetryStrategy.OneShot
import cz.dorvezo.agesignals.service.AgeSignalsService.RetryStrategy.Retry
import cz.dorvezo.agesignals.service.AgeSignalsService.VerificationError
import cz.dorvezo.preferences.GuiPreferences
import cz.dorvezo.startup.ApplicationServices
import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Service that asks user's age via Google Age Signals API.
 */
class GuiAgeSignalsServiceImpl(
    private val ageSignalsManagerFactory: (Context) -> AgeSignalsManager = { AgeSignalsManagerFactory.create(it) },
    private val isVerificationPrefKeyEnabled: () -> Boolean = {
        GuiPreferences.instance().enableAgeVerification.get()
    },
) : ApplicationServices.ServiceImpl(), AgeSignalsService {

    override fun shouldVerifyAgeSignals(): Boolean = isVerificationPrefKeyEnabled()

    override fun verifyUserAgeSignals(retry: RetryStrategy): Flow<AgeSignal> {
        // The preference is read when the flow is built, not when it is collected, so a later
        // change does not affect a flow already returned.
        return if (shouldVerifyAgeSignals()) {
            flow {
                emit(AgeSignal.VerificationPending)
                emit(checkAgeSignals(retry))
            }.cancellable()
        } else {
            // isAdult is null because no check ran and the age is not known.
            flowOf(AgeSignal.Verified(isAdult = null))
        }
    }

    private suspend fun checkAgeSignals(retry: RetryStrategy): AgeSignal {
        val result = when (retry) {
            is OneShot -> checkAgeSignals()
            is Retry -> {
                // Seeded with a failure so that the first loop pass always runs a check.
                var result = Result.failure<AgeSignal>(Throwable())

                // Counts down from attempts to 1, and once a success is stored the remaining
                // passes do nothing. With attempts = 3, the first check runs at once and each
                // later one runs only after a failure and a wait of interval. If attempts is 0 or
                // less, the loop never runs and the seed becomes TimeOut.
                for (attempt in retry.attempts.downTo(1)) {
                    if (result.isFailure) {
                        // Waits only between attempts, never before the first.
                        if (attempt < retry.attempts) {
                            delay(retry.interval)
                        }

                        result = checkAgeSignals()
                    }
                }

                result
            }
        }

        // A failure from OneShot, or one left after every retry, becomes TimeOut.
        return result.getOrDefault(AgeSignal.VerificationFailed(VerificationError.TimeOut))
    }

    private suspend fun checkAgeSignals(): Result<AgeSignal> = suspendCancellableCoroutine { cont ->
        val manager = ageSignalsManagerFactory(this)
        val request = AgeSignalsRequest.builder().build()

        manager.checkAgeSignals(request)
            .addOnSuccessListener { result ->
                cont.resume(Result.success(asAgeSignal(result)))
            }
            .addOnFailureListener { ex ->
                // Errors without a mapped signal are reported as failures so that they can be retried.
                val signal = asAgeSignal(ex)
                cont.resume(if (signal != null) Result.success(signal) else Result.failure(ex))
            }
            .addOnCanceledListener {
                // Cancelling the continuation makes the suspended caller end with a
                // CancellationException instead of a result.
                cont.cancel()
            }

        cont.invokeOnCancellation { }
    }

    private fun asAgeSignal(result: AgeSignalsResult): AgeSignal {
        // Only VERIFIED and the three supervised statuses give a Verified signal; any other status
        // is reported as a failure signal rather than retried.
        return when (result.userStatus()) {
            AgeSignalsVerificationStatus.VERIFIED -> {
                AgeSignal.Verified(isAdult = true)
            }

            AgeSignalsVerificationStatus.SUPERVISED,
            AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_PENDING -> {
                // Adulthood comes from the lower age bound and stays null when no bound is given.
                AgeSignal.Verified(isAdult = isUserAdult(result))
            }

            AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED -> {
                AgeSignal.Verified(isAdult = false)
            }

            else -> AgeSignal.VerificationFailed(VerificationError.UnknownUserStatus)
        }
    }

    // Returns null for error codes with no mapping, which the caller turns into a retryable
    // failure.
    private fun asAgeSignal(ex: Exception): AgeSignal.VerificationFailed? {
        // Exceptions other than AgeSignalsException are treated as NO_ERROR.
        return when ((ex as? AgeSignalsException)?.errorCode ?: AgeSignalsErrorCode.NO_ERROR) {
            AgeSignalsErrorCode.API_NOT_AVAILABLE,
            AgeSignalsErrorCode.NO_ERROR,
                -> AgeSignal.VerificationFailed(VerificationError.NoError)

            AgeSignalsErrorCode.NETWORK_ERROR -> AgeSignal.VerificationFailed(VerificationError.NoNetwork)

            AgeSignalsErrorCode.APP_NOT_OWNED -> AgeSignal.VerificationFailed(VerificationError.UnauthorizedAppInstallation)

            AgeSignalsErrorCode.PLAY_STORE_NOT_FOUND,
            AgeSignalsErrorCode.CANNOT_BIND_TO_SERVICE,
            AgeSignalsErrorCode.PLAY_STORE_VERSION_OUTDATED,
                -> AgeSignal.VerificationFailed(VerificationError.GooglePlayStoreOutdated)

            AgeSignalsErrorCode.PLAY_SERVICES_NOT_FOUND,
            AgeSignalsErrorCode.PLAY_SERVICES_VERSION_OUTDATED,
                -> AgeSignal.VerificationFailed(VerificationError.GooglePlayServicesOutdated)

            else -> null
        }
    }

    private fun isUserAdult(result: AgeSignalsResult): Boolean? {
        // For example, a lower bound of 18 gives true, 13 gives false, and a missing bound gives
        // null.
        return result.ageLower()?.let { it >= 18 }
    }
}
