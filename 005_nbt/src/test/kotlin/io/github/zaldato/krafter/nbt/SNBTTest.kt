/*
 * Tests the SNBT text format through the kotlinx.serialization API. A class covering every tag
 * kind is encoded to exact text, decoded back and compared in tag form, and then sent once more
 * through a kotlinx-io Buffer. Hand-written text with loose spacing, quoted keys and bare words is
 * parsed into a compound tag. Pretty printing is compared to exact indented output. Malformed text
 * must fail with a SerializationException that names the character offset.
 */
package io.github.zaldato.krafter.nbt

import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.io.Buffer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * Has one property for each value kind the encoder writes as its own tag: the six number widths, a
 * string, byte and int arrays, a string list, a string-keyed map and a nested CompoundTag.
 */
@Serializable
class AllTags(
    val b: Byte, val s: Short, val i: Int, val l: Long, val f: Float, val d: Double, val text: String,
    val bytes: ByteArray, val ints: IntArray, val list: List<String>, val map: Map<String, Int>, val tag: CompoundTag,
)

class SNBTTest {
    @Test
    fun classWithEveryTagTypeRoundTripsThroughText() {
        // The string holds a double quote, a backslash and a single quote, so the expected text
        // escapes the first two and leaves the single quote as it is; the map key holds a colon,
        // so it must come out quoted while plain keys stay bare.
        val value = AllTags(
            1, 2, 3, 4, 5.5f, 6.25, "q\"\\'", byteArrayOf(1, -2), intArrayOf(3), listOf("x", "y"),
            mapOf("minecraft:key" to 9), buildCompoundTag { put("z", 1.toByte()) },
        )
        val text = SNBT.encodeToString(value)
        // Each number carries its suffix (b, s, L, f, d, none for int), and the array prefixes B;
        // and I; keep byte and int arrays apart from lists.
        assertEquals(
            "{b:1b,s:2s,i:3,l:4L,f:5.5f,d:6.25d,text:\"q\\\"\\\\'\",bytes:[B;1b,-2b],ints:[I;3],list:[\"x\",\"y\"]," +
                "map:{\"minecraft:key\":9},tag:{z:1b}}",
            text
        )
        val decoded = SNBT.decodeFromString<AllTags>(text)
        // AllTags is a plain class with array properties, so its equals compares identity; the tag
        // forms compare by content.
        assertEquals(SNBT.encodeToTag(AllTags.serializer(), value), SNBT.encodeToTag(AllTags.serializer(), decoded))
        assertContentEquals(value.bytes, decoded.bytes)

        // Repeats the trip through a sink and a source to check that the stream path keeps the
        // same escapes as the string path.
        val buffer = Buffer()
        SNBT.encodeToSink(AllTags.serializer(), value, buffer)
        assertEquals("q\"\\'", SNBT.decodeFromSource(AllTags.serializer(), buffer).text)
    }

    @Test
    fun handWrittenTextDecodesToTags() {
        // Spaces around tokens are skipped, a quoted key may hold a space, the bare word stone
        // reads as a string, and 2.5 and 1e3 have no suffix, so they become doubles (1e3 gives
        // 1000.0).
        val tag = SNBT.decodeFromString<Tag>(
            " { 'a b' : 1b, c: [I; 1, -2], d: \"x\\\"y\", e: [{f: 2.5}, {}], g: stone, h: 3L, i: [B;], j: true, k: 1e3 } "
        )
        val expected = buildCompoundTag {
            put("a b", 1.toByte()); putIntArray("c", 1, -2); put("d", "x\"y")
            putListTag<CompoundTag>("e") { addCompoundTag { put("f", 2.5) }; addCompoundTag {} }
            put("g", "stone"); put("h", 3L); putByteArray("i"); put("j", true); put("k", 1000.0)
        }
        assertEquals(expected, tag)
    }

    @Test
    fun prettyPrintPutsEachEntryOnAnIndentedLine() {
        val tag = buildCompoundTag { put("a", 1); putListTag<IntTag>("b") { addInt(2); addInt(3) }; putCompoundTag("c") {} }
        // Each entry goes on its own line with two more spaces per nesting level, a space follows
        // each colon, and an empty compound stays {} on one line.
        assertEquals(
            "{\n  a: 1,\n  b: [\n    2,\n    3\n  ],\n  c: {}\n}",
            SNBT { prettyPrint = true; prettyPrintIndent = "  " }.encodeToString<Tag>(tag)
        )
    }

    @Test
    fun malformedTextFailsSayingWhere() {
        // Offsets count from zero: 4 is the end of "{a:1", 3 is the 1 where a colon should be, 6
        // is the stray x, and in the mixed list and the unsuffixed byte-array element the offset
        // falls just past the bad value (7 and 5).
        for ((text, position) in mapOf("{a:1" to 4, "{a 1}" to 3, "[1, \"a\"]" to 7, "[B; 1]" to 5, "{a:1} x" to 6)) {
            val error = assertFailsWith<SerializationException>(text) { SNBT.decodeFromString<Tag>(text) }
            assertContains(error.message!!, "position $position", message = text)
        }
        // Text that leaves out required properties must fail, not decode with defaults.
        assertFailsWith<SerializationException> { SNBT.decodeFromString<AllTags>("{b:1b}") }
    }
}
