/*
 * Checks that getInt and getString on a JsonObject return the stored value, or 0 and the empty
 * string for an absent key.
 */
package app.json

import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test

class GsonExtTest {

    @Test
    fun absentKeyGivesTheDefault() {
        val obj = JsonObject()
        obj.addProperty("count", 7)

        assertEquals(7, obj.getInt("count"))
        assertEquals(0, obj.getInt("missing"))
        assertEquals("", getString(obj, "missing"))
    }
}
