package kotlin

object UByteSyntheticBackport0 {
    // Combines the hash codes of two possibly null values (null hashes to 0).
    @JvmStatic
    fun combinedHash(key: Any?, value: Any?): Int {
        return key.hashCode() * 31 + value.hashCode()
    }

    // Builds "SimpleName[name1=value1, name2=value2]" from ';'-separated names and their values.
    @JvmStatic
    fun toNamedString(values: Array<Any?>, clazz: Class<*>, valueNames: String): String {
        val names =
            if (valueNames.length == 0) {
                emptyArray<String>()
            } else {
                // Trailing empty pieces are dropped, so "x;y;" gives just x and y.
                valueNames.split(";").dropLastWhile { it.isEmpty() }.toTypedArray()
            }
        val suffix = StringBuilder()

        suffix.append(clazz.simpleName)
        suffix.append("[")
        // Values are read by name index, so values needs at least as many entries as names.
        for (i in names!!.indices) {
            suffix.append(names.get(i))
            suffix.append("=")
            suffix.append(values.get(i))
            if (i != names!!.size - 1) {
                suffix.append(", ")
            }
        }
        suffix.append("]")
        return suffix.toString()
    }
}
