package cz.dorvezo.theme

import android.graphics.drawable.Drawable
import cz.dorvezo.ali.AndroidUtil

object Theme {
    /** The app's drawable named "@name"; null when there is none. */
    @JvmStatic
    fun getDrawable(name: String): Drawable? {
        val context = AndroidUtil.context
        val id = context.resources.getIdentifier(name.removePrefix("@"), "drawable", context.packageName)
        return if (id == 0) null else context.getDrawable(id)
    }
}
