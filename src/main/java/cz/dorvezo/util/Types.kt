package cz.dorvezo.util

object Types {
    /** A Boolean as it is, text "true" or "false", a number as non-zero; else the default. */
    @JvmStatic
    fun toBool(value: Any?, default: Boolean): Boolean = when (value) {
        is Boolean -> value
        is String -> value.toBooleanStrictOrNull() ?: default
        is Number -> value.toInt() != 0
        else -> default
    }
}
