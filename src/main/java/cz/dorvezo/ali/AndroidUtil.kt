/*
 * Gives static access to the application context, a main-thread handler, resource colours and the
 * screen height.
 */
package cz.dorvezo.ali

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper

object AndroidUtil {
    /** The application context, set when the app starts. */
    @JvmStatic
    lateinit var context: Context

    @JvmStatic
    val handler = Handler(Looper.getMainLooper())

    /**
     * This fails if called before context is assigned, because the field is lateinit.
     */
    @JvmStatic
    fun getColor(resId: Int): Int = context.getColor(resId)

    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}
