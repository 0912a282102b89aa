package cz.dorvezo.agesignals

import android.content.DialogInterface
import android.os.Looper
import android.os.Process
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.play.agesignals.AgeSignalsException
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager
import cz.dorvezo.agesignals.service.AgeSignalsService
import cz.dorvezo.agesignals.service.AgeSignalsService.AgeSignal
import cz.dorvezo.agesignals.service.AgeSignalsService.AgeSignal.VerificationFailed
import cz.dorvezo.agesignals.service.AgeSignalsService.AgeSignal.Verified
import cz.dorvezo.agesignals.service.AgeSignalsService.RetryStrategy
import cz.dorvezo.agesignals.service.AgeSignalsService.VerificationError
import cz.dorvezo.agesignals.service.GuiAgeSignalsServiceImpl
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.preferences.GuiPreferences
import cz.dorvezo.softphone.app.HomeActivity
import cz.dorvezo.startup.Embryo
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AgeVerificationTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))

    private fun result(status: Int, ageLower: Int? = null) =
        AgeSignalsResult.builder().setUserStatus(status).setAgeLower(ageLower).build()

    private fun fake(result: AgeSignalsResult) = FakeAgeSignalsManager().apply { setNextAgeSignalsResult(result) }

    private fun fake(errorCode: Int) = FakeAgeSignalsManager().apply { setNextAgeSignalsException(AgeSignalsException(errorCode)) }

    /** HomeActivity with verification on and the given manager; the dialog it shows. */
    private fun homeDialog(manager: AgeSignalsManager): AlertDialog {
        Embryo.services.register(AgeSignalsService::class.java, GuiAgeSignalsServiceImpl({ manager }, { true }))
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)?.text.toString()

    private fun AlertDialog.click(which: Int): AlertDialog {
        getButton(which).performClick()
        idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun signals(retry: RetryStrategy = RetryStrategy.OneShot, factory: () -> AgeSignalsManager): List<AgeSignal> {
        val signals = mutableListOf<AgeSignal>()
        MainScope().launch { GuiAgeSignalsServiceImpl({ factory() }, { true }).verifyUserAgeSignals(retry).toList(signals) }
        idle()
        return signals
    }

    @Test
    fun homeShowsTheDialogWithItsActions() {
        val manager = fake(result(4))
        val dialog = homeDialog(manager)
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(cz.dorvezo.gui.R.string.age_verification_unknown_status_message), dialog.message())
        assertEquals("Google account", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).text)

        val afterReference = dialog.click(DialogInterface.BUTTON_NEUTRAL)
        assertEquals("https://myaccount.google.com/u/1/birthday/edit", shadowOf(app).nextStartedActivity.dataString)

        manager.setNextAgeSignalsResult(result(0))
        assertFalse(afterReference.click(DialogInterface.BUTTON_POSITIVE).isShowing)
    }

    @Test
    fun switchedOffVerifiesNothing() {
        val service = Embryo.getService(AgeSignalsService::class.java)
        assertFalse(service.shouldVerifyAgeSignals())
        val signals = mutableListOf<AgeSignal>()
        MainScope().launch { service.verifyUserAgeSignals(RetryStrategy.OneShot).toList(signals) }
        idle()
        assertEquals(listOf(Verified(isAdult = null)), signals)
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun statusesAndErrorsAreMapped() {
        val expected = mapOf(
            fake(result(0)) to Verified(true),
            fake(result(1, 18)) to Verified(true),
            fake(result(2, 17)) to Verified(false),
            fake(result(1)) to Verified(null),
            fake(result(3)) to Verified(false),
            fake(result(4)) to VerificationFailed(VerificationError.UnknownUserStatus),
            fake(-1) to VerificationFailed(VerificationError.NoError),
            fake(-3) to VerificationFailed(VerificationError.NoNetwork),
            fake(-9) to VerificationFailed(VerificationError.UnauthorizedAppInstallation),
            fake(-5) to VerificationFailed(VerificationError.GooglePlayStoreOutdated),
            fake(-7) to VerificationFailed(VerificationError.GooglePlayServicesOutdated),
            fake(-100) to VerificationFailed(VerificationError.TimeOut),
        )
        expected.forEach { (manager, signal) ->
            assertEquals(listOf(AgeSignal.VerificationPending, signal), signals { manager })
        }
        assertEquals(true, Verified(isAdult = true).isUserAdult)
    }

    @Test
    fun retryRepeatsOnlyFailedCalls() {
        var calls = 0
        val failing = fake(-100)
        assertEquals(VerificationFailed(VerificationError.TimeOut), signals(RetryStrategy.Retry(3, 1_000)) { calls++; failing }.last())
        assertEquals(3, calls)

        calls = 0
        val recovering = fake(-100)
        val last = signals(RetryStrategy.Retry(3, 1_000)) {
            if (++calls == 2) recovering.setNextAgeSignalsResult(result(0))
            recovering
        }.last()
        assertEquals(Verified(true), last)
        assertEquals(2, calls)
    }

    @Test
    fun cancelThenExitStopsTheApp() {
        val dialog = homeDialog { TaskCompletionSource<AgeSignalsResult>().task }
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)

        val cancelled = dialog.click(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(app.getString(cz.dorvezo.gui.R.string.age_verification_cancelled_message), cancelled.message())
        cancelled.click(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertFalse(Instance.isInitialized())
    }

    @Test
    fun underageExitWipesTheData() {
        GuiPreferences.instance().recordingDisabled.set(true)
        val file = File(app.filesDir, "data").apply { writeText("x") }
        val dialog = homeDialog(fake(result(3)))
        assertEquals(app.getString(cz.dorvezo.gui.R.string.age_verification_underage_message), dialog.message())

        dialog.click(DialogInterface.BUTTON_POSITIVE)
        assertFalse(GuiPreferences.instance().recordingDisabled.get())
        assertFalse(file.exists())
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
