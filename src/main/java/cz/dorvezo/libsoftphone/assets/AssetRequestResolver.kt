/*
 * Turns an AssetRequest into an ImageAssetDescriptor. The Light or Dark variant is chosen by
 * AssetTheming, and its concrete RequestType becomes a Model pairing an identifier string with
 * loadable data: a theme Drawable, a decoded Bitmap, a ColorDrawable or a Uri. The request's
 * Common settings, when present, supply the scale, tint and background. Colours given as theme ids
 * or hex strings all go through ColorRequest.toColorInt, where a missing theme colour or an
 * unparsable hex string becomes transparent instead of failing. Request, fit or colour subtypes
 * not matched here raise IllegalArgumentException.
 */
package cz.dorvezo.libsoftphone.assets

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

import androidx.core.net.toUri

import cz.dorvezo.libsoftphone.assets.ImageAssetDescriptor.Model
import cz.dorvezo.libsoftphone.data.AssetRequest
import cz.dorvezo.libsoftphone.data.AssetRequest.Base64AssetRequest
import cz.dorvezo.libsoftphone.data.AssetRequest.ColorAssetRequest
import cz.dorvezo.libsoftphone.data.AssetRequest.Common
import cz.dorvezo.libsoftphone.data.AssetRequest.Fit
import cz.dorvezo.libsoftphone.data.AssetRequest.RequestType
import cz.dorvezo.libsoftphone.data.AssetRequest.ThemedAssetRequest
import cz.dorvezo.libsoftphone.data.AssetRequest.UrlAssetRequest
import cz.dorvezo.libsoftphone.data.ColorRequest

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

/**
 * Converts [AssetRequest] to [ImageAssetDescriptor] using a [ThemeAssetsProvider] and [AssetTheming] to resolve
 * the request to the correct theme and theme assets.
 *
 * @param themeAssetsProvider Provides the theme assets to be used for resolving the asset request.
 * @param theming Defines the theming to be used for resolving the asset request.
 */
@JvmOverloads
fun AssetRequest.toImageAssetDescriptor(
    themeAssetsProvider: ThemeAssetsProvider = ThemeAssetsProvider.Empty,
    theming: AssetTheming = AssetTheming.Light,
): ImageAssetDescriptor {
    val requestType = getRequestType(theming)
    // A ColorAssetRequest has no Common, so its descriptor gets ContentScale.Fit with null tint
    // and null background.
    return ImageAssetDescriptor(
        model = requestType.toModel(themeAssetsProvider),
        scale = requestType.getCommon()?.getScale() ?: ImageAssetDescriptor.ContentScale.Fit,
        tintColor = requestType.getCommon()?.getResolvedTint(themeAssetsProvider),
        backgroundColor = requestType.getCommon()?.getBackGround(themeAssetsProvider),
    )
}

/**
 * Resolves the theme color or hex color to a color int, using [ThemeAssetsProvider] for theme colors.
 */
@JvmOverloads
fun ColorRequest.toColorInt(
    themeAssetsProvider: ThemeAssetsProvider = ThemeAssetsProvider.Empty,
): Int = when (this) {
    is ColorRequest.IdColorRequest -> themeAssetsProvider.resolveThemeColor(colorId = colorId)
    is ColorRequest.HexColorRequest -> resolveHexColor(colorHex = hexColor)
    else -> throw IllegalArgumentException("Unknown color request type: $this")
}

/**
 * This when has no else branch, so it must cover every AssetTheming value; a new value has to be
 * handled here before the code compiles.
 */
private fun AssetRequest.getRequestType(theming: AssetTheming): RequestType = when (theming) {
    AssetTheming.Light -> this.light
    AssetTheming.Dark -> this.dark
}

/**
 * modelId is the asset name, the full base64 text, the colour request's toString or the URL. Only
 * the base64 case decodes data immediately; a URL is just parsed into a Uri.
 */
private fun RequestType.toModel(themeAssetsProvider: ThemeAssetsProvider): Model = when (this) {
    is ThemedAssetRequest -> Model(
        modelId = assetName,
        modelData = themeAssetsProvider.resolveThemeDrawable(drawableId = assetName)
    )

    is Base64AssetRequest -> Model(
        modelId = base64,
        modelData = resolveBase64Bitmap(base64String = base64)
    )

    is ColorAssetRequest -> Model(
        modelId = color.toString(),
        modelData = themeAssetsProvider.resolveColorDrawable(colorRequest = color)
    )

    is UrlAssetRequest -> Model(
        modelId = url,
        modelData = url.toUri()
    )

    else -> throw IllegalArgumentException("Unknown request type: $this")
}

/**
 * Only the colour variant returns null, which callers turn into default scale and no tint or
 * background.
 */
private fun RequestType.getCommon(): Common? = when (this) {
    is ColorAssetRequest -> null
    is ThemedAssetRequest -> this.common
    is Base64AssetRequest -> this.common
    is UrlAssetRequest -> this.common
    else -> throw IllegalArgumentException("Unknown request type: $this")
}

/**
 * Contain maps to Fit and Cover to Crop, and the else branch rejects any other fit value.
 */
private fun Common.getScale(): ImageAssetDescriptor.ContentScale = when (fit) {
    Fit.Contain -> ImageAssetDescriptor.ContentScale.Fit
    Fit.Cover -> ImageAssetDescriptor.ContentScale.Crop
    Fit.Fill -> ImageAssetDescriptor.ContentScale.Fill
    else -> throw IllegalArgumentException("Unknown fit type: $fit")
}

/**
 * A null tint leaves tintColor null. A present one follows the normal colour path, so the hex
 * string "zz" gives Color.TRANSPARENT (0), not null.
 */
private fun Common.getResolvedTint(themeAssetsProvider: ThemeAssetsProvider): Int? {
    return tint?.toColorInt(themeAssetsProvider = themeAssetsProvider)
}

private fun Common.getBackGround(themeAssetsProvider: ThemeAssetsProvider): Int? {
    return background?.toColorInt(themeAssetsProvider = themeAssetsProvider)
}

/**
 * A theme without this drawable yields a transparent ColorDrawable, so the model still carries
 * drawable data.
 */
private fun ThemeAssetsProvider.resolveThemeDrawable(drawableId: String): Drawable {
    return getDrawable(drawableId) ?: ColorDrawable(Color.TRANSPARENT)
}

/**
 * Resolving with this provider lets colour assets use theme colour ids as well as hex strings.
 */
private fun ThemeAssetsProvider.resolveColorDrawable(colorRequest: ColorRequest): ColorDrawable {
    return ColorDrawable(colorRequest.toColorInt(themeAssetsProvider = this))
}

private fun ThemeAssetsProvider.resolveThemeColor(colorId: String): Int {
    // A colour id the theme lacks becomes Color.TRANSPARENT.
    return getColor(colorId) ?: Color.TRANSPARENT
}

private fun resolveHexColor(colorHex: String): Int {
    // Color.parseColor throws IllegalArgumentException on input it cannot parse, and runCatching
    // turns that into Color.TRANSPARENT; "#FF0000" gives 0xFFFF0000.
    return runCatching { Color.parseColor(colorHex) }.getOrDefault(Color.TRANSPARENT)
}

@OptIn(ExperimentalEncodingApi::class)
private fun resolveBase64Bitmap(base64String: String): Bitmap {
    // The whole string is decoded, and malformed base64 makes Base64.decode throw, which is not
    // caught here, unlike the hex colour path.
    val byteArray = Base64.decode(base64String, startIndex = 0, endIndex = base64String.length)
    // The decoded bytes must be an image format that BitmapFactory can read.
    return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
}
