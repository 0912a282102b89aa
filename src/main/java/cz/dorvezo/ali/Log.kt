package cz.dorvezo.ali

/**
 * Logger of one class; messages with arguments are String.format patterns, others are logged as
 * they are.
 */
class Log(clazz: Class<*>) {
    private val tag = clazz.simpleName

    private fun text(format: String, args: Array<out Any?>) = if (args.isEmpty()) format else format.format(*args)

    fun info(format: String, vararg args: Any?) = android.util.Log.i(tag, text(format, args))

    fun warning(format: String, vararg args: Any?) = android.util.Log.w(tag, text(format, args))

    fun error(format: String, vararg args: Any?) = android.util.Log.e(tag, text(format, args))

    fun fail(format: String, vararg args: Any?) = android.util.Log.wtf(tag, text(format, args))
}
