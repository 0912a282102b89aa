/*
 * Checks, under Robolectric at xhdpi density, four things: how rule conditions and rule items
 * decide their availability, how avatar drawables merge into one bitmap, and how asset requests
 * become image descriptors. Each test builds its inputs inline, often as anonymous objects of the
 * interfaces under test, and asserts on the returned values or on bitmap pixels. One test also
 * sets a GUI preference and the package's requested permissions to switch availability.
 */
package cz.dorvezo.data

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Base64
import cz.dorvezo.data.nrewrite.RuleCondition
import cz.dorvezo.data.nrewrite.RuleItemAvailability
import cz.dorvezo.imageloader.EventStreamAvatarProvider
import cz.dorvezo.libsoftphone.assets.AssetTheming
import cz.dorvezo.libsoftphone.assets.ImageAssetDescriptor.ContentScale
import cz.dorvezo.libsoftphone.assets.ThemeAssetsProvider
import cz.dorvezo.libsoftphone.assets.toImageAssetDescriptor
import cz.dorvezo.libsoftphone.data.AssetRequest
import cz.dorvezo.libsoftphone.data.AssetRequest.Common
import cz.dorvezo.libsoftphone.data.AssetRequest.Fit
import cz.dorvezo.libsoftphone.data.ColorRequest.HexColorRequest
import cz.dorvezo.libsoftphone.data.ColorRequest.IdColorRequest
import cz.dorvezo.preferences.GuiPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class RulesAndAssetsTest {
    @Test
    fun conditionsAllowOneOfEachKind() {
        // The order matters, because the expected lists below are slices of this one: indexes 0 to
        // 3 are the text-matching kinds and 4 to 6 are the length kinds.
        val all = listOf(
            RuleCondition.StartWith, RuleCondition.DoesNotStartWith, RuleCondition.Equals, RuleCondition.Contains,
            RuleCondition.LengthEquals, RuleCondition.ShorterThen, RuleCondition.LongerThen,
        )
        fun available(selected: RuleCondition) = all.filter { it.isAvailable(0, listOf(selected)) }
        assertEquals(all, all.filter { it.isAvailable(0, emptyList()) })
        // Choosing Contains removes all four text-matching kinds, so drop(4) leaves LengthEquals,
        // ShorterThen and LongerThen.
        assertEquals(all.drop(4), available(RuleCondition.Contains))
        // Choosing LengthEquals removes only itself, since take(4) plus drop(5) is every kind
        // except index 4.
        assertEquals(all.take(4) + all.drop(5), available(RuleCondition.LengthEquals))
        // Choosing ShorterThen removes both ShorterThen and LongerThen but keeps LengthEquals.
        assertEquals(all.take(5), available(RuleCondition.ShorterThen))
    }

    @Test
    fun callTypeRecordingAndLocationRules() {
        val incoming = object : RuleItemAvailability.IncomingCall {}
        val dialOut = object : RuleItemAvailability.DialOut {}
        val prefix = object : RuleItemAvailability.Prefix {}
        // The first argument is the item's position: incoming-call items are expected only at 1
        // and dial-out items only at 2.
        assertEquals(listOf(false, true, false), (0..2).map { incoming.isAvailable(it, emptyList()) })
        assertEquals(listOf(false, false, true), (0..2).map { dialOut.isAvailable(it, emptyList()) })
        assertFalse(prefix.isAvailable(0, emptyList()))
        // A prefix item needs an Equals condition to be chosen already; LongerThen alone does not
        // enable it.
        assertTrue(prefix.isAvailable(0, listOf(RuleCondition.Equals)))
        assertFalse(prefix.isAvailable(0, listOf(RuleCondition.LongerThen)))

        val recording = object : RuleItemAvailability.Recording {}
        assertTrue(recording.isAvailable(0, emptyList()))
        GuiPreferences.instance().recordingDisabled.set(true)
        assertFalse(recording.isAvailable(0, emptyList()))

        val location = object : RuleItemAvailability.LocationRuleAvailability {}
        assertFalse(location.isAvailable(0, emptyList()))
        val app = RuntimeEnvironment.getApplication()
        // Location items appear only once the package info lists both fine and coarse location
        // permissions, and even then only at position 0.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).requestedPermissions =
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        assertTrue(location.isAvailable(0, emptyList()))
        assertFalse(location.isAvailable(1, emptyList()))
    }

    @Test
    fun avatarsMergeIntoOneBox() {
        val colors = listOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN)
        fun merged(count: Int): Bitmap =
            (EventStreamAvatarProvider()(colors.take(count).map { ColorDrawable(it) }) as BitmapDrawable).bitmap
        val single = ColorDrawable(Color.RED)
        // A single avatar comes back as the same instance, and an empty list still yields a
        // ColorDrawable.
        assertSame(single, EventStreamAvatarProvider()(listOf(single)))
        assertTrue(EventStreamAvatarProvider()(emptyList()) is ColorDrawable)

        // xhdpi: 1dp is 2px, so the box is 80px.
        val two = merged(2)
        assertEquals(80, two.width)
        // With two avatars, pixel (1,1) is red and (77,77) is green, while the corner pixel
        // (79,79) is expected to be transparent.
        assertEquals(listOf(Color.RED, Color.GREEN, 0), listOf(two.getPixel(1, 1), two.getPixel(77, 77), two.getPixel(79, 79)))
        val three = merged(3)
        // With three avatars, the first sits at the top, the second at the lower left and the
        // third at the lower right of the 80px box.
        assertEquals(listOf(Color.RED, Color.GREEN, Color.BLUE), listOf(three.getPixel(30, 10), three.getPixel(10, 60), three.getPixel(70, 70)))
        for (count in 4..5) {
            val grid = merged(count)
            // Four or more avatars fill a two-by-two grid of 40px cells in list order, and a fifth
            // colour replaces none of the four corners.
            assertEquals(colors.take(4), listOf(grid.getPixel(1, 1), grid.getPixel(41, 1), grid.getPixel(1, 41), grid.getPixel(41, 41)))
        }
    }

    @Test
    fun assetRequestsResolve() {
        val logo = ColorDrawable(Color.BLUE)
        // The theme knows only the drawable logo and the colour accent; any other name gives null.
        val theme = object : ThemeAssetsProvider {
            override fun getDrawable(name: String): Drawable? = logo.takeIf { name == "logo" }

            override fun getColor(name: String): Int? = Color.MAGENTA.takeIf { name == "accent" }
        }
        // Fit.Contain should map to ContentScale.Fit, the tint is looked up in the theme by id,
        // and the background comes from the hex string.
        val common = Common(Fit.Contain, IdColorRequest("accent"), HexColorRequest("#FF0000"))
        val themed = AssetRequest(AssetRequest.ThemedAssetRequest("logo", common), AssetRequest.ThemedAssetRequest("none", common))
        with(themed.toImageAssetDescriptor(theme)) {
            assertSame(logo, model.modelData)
            assertEquals(ContentScale.Fit, scale)
            assertEquals(Color.MAGENTA, tintColor)
            assertEquals(Color.RED, backgroundColor)
        }
        // The Dark theming takes the second request, whose drawable the theme lacks, and that
        // falls back to a transparent ColorDrawable.
        assertEquals(Color.TRANSPARENT, (themed.toImageAssetDescriptor(theme, AssetTheming.Dark).model.modelData as ColorDrawable).color)
        // Without a theme provider, the tint looked up by id resolves to transparent.
        assertEquals(Color.TRANSPARENT, themed.toImageAssetDescriptor().tintColor)

        // A 3x2 bitmap is encoded as PNG and then as Base64 without line breaks, and it must
        // decode back to a bitmap 3 pixels wide; Fit.Cover maps to Crop.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val base64 = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)
        val image = AssetRequest.Base64AssetRequest(base64, Common(Fit.Cover, null, null))
        with(AssetRequest(image, image).toImageAssetDescriptor()) {
            assertEquals(3, (model.modelData as Bitmap).width)
            assertEquals(ContentScale.Crop, scale)
        }

        // An unparsable hex colour gives a transparent ColorDrawable, and a request without Common
        // settings is expected to scale with Fit.
        val color = AssetRequest.ColorAssetRequest(HexColorRequest("not a colour"))
        with(AssetRequest(color, color).toImageAssetDescriptor()) {
            assertEquals(Color.TRANSPARENT, (model.modelData as ColorDrawable).color)
            assertEquals(ContentScale.Fit, scale)
        }

        // A URL request is handed on as a parsed Uri, and Fit.Fill maps to Fill.
        val url = AssetRequest.UrlAssetRequest("https://example.com/a.png", Common(Fit.Fill, null, null))
        with(AssetRequest(url, url).toImageAssetDescriptor()) {
            assertEquals(Uri.parse("https://example.com/a.png"), model.modelData)
            assertEquals(ContentScale.Fill, scale)
        }
    }
}
