/*
 * Sends links through the app the way the system would: each link is resolved against the
 * manifest, delivered to SplashActivity, and judged by the activity it then starts, if any. Other
 * tests call UrlCommandService and SupportedSchemesService from Embryo directly. They check which
 * commands and schemes are accepted, and that a smart link wrapped into the command scheme comes
 * back as the original URL.
 */
package cz.dorvezo.deeplink

import android.content.Intent
import android.net.Uri
import cz.dorvezo.browser.service.urlcommand.UrlCommandService
import cz.dorvezo.deeplink.entity.SupportedScheme.Type
import cz.dorvezo.forms.activity.PreferencesActivity
import cz.dorvezo.preferences.GuiPreferences
import cz.dorvezo.softphone.app.SplashActivity
import cz.dorvezo.startup.Embryo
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

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Views the link as the system would, through the manifest's entry; returns what it opened. */
    private fun open(link: String): Intent? {
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // The test fails unless the manifest routes the link to SplashActivity.
        val entry = app.packageManager.resolveActivity(view, 0)!!.activityInfo.name
        assertEquals(SplashActivity::class.java.name, entry)
        Robolectric.buildActivity(SplashActivity::class.java, view).setup()
        // This is null when the splash screen started nothing, which is how refused links show up.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun settingsLinkOpensTitledPreferences() {
        val intent = open("app://settings/addons")!!
        val activity = Robolectric.buildActivity(PreferencesActivity::class.java, intent).setup().get()
        assertEquals("Add-ons", activity.title)
        assertEquals("addons", activity.formName)
    }

    @Test
    fun commandSchemeLinksOpenTheirPages() {
        // The command scheme carries a percent-encoded link in _cmd, and its page prefs opens the
        // form named preferences; the other scheme's settings page keeps its own name.
        assertEquals("preferences", open("dorvezo:?_cmd=" + Uri.encode("app://settings/prefs"))!!.getStringExtra("FORM_NAME"))
        assertEquals("settings", open("cloudsoftphone://settings")!!.getStringExtra("FORM_NAME"))
    }

    @Test
    fun refusedLinksOpenNothing() {
        // A port, an unknown page and an extra path segment are each refused; the link itself
        // serves as the assertion message.
        listOf("app://settings:8080", "app://settings/unknown", "app://settings/prefs/more").forEach { assertNull(it, open(it)) }
        val commands = Embryo.getService(UrlCommandService::class.java)
        // A string with no scheme and a foreign scheme are both declined.
        assertFalse(commands.tryHandleCommand(Uri.parse("settings")))
        assertFalse(commands.tryHandleCommand(Uri.parse("mailto:settings")))
    }

    @Test
    fun otherAppPathsSetPreferencesOnceTheSdkRuns() {
        // A path that names a preference sets it from the value parameter and starts no activity.
        assertNull(open("app://recordingDisabled?value=true"))
        assertTrue(GuiPreferences.instance().recordingDisabled.get())
        val commands = Embryo.getService(UrlCommandService::class.java)
        // Unknown preference names and values that are not booleans are refused.
        assertFalse(commands.tryHandleCommand(Uri.parse("app://noSuchPreference?value=true")))
        assertFalse(commands.tryHandleCommand(Uri.parse("app://enableAgeVerification?value=maybe")))
        // a '%' in the decoded path is logged as it is
        assertFalse(commands.tryHandleCommand(Uri.parse("app://recordingDisabled?value=50%25")))
    }

    @Test
    fun smartLinkComesBackThroughTheCommandScheme() {
        open("app://settings")
        val link = "https://example.com/page?a=1&b=x%20y#top"
        val intent = Embryo.getService(UrlCommandService::class.java).createCommandURIIntentForSmartLink(link)!!
        assertEquals("dorvezo", intent.data!!.scheme)
        // Feeding the wrapped intent back must start a view of the exact original link, with its
        // query, encoded space and fragment intact.
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(link, opened.dataString)
    }

    @Test
    fun schemeClashIsResolvedByTheUri() {
        val schemes = Embryo.getService(SupportedSchemesService::class.java)
        // The dorvezo scheme serves both commands and calls, and the URI decides which: an
        // authority form or a phone number resolves, while plain text or mailto gives null.
        assertEquals(Type.Command, schemes.tryResolveUri(Uri.parse("cloudsoftphone:x"))!!.type)
        assertEquals(Type.Command, schemes.tryResolveUri(Uri.parse("dorvezo://settings"))!!.type)
        assertEquals(Type.Call, schemes.tryResolveUri(Uri.parse("dorvezo:+420123456"))!!.type)
        assertNull(schemes.tryResolveUri(Uri.parse("dorvezo:hello")))
        assertNull(schemes.tryResolveUri(Uri.parse("mailto:x")))
        assertEquals("dorvezo", schemes.getAnySupportedScheme(Type.Command)!!.value)
    }
}
