/*
 * Describes an image asset to request in a light and a dark variant. Each variant is a theme asset
 * name, Base64 data, a URL or a plain colour. The fit, tint and background options are shared
 * through Common.
 */
package cz.dorvezo.libsoftphone.data

/** An image asset asked for in a light and a dark variant. */
data class AssetRequest(val light: RequestType, val dark: RequestType) {
    sealed interface RequestType

    data class ThemedAssetRequest(val assetName: String, val common: Common) : RequestType

    data class Base64AssetRequest(val base64: String, val common: Common) : RequestType

    /**
     * A colour request carries no Common, so it has no fit, tint or background.
     */
    data class ColorAssetRequest(val color: ColorRequest) : RequestType

    data class UrlAssetRequest(val url: String, val common: Common) : RequestType

    data class Common(val fit: Fit, val tint: ColorRequest?, val background: ColorRequest?)

    enum class Fit { Contain, Cover, Fill }
}

sealed interface ColorRequest {
    data class IdColorRequest(val colorId: String) : ColorRequest

    data class HexColorRequest(val hexColor: String) : ColorRequest
}
