package kotlin

import org.junit.Assert.assertEquals
import org.junit.Test

class UByteSyntheticBackport0Test {
    private class Point

    @Test
    fun hashesAndNamesValues() {
        assertEquals(31 * 7 + "b".hashCode(), UByteSyntheticBackport0.combinedHash(7, "b"))
        assertEquals("b".hashCode(), UByteSyntheticBackport0.combinedHash(null, "b"))
        assertEquals("Point[x=1, y=null]", UByteSyntheticBackport0.toNamedString(arrayOf(1, null, 3), Point::class.java, "x;y;"))
        assertEquals("Point[]", UByteSyntheticBackport0.toNamedString(emptyArray(), Point::class.java, ""))
    }
}
