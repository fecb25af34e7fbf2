package io.github.zaldato.krafter.nbt

import kotlinx.io.Sink
import kotlinx.io.Source
import kotlinx.io.readString
import kotlinx.io.writeString
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.StringFormat
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

/**
 * The main entry point to work with SNBT serialization.
 *
 * @param configuration custom configuration of the SNBT format.
 */
sealed class SNBT(
    val configuration: SNBTConfiguration,
    override val serializersModule: SerializersModule
) : StringFormat, NBTFormat {
    /**
     * Does the tag-tree work with this instance's options.
     */
    private val nbt: NBT = NBTImpl(
        NBTConfiguration(
            configuration.allowSpecialFloatingPointValues,
            configuration.classDiscriminator,
            configuration.encodeDefault,
            configuration.ignoreUnknownKeys,
            configuration.useAlternativeNames,
        ),
        serializersModule
    )

    /**
     * Deserializes the given [string] content to a value of type [T] using the given [deserializer].
     */
    override fun <T> decodeFromString(deserializer: DeserializationStrategy<T>, string: String): T =
        decodeFromTag(deserializer, SNBTReader(string).readRoot())

    /**
     * Serializes the [value] with the given [serializer] to a string.
     */
    override fun <T> encodeToString(serializer: SerializationStrategy<T>, value: T): String =
        StringBuilder().apply { appendTag(encodeToTag(serializer, value), 0) }.toString()

    /**
     * Serializes the [value] with the given [serializer] into an equivalent [Tag] representation.
     */
    override fun <T> encodeToTag(serializer: SerializationStrategy<T>, value: T): Tag = nbt.encodeToTag(serializer, value)

    /**
     * Deserializes the given [tag] into a value of type [T] using the given [deserializer].
     */
    override fun <T> decodeFromTag(deserializer: DeserializationStrategy<T>, tag: Tag): T = nbt.decodeFromTag(deserializer, tag)

    override fun <T> encodeToSink(serializer: SerializationStrategy<T>, value: T, sink: Sink) {
        sink.writeString(encodeToString(serializer, value))
    }

    override fun <T> decodeFromSource(deserializer: DeserializationStrategy<T>, source: Source): T =
        decodeFromString(deserializer, source.readString())

    private fun StringBuilder.appendTag(tag: Tag, depth: Int) {
        when (tag) {
            is CompoundTag -> appendEntries('{', '}', tag.entries, depth) { (key, value) ->
                append(if (key.isNotEmpty() && key.all(SNBTReader::isBareChar)) key else quote(key))
                append(if (configuration.prettyPrint) ": " else ":")
                appendTag(value, depth + 1)
            }
            is ListTag<*> -> appendEntries('[', ']', tag, depth) { appendTag(it, depth + 1) }
            is StringTag -> append(quote(tag.value))
            // Numbers and arrays print with their suffixes and prefixes
            else -> append(tag.toString())
        }
    }

    /**
     * With prettyPrint, each entry stands on a line of its own, indented one level deeper.
     */
    private fun <E> StringBuilder.appendEntries(
        open: Char,
        close: Char,
        entries: Collection<E>,
        depth: Int,
        appendEntry: StringBuilder.(E) -> Unit
    ) {
        append(open)
        entries.forEachIndexed { index, entry ->
            if (index > 0) append(',')
            if (configuration.prettyPrint) append('\n').append(configuration.prettyPrintIndent.repeat(depth + 1))
            appendEntry(entry)
        }
        if (configuration.prettyPrint && entries.isNotEmpty()) append('\n').append(configuration.prettyPrintIndent.repeat(depth))
        append(close)
    }

    private fun quote(value: String) = "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""

    /**
     * Default instance of SNBT
     */
    companion object Default : SNBT(SNBTConfiguration(), EmptySerializersModule())
}

internal class SNBTImpl(configuration: SNBTConfiguration, serializersModule: SerializersModule) :
    SNBT(configuration, serializersModule)

/**
 * Creates an instance of [SNBT] configured from the optionally given [SNBT instance][from] and adjusted with [buildAction].
 */
public fun SNBT(from: SNBT = SNBT.Default, buildAction: SNBTBuilder.() -> Unit): SNBT {
    // Seeding the builder first lets buildAction override only the settings it assigns. The
    // instance in from is left unchanged.
    val builder = SNBTBuilder(from)
    builder.buildAction()
    val conf = builder.build()
    return SNBTImpl(conf, builder.serializersModule)
}

/**
 * Reads SNBT text into a tag. Keys may be bare or quoted, strings quoted with " or '.
 */
private class SNBTReader(private val text: String) {
    private var pos = 0

    companion object {
        /**
         * The characters of a key or word that needs no quotes.
         */
        fun isBareChar(char: Char) = char.isLetterOrDigit() || char in "_-.+"
    }

    fun readRoot(): Tag {
        val tag = readTag()
        skipSpace()
        if (pos < text.length) fail("Unexpected '${text[pos]}'")
        return tag
    }

    private fun fail(message: String): Nothing = throw SerializationException("$message at position $pos of SNBT input")

    private fun skipSpace() {
        while (pos < text.length && text[pos].isWhitespace()) pos++
    }

    private fun peek(): Char {
        skipSpace()
        if (pos >= text.length) fail("Unexpected end")
        return text[pos]
    }

    private fun expect(char: Char) {
        if (peek() != char) fail("Expected '$char'")
        pos++
    }

    private fun readTag(): Tag = when (peek()) {
        '{' -> CompoundTag().also { tag ->
            pos++
            readElements('}') {
                val key = if (peek() == '"' || peek() == '\'') readQuoted() else readBare()
                expect(':')
                tag[key] = readTag()
            }
        }
        '[' -> {
            pos++
            when {
                text.startsWith("B;", pos) -> ByteArrayTag(readArray { it as? ByteTag ?: fail("Expected a byte") }.map { it.value }.toByteArray())
                text.startsWith("I;", pos) -> IntArrayTag(readArray { it as? IntTag ?: fail("Expected an int") }.map { it.value }.toIntArray())
                else -> ListTag<Tag>().also { list ->
                    readElements(']') {
                        val element = readTag()
                        // ListTag refuses a second element type
                        try {
                            list += element
                        } catch (e: IllegalArgumentException) {
                            fail("Mixed list element types")
                        }
                    }
                }
            }
        }
        '"', '\'' -> StringTag(readQuoted())
        else -> readScalar()
    }

    private inline fun <T : Tag> readArray(check: (Tag) -> T): List<T> {
        pos += 2
        val elements = ArrayList<T>()
        readElements(']') { elements += check(readScalar()) }
        return elements
    }

    /**
     * Reads elements separated by ',' up to [close].
     */
    private inline fun readElements(close: Char, readElement: () -> Unit) {
        if (peek() == close) {
            pos++
            return
        }
        do {
            readElement()
            val next = peek()
            pos++
            if (next != ',' && next != close) fail("Expected ',' or '$close'")
        } while (next == ',')
    }

    private fun readQuoted(): String {
        val quote = text[pos++]
        val value = StringBuilder()
        while (true) {
            if (pos >= text.length) fail("Unterminated string")
            val char = text[pos++]
            when {
                char == quote -> return value.toString()
                char == '\\' && pos < text.length -> value.append(text[pos++])
                else -> value.append(char)
            }
        }
    }

    private fun readBare(): String {
        val start = pos
        while (pos < text.length && isBareChar(text[pos])) pos++
        if (start == pos) fail("Unexpected '${text[pos]}'")
        return text.substring(start, pos)
    }

    /**
     * A number by its suffix (none: int, or double with a point or exponent), true / false as a
     * byte, any other bare word as a string.
     */
    private fun readScalar(): Tag {
        peek()
        val word = readBare()
        val body = word.dropLast(1)
        return when (word.last().lowercaseChar()) {
            'b' -> body.toByteOrNull()?.let { ByteTag(it) }
            's' -> body.toShortOrNull()?.let { ShortTag(it) }
            'l' -> body.toLongOrNull()?.let { LongTag(it) }
            'f' -> body.toFloatOrNull()?.let { FloatTag(it) }
            'd' -> body.toDoubleOrNull()?.let { DoubleTag(it) }
            else -> null
        } ?: word.toIntOrNull()?.let { IntTag(it) }
            ?: word.takeIf { '.' in it || 'e' in it.lowercase() }?.toDoubleOrNull()?.let { DoubleTag(it) }
            ?: when (word) {
                "true" -> ByteTag(true)
                "false" -> ByteTag(false)
                else -> StringTag(word)
            }
    }
}
