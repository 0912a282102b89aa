package cz.dorvezo.util

import android.content.res.Resources

object Units {
    /** Pixels of dp density-independent pixels, rounded. */
    @JvmStatic
    fun dp(value: Float) = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
