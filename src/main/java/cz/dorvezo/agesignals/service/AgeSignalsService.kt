/*
 * Defines the contract for checking a user's age signals: whether a check should happen, and a
 * Flow of results. The nested types give the result shapes, the retry choice and the failure
 * reasons.
 */
package cz.dorvezo.agesignals.service

import kotlinx.coroutines.flow.Flow

interface AgeSignalsService {
    fun shouldVerifyAgeSignals(): Boolean

    /**
     * The retry argument picks either a single attempt or a series of spaced attempts, as
     * RetryStrategy describes.
     */
    fun verifyUserAgeSignals(retry: RetryStrategy): Flow<AgeSignal>

    sealed interface AgeSignal {
        data object VerificationPending : AgeSignal

        /** isAdult is null when the user's age is not known. */
        data class Verified(val isAdult: Boolean?) : AgeSignal {
            /**
             * This returns isAdult unchanged, so it is also null when the age is unknown.
             */
            val isUserAdult get() = isAdult
        }

        data class VerificationFailed(val error: VerificationError) : AgeSignal
    }

    sealed interface RetryStrategy {
        data object OneShot : RetryStrategy

        /** Up to attempts calls, interval milliseconds apart. */
        data class Retry(val attempts: Int, val interval: Long) : RetryStrategy
    }

    enum class VerificationError {
        NoError,
        NoNetwork,
        UnauthorizedAppInstallation,
        GooglePlayStoreOutdated,
        GooglePlayServicesOutdated,
        TimeOut,
        UnknownUserStatus,
        Cancelled,
    }
}
