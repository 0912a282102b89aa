package kotlin

object RecordMethodsBackport {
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
        val builder = StringBuilder()

        builder.append(clazz.simpleName)
        builder.append("[")
        // Values are read by name index, so values needs at least as many entries as names.
        for (i in names.indices) {
            builder.append(names.get(i))
            builder.append("=")
            builder.append(values.get(i))
            if (i != names.size - 1) {
                builder.append(", ")
            }
        }
        builder.append("]")
        return builder.toString()
    }
}
