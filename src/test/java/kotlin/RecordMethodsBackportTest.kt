/*
 * combinedHash adds each value's hash to 31 times the hash so far, with null counting as 0.
 * toNamedString pairs values with semicolon-separated names and drops values that have no name.
 */
package kotlin

import org.junit.Assert.assertEquals
import org.junit.Test

class RecordMethodsBackportTest {
    private class Point

    @Test
    fun hashesAndNamesValues() {
        assertEquals(31 * 7 + "b".hashCode(), RecordMethodsBackport.combinedHash(7, "b"))
        assertEquals("b".hashCode(), RecordMethodsBackport.combinedHash(null, "b"))
        assertEquals("Point[x=1, y=null]", RecordMethodsBackport.toNamedString(arrayOf(1, null, 3), Point::class.java, "x;y;"))
        assertEquals("Point[]", RecordMethodsBackport.toNamedString(emptyArray(), Point::class.java, ""))
    }
}
