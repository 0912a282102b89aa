package cz.dorvezo.app

import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference

/**
 * The app's base activity: remembers the last created activity of each class and whether it is
 * resumed.
 */
open class Activity : AppCompatActivity() {
    private var resumed = false

    init {
        last[javaClass] = WeakReference(this)
    }

    fun isActivityResumed() = resumed

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onPause() {
        resumed = false
        super.onPause()
    }

    companion object {
        private val last = HashMap<Class<*>, WeakReference<Activity>>()

        @JvmStatic
        fun <T : Activity> getLast(type: Class<T>): T? = last[type]?.get()?.let(type::cast)
    }
}
