package cz.dorvezo.libsoftphone.assets

import android.graphics.drawable.Drawable

/** What an image loader needs to show an asset. */
data class ImageAssetDescriptor(
    val model: Model,
    val scale: ContentScale,
    val tintColor: Int?,
    val backgroundColor: Int?,
) {
    /** modelData is what the image is loaded from: a Drawable, a Bitmap or a Uri. */
    data class Model(val modelId: String, val modelData: Any)

    enum class ContentScale { Fit, Crop, Fill }
}

/** The current theme's drawables and colours by name. */
interface ThemeAssetsProvider {
    fun getDrawable(name: String): Drawable?

    fun getColor(name: String): Int?

    object Empty : ThemeAssetsProvider {
        override fun getDrawable(name: String): Drawable? = null

        override fun getColor(name: String): Int? = null
    }
}

enum class AssetTheming { Light, Dark }
