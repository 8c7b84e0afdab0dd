/*
 * Checks JsonParserUtil's conversions between Kotlin maps and lists, org.json objects and typed
 * data classes under Robolectric. One test builds JSON from nested maps and lists and parses it
 * back into an equal map. The other parses JSON text and plain maps into Room and expects null for
 * malformed input.
 */
package com.valmefen.library.utility

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JsonParserUtilTest {
    /**
     * The nullable fields let the tests show that a missing key yields null and not a failure.
     */
    data class Room(val name: String?, val price: Int, val tags: List<String>?)

    @Test
    fun mapsAndListsRoundTripThroughJson() {
        val map = mapOf("name" to "Ocean View", "price" to 120000, "open" to true,
            "tags" to listOf("sea", mapOf("floor" to 3)), "host" to mapOf("id" to "h1"))

        val json = JsonParserUtil.mapToJson(map)!!
        assertEquals("h1", json.getJSONObject("host").getString("id"))
        assertEquals(3, json.getJSONArray("tags").getJSONObject(1).getInt("floor"))
        /**
         * Kotlin map equality compares Int and Long as different, so the numbers must come back as
         * Int and the boolean as Boolean. Nested lists and maps must be rebuilt at every depth.
         */
        assertEquals(map, JsonParserUtil.jsonToMap(json.toString()))
        /**
         * A top-level array is not an object, so the map conversion gives null.
         */
        assertNull(JsonParserUtil.jsonToMap("[1, 2]"))
    }

    @Test
    fun jsonTextAndMapsBecomeTypedObjects() {
        val room = Room("Ocean View", 120000, listOf("sea"))
        assertEquals(room, JsonParserUtil.fromJson<Room>("""{"name":"Ocean View","price":120000,"tags":["sea"]}"""))
        // The element type in the type argument must reach the parser, or the result would not
        // equal a list of Room.
        assertEquals(listOf(room), JsonParserUtil.fromJson<List<Room>>("""[{"name":"Ocean View","price":120000,"tags":["sea"]}]"""))
        assertEquals(Room("Ocean", 120000, listOf("sea")), JsonParserUtil.fromJson<Room>(mapOf("name" to "Ocean", "price" to 120000, "tags" to listOf("sea"))))
        // The map has no "tags" key, so tags is expected to be null.
        assertEquals(Room("Ocean View, Jeju", 120000, null), JsonParserUtil.fromJson<Room>(mapOf("name" to "Ocean View, Jeju", "price" to 120000)))
        // Malformed JSON is expected to give null and not to throw.
        assertNull(JsonParserUtil.fromJson<Room>("{\"price\": }"))
    }
}
