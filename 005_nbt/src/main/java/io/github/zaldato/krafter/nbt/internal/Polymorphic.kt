/*
 * Decodes polymorphic values stored as NBT compounds. The whole value is read as one CompoundTag,
 * and the discriminator key is taken from a TagClassDiscriminator annotation or else the
 * configuration. The string under that key selects the concrete serializer. The same compound is
 * then decoded by a TagTreeDecoder that is given the discriminator and the concrete descriptor.
 * Deserializers that are not polymorphic bypass all of this.
 */
package io.github.zaldato.krafter.nbt.internal

import io.github.zaldato.krafter.nbt.CompoundTag
import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.nbt.StringTag
import io.github.zaldato.krafter.nbt.TagClassDiscriminator
import io.github.zaldato.krafter.nbt.TagDecoder
import io.github.zaldato.krafter.nbt.TypeException

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationException
import kotlinx.serialization.findPolymorphicSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.AbstractPolymorphicSerializer

/**
 * 解码多态对象
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal fun <T> TagDecoder.decodeSerializableValuePolymorphic(deserializer: DeserializationStrategy<T>): T {
    // Only AbstractPolymorphicSerializer gets the discriminator lookup; every other deserializer
    // reads straight from this decoder.
    if (deserializer !is AbstractPolymorphicSerializer<*>) return deserializer.deserialize(this)
    val discriminator = deserializer.descriptor.classDiscriminator(nbt)
    // A polymorphic value stored as anything but a compound is of another type.
    val tagTree = decodeTag() as? CompoundTag ?: throw TypeException()
    // A missing entry and a non-string entry both end here. For example, with key "type" and entry
    // StringTag("cat"), serialName is "cat".
    val serialName = (tagTree[discriminator] as? StringTag)?.value
        ?: throw SerializationException("Missing class discriminator '$discriminator' for ${deserializer.descriptor.serialName}")
    @Suppress("UNCHECKED_CAST")
    val actual = deserializer.findPolymorphicSerializer(this, serialName) as DeserializationStrategy<T>
    // Passing actual.descriptor lets the new decoder's beginStructure return itself for the
    // concrete class instead of opening a nested structure.
    return TagTreeDecoder(nbt, tagTree, discriminator, actual.descriptor).decodeSerializableValue(actual)
}

/**
 * 区分多态对象的键
 */
@OptIn(ExperimentalSerializationApi::class)
internal fun SerialDescriptor.classDiscriminator(nbt: NBT): String {
    // The first TagClassDiscriminator among the descriptor's annotations wins.
    annotations.forEach { if (it is TagClassDiscriminator) return it.discriminator }
    return nbt.configuration.classDiscriminator
}
