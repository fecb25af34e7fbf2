/*
 * Tests the NBT format across its three binary variants (bedrock, java and bedrockNetwork), its
 * Tag-tree encoding and SNBT. The classes declared first are fixtures. Sample covers each
 * primitive, nested classes, lists, maps, arrays, a null field and a raw Tag. The others each
 * single out one feature: defaults, alternative names, sealed classes with the default or an
 * annotated discriminator, and a transforming serializer. The tests round-trip values through
 * bytes, trees and sinks, and compare exact layouts where the variants differ. They also assert
 * that a value stored under the wrong tag type, an unknown key or a special float is refused.
 */
package io.github.zaldato.krafter.nbt

import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlinx.io.Buffer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToByteArray

@Serializable
data class Inner(val s: String, val f: Float)

/**
 * absent is null in the sample, so it covers a nullable field with no default that encoding leaves
 * out.
 */
@Serializable
class Sample(
    val b: Byte, val bool: Boolean, val sh: Short, val i: Int, val l: Long, val d: Double,
    val inner: Inner, val list: List<Inner>, val map: Map<String, Int>, val absent: String?,
    val bytes: ByteArray, val ints: IntArray, val empty: List<Int>, val tag: Tag,
)

@Serializable
class Small(val a: Int)

@Serializable
class Nest(val s: Small)

/**
 * The default b = 7 is what encodeDefault = false leaves out, and what decoding puts back.
 */
@Serializable
class WithDefault(val a: Int, val b: Int = 7)

/**
 * "old" is accepted in place of "name" when useAlternativeNames is on.
 */
@Serializable
class Renamed(@TagNames("old") val name: String)

/**
 * With no annotation, the subclass's serial name goes under the configured discriminator, which is
 * "type" on the default instance.
 */
@Serializable
sealed class Shape {
    @Serializable @SerialName("circle") class Circle(val r: Int) : Shape()
    /**
     * raw is stored as a byte array tag through RawStringTagSerializer.
     */
    @Serializable @SerialName("poly") class Poly(val corners: Map<String, Int>, @Serializable(RawStringTagSerializer::class) val raw: ByteArray) : Shape()
    @Serializable @SerialName("held") class Held(val holder: Holder) : Shape()
}

/**
 * "form" replaces any configured classDiscriminator for this hierarchy.
 */
@Serializable
@TagClassDiscriminator("form")
sealed class Marked {
    @Serializable @SerialName("box") class Box(val w: Int) : Marked()
}

@Serializable
data class Wrapper(val v: Int)

/**
 * Stores a Wrapper as its "v" tag alone. On reading, it wraps the tag back into a compound under
 * "v" before the generated serializer decodes it.
 */
object WrapperAsInt : NBTTransformingSerializer<Wrapper>(Wrapper.serializer()) {
    override fun transformSerialize(tag: Tag): Tag = tag.compound["v"]!!
    override fun transformDeserialize(tag: Tag): Tag = buildCompoundTag { put("v", tag) }
}

@Serializable
data class Holder(val name: String, @Serializable(with = WrapperAsInt::class) val w: Wrapper, val ws: List<@Serializable(with = WrapperAsInt::class) Wrapper>)

class NBTTest {
    /**
     * 1L shl 40 needs a long, "é" is non-ASCII, absent is null and empty is an empty list.
     */
    private val sample = Sample(
        -3, true, 1234, -300, 1L shl 40, 2.5, Inner("é", 1.5f), listOf(Inner("a", 1f), Inner("b", -2f)),
        mapOf("x" to 1, "y" to -2), null, byteArrayOf(1, -1), intArrayOf(7, -8), emptyList(), StringTag("t"),
    )

    /**
     * toByte wraps, so values above 127 such as 0xD8 can be written as ints.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun everyVariantRoundTripsAndWritesItsOwnLayout() {
        // The three variants write Small(300) differently, so a variant that used another's layout
        // fails here.
        val expected = mapOf(
            NBT.bedrock to bytes(10, 0, 0, 3, 1, 0, 'a'.code, 0x2C, 1, 0, 0, 0),
            NBT.java to bytes(10, 0, 0, 3, 0, 1, 'a'.code, 0, 0, 1, 0x2C, 0),
            NBT.bedrockNetwork to bytes(10, 0, 3, 1, 'a'.code, 0xD8, 4, 0),
        )
        for ((nbt, small) in expected) {
            assertContentEquals(small, nbt.encodeToByteArray(Small(300)))
            assertEquals(300, nbt.decodeFromByteArray<Small>(small).a)

            val encoded = nbt.encodeToByteArray(sample)
            val decoded = nbt.decodeFromByteArray<Sample>(encoded)
            assertEquals(Inner("é", 1.5f), decoded.inner)
            assertEquals(sample.list, decoded.list)
            assertEquals(sample.map, decoded.map)
            // absent is missing from the bytes, yet it decodes as null.
            assertNull(decoded.absent)
            assertContentEquals(sample.ints, decoded.ints)
            assertEquals(StringTag("t"), decoded.tag)
            // Re-encoding the decoded value must give the same bytes.
            assertContentEquals(encoded, nbt.encodeToByteArray(decoded))

            val tree = nbt.encodeToTag(Sample.serializer(), sample).compound
            assertEquals(ByteArrayTag(byteArrayOf(1, -1)), tree["bytes"])
            assertEquals(IntArrayTag(intArrayOf(7, -8)), tree["ints"])
            // true is stored as ByteTag(1), and the null field isn't written at all.
            assertEquals(ByteTag(1), tree["bool"])
            assertEquals(false, "absent" in tree)
            assertContentEquals(encoded, nbt.encodeToByteArray(nbt.decodeFromTag(Sample.serializer(), tree)))

            // One kotlinx-io Buffer serves as both the sink written and the source read.
            val sink = Buffer()
            nbt.encodeToSink(Small(5), sink)
            assertEquals(5, nbt.decodeFromSource<Small>(sink).a)
        }
    }

    @Test
    fun tagsRoundTripAsTheyAre() {
        val tag = buildCompoundTag {
            put("byte", 1.toByte()); put("short", 2.toShort()); put("int", 3); put("long", 4L)
            put("float", 5f); put("double", 6.0); put("string", "s")
            putByteArray("bytes", 1, 2); putIntArray("ints", 3, 4)
            putListTag<IntTag>("list") { addInt(1); addInt(2) }
            putListTag<IntTag>("emptyList") {}
            putCompoundTag("nested") { putListTag<CompoundTag>("compounds") { addCompoundTag { put("k", "v") } } }
        }
        for (nbt in listOf(NBT.bedrock, NBT.bedrockNetwork, NBT.java)) {
            assertEquals(tag, nbt.decodeFromByteArray<CompoundTag>(nbt.encodeToByteArray(tag)))
            // Decoding as Tag reads whatever the root holds, and the LongTag case shows this also
            // works for a root that is not a compound.
            assertEquals(tag, nbt.decodeFromByteArray<Tag>(nbt.encodeToByteArray<Tag>(tag)))
            assertEquals(tag, nbt.encodeToTag(CompoundTag.serializer(), tag))
            assertEquals(LongTag(9), nbt.decodeFromByteArray<Tag>(nbt.encodeToByteArray<Tag>(LongTag(9))))
        }
        assertEquals(3, tag["int"]!!.int)
        assertEquals("v", (tag["nested"]!!.compound["compounds"] as ListTag<*>)[0].compound["k"]!!.string)
    }

    @Test
    fun longStringsNetworkIntArraysAndFloatsKeepTheirLayout() {
        // 20000 copies of "é", at two bytes each in UTF-8, make a 40000-byte string.
        val long = Inner("é".repeat(20000), 1f)
        for (nbt in listOf(NBT.bedrock, NBT.java)) assertEquals(long, nbt.decodeFromByteArray<Inner>(nbt.encodeToByteArray(long)))

        val ints = buildCompoundTag { putIntArray("a", 1, 2, 3) }
        val network = NBT.bedrockNetwork.encodeToByteArray(ints)
        // The network variant writes this compound of three ints in exactly 10 bytes.
        assertEquals(10, network.size)
        assertEquals(ints, NBT.bedrockNetwork.decodeFromByteArray<CompoundTag>(network))
        assertContentEquals(bytes(5, 0, 0, 0, 0xC0, 0x3F), NBT.bedrockNetwork.encodeToByteArray<Tag>(FloatTag(1.5f)))
    }

    @Test
    fun valuesStoredUnderAnotherTagTypeAreRefused() {
        // A long is refused where Small.a expects an int, rather than narrowed.
        assertFailsWith<TypeException> { NBT.java.decodeFromByteArray<Small>(NBT.java.encodeToByteArray(buildCompoundTag { put("a", 5L) })) }
        val list = buildCompoundTag { putListTag<IntTag>("s") { addInt(1) } }
        // A list where a compound is expected fails the same way in binary NBT and in SNBT.
        assertFailsWith<TypeException> { NBT.decodeFromByteArray<Nest>(NBT.encodeToByteArray(list)) }
        assertFailsWith<TypeException> { SNBT.decodeFromString<Nest>("{s:[1]}") }
        // The type check also applies inside a sealed subclass read from a tree.
        assertFailsWith<TypeException> { NBT.decodeFromTag(Shape.serializer(), buildCompoundTag { put("type", "circle"); put("r", 2L) }) }
    }

    @Test
    fun sealedSubclassesReadMapsAndRawStrings() {
        // A map and a raw byte array must survive inside a sealed subclass.
        val poly = NBT.decodeFromByteArray<Shape>(NBT.encodeToByteArray<Shape>(Shape.Poly(mapOf("a" to 1), byteArrayOf(4, 5))))
        assertEquals(mapOf("a" to 1), assertIs<Shape.Poly>(poly).corners)
        assertContentEquals(byteArrayOf(4, 5), poly.raw)
    }

    @Test
    fun transformingSerializerChangesTheStoredTagType() {
        val holder = Holder("h", Wrapper(42), listOf(Wrapper(1), Wrapper(2)))
        val tag = NBT.encodeToTag(Holder.serializer(), holder)
        // The transform removes the compound, so w becomes a plain int tag and ws a list of int
        // tags.
        assertEquals(buildCompoundTag { put("name", "h"); put("w", 42); putListTag<IntTag>("ws") { addInt(1); addInt(2) } }, tag)
        assertEquals(holder, NBT.decodeFromTag(Holder.serializer(), tag))
        assertEquals(holder, NBT.bedrockNetwork.decodeFromByteArray<Holder>(NBT.bedrockNetwork.encodeToByteArray(holder)))
        // The transform also applies to a field nested in a sealed subclass decoded from a tree.
        assertEquals(holder, assertIs<Shape.Held>(NBT.decodeFromTag(Shape.serializer(), buildCompoundTag { put("type", "held"); put("holder", tag) })).holder)
        // At the root, the IntTag is wrapped back into a compound before decoding.
        assertEquals(Wrapper(7), NBT.decodeFromTag(WrapperAsInt, IntTag(7)))
        // The wrapped serializer still checks what the transform hands it
        assertFailsWith<TypeException> { NBT.decodeFromTag(WrapperAsInt, LongTag(7)) }
    }

    @Test
    fun mismatchesAtTheRootInListsAndMapsAreRefused() {
        // Each case puts a mismatch in a different place. There is a list at the root of a class
        // and of a sealed class, a long in an int list, a long in an int map, and a string in a
        // sealed subclass's nested map.
        assertFailsWith<TypeException> { NBT.decodeFromTag(Small.serializer(), ListTag(listOf(IntTag(1)))) }
        assertFailsWith<TypeException> { NBT.decodeFromTag(Shape.serializer(), ListTag(listOf(IntTag(1)))) }
        assertFailsWith<TypeException> { NBT.decodeFromTag(ListSerializer(Int.serializer()), ListTag(listOf(LongTag(1)))) }
        assertFailsWith<TypeException> { NBT.decodeFromTag(MapSerializer(String.serializer(), Int.serializer()), buildCompoundTag { put("a", 1L) }) }
        val poly = buildCompoundTag { put("type", "poly"); putCompoundTag("corners") { put("a", "1") }; putByteArray("raw", 1) }
        assertFailsWith<TypeException> { NBT.decodeFromTag(Shape.serializer(), poly) }
    }

    @Test
    fun configurationOptionsAct() {
        // Defaults are written unless encodeDefault is false.
        assertEquals(setOf("a", "b"), NBT.encodeToTag(WithDefault.serializer(), WithDefault(1)).compound.keys)
        val noDefaults = NBT { encodeDefault = false }
        assertEquals(setOf("a"), noDefaults.encodeToTag(WithDefault.serializer(), WithDefault(1)).compound.keys)
        // The missing b falls back to 7 when decoded.
        assertEquals(7, noDefaults.decodeFromByteArray<WithDefault>(noDefaults.encodeToByteArray(WithDefault(1))).b)

        val extra = NBT.encodeToByteArray(buildCompoundTag { put("a", 1); put("c", "unknown") })
        // The extra key "c" fails by default and is skipped when ignoreUnknownKeys is set.
        assertFailsWith<SerializationException> { NBT.decodeFromByteArray<Small>(extra) }
        assertEquals(1, NBT { ignoreUnknownKeys = true }.decodeFromByteArray<Small>(extra).a)

        val circle: Shape = Shape.Circle(2)
        assertEquals(StringTag("circle"), NBT.encodeToTag(Shape.serializer(), circle).compound["type"])
        // A configured classDiscriminator stores the serial name under "kind" in place of "type".
        val kind = NBT { classDiscriminator = "kind" }
        val kindBytes = kind.encodeToByteArray(circle)
        assertEquals(setOf("kind", "r"), kind.decodeFromByteArray<CompoundTag>(kindBytes).keys)
        assertEquals(2, assertIs<Shape.Circle>(kind.decodeFromByteArray<Shape>(kindBytes)).r)
        // The default instance cannot read bytes whose discriminator is under "kind".
        assertFailsWith<SerializationException> { NBT.decodeFromByteArray<Shape>(kindBytes) }
        val box: Marked = Marked.Box(3)
        // The annotation's "form" wins over the configured "kind".
        assertEquals(StringTag("box"), kind.encodeToTag(Marked.serializer(), box).compound["form"])
        assertEquals(3, assertIs<Marked.Box>(kind.decodeFromByteArray<Marked>(kind.encodeToByteArray(box))).w)

        // NaN is refused unless allowSpecialFloatingPointValues is set.
        assertFailsWith<SerializationException> { NBT.encodeToByteArray(Inner("", Float.NaN)) }
        assertEquals(Double.NEGATIVE_INFINITY, NBT { allowSpecialFloatingPointValues = true }.let { it.decodeFromByteArray<Double>(it.encodeToByteArray(Double.NEGATIVE_INFINITY)) })

        val old = buildCompoundTag { put("old", "n") }
        assertEquals("n", NBT.decodeFromTag(Renamed.serializer(), old).name)
        // With useAlternativeNames off, "old" is an unknown key.
        assertFailsWith<SerializationException> { NBT { useAlternativeNames = false }.decodeFromTag(Renamed.serializer(), old) }
    }

    @Test
    fun listTagRefusesASecondElementType() {
        val list = ListTag<Tag>()
        list += IntTag(1)
        // The first element added fixes childType.
        assertEquals(io.github.zaldato.krafter.nbt.internal.TagType.INT, list.childType)
        // A second tag type is refused both by += and by the constructor.
        assertFailsWith<IllegalArgumentException> { list += StringTag("a") }
        assertFailsWith<IllegalArgumentException> { ListTag(listOf(IntTag(1), StringTag("a"))) }
    }
}
