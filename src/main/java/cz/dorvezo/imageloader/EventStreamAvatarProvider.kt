/*
 * Combines a list of avatar drawables into one drawable. An empty list gives a ColorDrawable, and
 * a single drawable is returned unchanged. Two or more are turned into bitmaps with toBitmap at
 * fixed dp sizes and painted onto one shared 40dp square ARGB_8888 canvas. The count picks one of
 * three mergeBitmaps overloads, each placing its bitmaps at fixed offsets through drawBitmap, and
 * the filled bitmap is wrapped in a BitmapDrawable.
 */
package cz.dorvezo.imageloader

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

import androidx.core.graphics.drawable.toBitmap

import cz.dorvezo.util.Units.dp

/**
 * Implements the function type (List<Drawable>) -> Drawable, so an instance can be passed as such
 * a function and called as provider(list).
 */
class EventStreamAvatarProvider : (List<Drawable>) -> Drawable {

    override fun invoke(drawables: List<Drawable>): Drawable = when {
        // An empty list yields a ColorDrawable built with no colour argument.
        drawables.isEmpty() -> ColorDrawable()
        drawables.size == 1 -> drawables.first()
        else -> {
            // Sizes keep each layout inside the 40dp box: with three avatars the last ends at 20 +
            // 20 = 40dp across, and the 2x2 grid of 20dp avatars fills exactly 40dp.
            val boxSize = dp(40F)
            val defaultSize = dp(21F)
            val defaultAvatarSize = dp(23F)
            val smallAvatarSize = dp(20F)
            val bitmap = Bitmap.createBitmap(boxSize, boxSize, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            when (drawables.size) {
                2 -> {
                    // Later draws paint over earlier ones, so the second 23dp avatar, offset by
                    // 16dp, covers the first's lower-right corner by 7dp on each axis.
                    mergeBitmaps(
                        canvas,
                        drawables[0].toBitmap(defaultAvatarSize, defaultAvatarSize),
                        drawables[1].toBitmap(defaultAvatarSize, defaultAvatarSize)
                    )
                }

                3 -> {
                    mergeBitmaps(
                        canvas,
                        drawables[0].toBitmap(defaultSize, defaultSize),
                        drawables[1].toBitmap(defaultSize, defaultSize),
                        drawables[2].toBitmap(smallAvatarSize, smallAvatarSize)

                    )
                }

                4 -> {
                    mergeBitmaps(
                        canvas,
                        drawables[0].toBitmap(smallAvatarSize, smallAvatarSize),
                        drawables[1].toBitmap(smallAvatarSize, smallAvatarSize),
                        drawables[2].toBitmap(smallAvatarSize, smallAvatarSize),
                        drawables[3].toBitmap(smallAvatarSize, smallAvatarSize)
                    )
                }

                else -> {
                    // Lists longer than four use the four-avatar layout, so only the first four
                    // drawables appear.
                    mergeBitmaps(
                        canvas,
                        drawables[0].toBitmap(smallAvatarSize, smallAvatarSize),
                        drawables[1].toBitmap(smallAvatarSize, smallAvatarSize),
                        drawables[2].toBitmap(smallAvatarSize, smallAvatarSize),
                        drawables[3].toBitmap(smallAvatarSize, smallAvatarSize)
                    )
                }
            }
            // Resources.getSystem() supplies the system display metrics to the BitmapDrawable
            // rather than an app context's resources.
            BitmapDrawable(Resources.getSystem(), bitmap)
        }
    }

    private fun mergeBitmaps(canvas: Canvas, avatar: Bitmap, second: Bitmap) {
        drawBitmap(canvas, avatar, 0, 0)
        drawBitmap(canvas, second, dp(16F), dp(16F))
    }

    private fun mergeBitmaps(
        canvas: Canvas,
        avatar1: Bitmap,
        avatar2: Bitmap,
        avatar3: Bitmap,
    ) {
        // The x offset is half the first bitmap's own pixel width, and integer division truncates
        // it, so a 63px bitmap starts at x = 31.
        drawBitmap(canvas, avatar1, avatar1.width / 2, 0)
        drawBitmap(canvas, avatar2, 0, dp(18F))
        drawBitmap(canvas, avatar3, dp(20F), dp(19F))
    }

    private fun mergeBitmaps(
        canvas: Canvas,
        avatar1: Bitmap,
        avatar2: Bitmap,
        avatar3: Bitmap,
        avatar4: Bitmap,
    ) {
        drawBitmap(canvas, avatar1, 0, 0)
        // Grid positions come from the bitmaps' own pixel sizes, so the 2x2 tiling has no gap or
        // overlap only because the caller sized all four equally.
        drawBitmap(canvas, avatar2, avatar1.width, 0)
        drawBitmap(canvas, avatar3, 0, avatar2.height)
        drawBitmap(canvas, avatar4, avatar2.width, avatar2.height)
    }

    private fun drawBitmap(canvas: Canvas, bitmap: Bitmap, left: Int, top: Int) {
        // Pixel ints are converted to the floats Canvas expects, and a null Paint draws with
        // default settings.
        canvas.drawBitmap(bitmap, left.toFloat(), top.toFloat(), null)
    }
}
