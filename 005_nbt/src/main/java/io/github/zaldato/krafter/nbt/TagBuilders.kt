/*
 * Builds NBT tags through a small DSL. Each top-level builder creates a fresh CompoundTagBuilder
 * or ListTagBuilder, runs the caller's lambda on it, and returns build(). The put overloads wrap
 * Kotlin primitives, strings and arrays in the matching tag type, then forward to the builder's
 * own put(name, Tag). The add helpers do the same for typed list builders. The nested put helpers
 * build the child tag completely before inserting it under its name.
 */
package io.github.zaldato.krafter.nbt

inline fun buildCompoundTag(builderAction: CompoundTagBuilder.() -> Unit): CompoundTag =
    CompoundTagBuilder().also(builderAction).build()

@Suppress("UNCHECKED_CAST")
inline fun <T : Tag> buildListTag(builderAction: ListTagBuilder<T>.() -> Unit): ListTag<T> =
    ListTagBuilder<T>().also(builderAction).build()

fun CompoundTagBuilder.put(name: String, value: Byte) = put(name, ByteTag(value))

/**
 * Booleans are stored as a ByteTag, through the ByteTag constructor that takes a Boolean.
 */
fun CompoundTagBuilder.put(name: String, value: Boolean) = put(name, ByteTag(value))

fun CompoundTagBuilder.put(name: String, value: Short) = put(name, ShortTag(value))

fun CompoundTagBuilder.put(name: String, value: Int) = put(name, IntTag(value))

fun CompoundTagBuilder.put(name: String, value: Long) = put(name, LongTag(value))

fun CompoundTagBuilder.put(name: String, value: Float) = put(name, FloatTag(value))

fun CompoundTagBuilder.put(name: String, value: Double) = put(name, DoubleTag(value))

fun CompoundTagBuilder.put(name: String, value: String) = put(name, StringTag(value))

fun CompoundTagBuilder.put(name: String, value: ByteArray) = put(name, ByteArrayTag(value))

fun CompoundTagBuilder.put(name: String, value: IntArray) = put(name, IntArrayTag(value))

/**
 * A vararg arrives as a ByteArray, so this lets callers list bytes inline while reusing the same
 * ByteArrayTag constructor as the ByteArray overload.
 */
fun CompoundTagBuilder.putByteArray(name: String, vararg value: Byte) = put(name, ByteArrayTag(value))

fun CompoundTagBuilder.putIntArray(name: String, vararg value: Int) = put(name, IntArrayTag(value))

/**
 * Returns whatever the builder's put(name, Tag) returns for this name.
 */
inline fun CompoundTagBuilder.putCompoundTag(name: String, builderAction: CompoundTagBuilder.() -> Unit): Tag? =
    put(name, CompoundTagBuilder().also(builderAction).build())

@Suppress("UNCHECKED_CAST")
inline fun <T : Tag> CompoundTagBuilder.putListTag(
    name: String,
    builderAction: ListTagBuilder<T>.() -> Unit
): Tag? = put(name, ListTagBuilder<T>().also(builderAction).build())

/**
 * The receiver's type argument limits each add helper to lists of the matching element type, so a
 * byte cannot be added to a list of IntTag.
 */
fun ListTagBuilder<ByteTag>.addByte(value: Byte) = add(ByteTag(value))

fun ListTagBuilder<ShortTag>.addShort(value: Short) = add(ShortTag(value))

fun ListTagBuilder<IntTag>.addInt(value: Int) = add(IntTag(value))

fun ListTagBuilder<LongTag>.addLong(value: Long) = add(LongTag(value))

fun ListTagBuilder<FloatTag>.addFloat(value: Float) = add(FloatTag(value))

fun ListTagBuilder<DoubleTag>.addDouble(value: Double) = add(DoubleTag(value))

fun ListTagBuilder<StringTag>.addString(value: String) = add(StringTag(value))

inline fun ListTagBuilder<CompoundTag>.addCompoundTag(builderAction: CompoundTagBuilder.() -> Unit) =
    add(CompoundTagBuilder().also(builderAction).build())
