package cz.dorvezo.ali

/**
 * Logger of one class; messages are String.format patterns.
 */
class Log(clazz: Class<*>) {
    private val tag = clazz.simpleName

    fun info(format: String, vararg args: Any?) = android.util.Log.i(tag, format.format(*args))

    fun warning(format: String, vararg args: Any?) = android.util.Log.w(tag, format.format(*args))

    fun error(format: String, vararg args: Any?) = android.util.Log.e(tag, format.format(*args))

    fun fail(format: String, vararg args: Any?) = android.util.Log.wtf(tag, format.format(*args))
}
