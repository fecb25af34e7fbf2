package io.github.zaldato.krafter.nbt.internal

import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.nbt.Tag
import io.github.zaldato.krafter.nbt.TagEncoder

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.AbstractEncoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.modules.SerializersModule

@OptIn(InternalSerializationApi::class)
@ExperimentalSerializationApi
class BinaryTagEncoder(
    override val nbt: NBT,
    val writer: BinaryTagWriter
) : AbstractEncoder(), TagEncoder {
    override val serializersModule: SerializersModule = nbt.serializersModule

    override fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder {
        return super.beginStructure(descriptor)
    }

    override fun encodeBoolean(value: Boolean) {
        writer.writeByte(if (value) 1 else 0)
    }

    override fun encodeByte(value: Byte) {
        writer.writeByte(value)
    }

    override fun encodeDouble(value: Double) {
        writer.writeDouble(value)
    }

    override fun encodeElement(descriptor: SerialDescriptor, index: Int): Boolean {
        val name = descriptor.getElementName(index)
        when (descriptor.getElementDescriptor(index).kind) {
            SerialKind.ENUM -> TODO()
            SerialKind.CONTEXTUAL -> TODO()
            PrimitiveKind.BOOLEAN -> writer.writeTagHeader(TagType.BYTE, name)
            PrimitiveKind.BYTE -> writer.writeTagHeader(TagType.BYTE, name)
            PrimitiveKind.CHAR -> TODO()
            PrimitiveKind.SHORT -> writer.writeTagHeader(TagType.SHORT, name)
            PrimitiveKind.INT -> writer.writeTagHeader(TagType.INT, name)
            PrimitiveKind.LONG -> writer.writeTagHeader(TagType.LONG, name)
            PrimitiveKind.FLOAT -> writer.writeTagHeader(TagType.FLOAT, name)
            PrimitiveKind.DOUBLE -> writer.writeTagHeader(TagType.DOUBLE, name)
            PrimitiveKind.STRING -> writer.writeTagHeader(TagType.STRING, name)
            StructureKind.CLASS -> writer.writeTagHeader(TagType.COMPOUND, name)
            StructureKind.LIST -> writer.writeTagHeader(TagType.LIST, name)
            StructureKind.MAP -> writer.writeTagHeader(TagType.COMPOUND, name)
            StructureKind.OBJECT -> TODO()
            PolymorphicKind.SEALED -> TODO()
            PolymorphicKind.OPEN -> TODO()
        }
        return true
    }

    @ExperimentalSerializationApi
    override fun encodeFloat(value: Float) {
        writer.writeFloat(value)
    }

    override fun encodeInt(value: Int) {
        writer.writeInt(value)
    }

    override fun encodeLong(value: Long) {
        writer.writeLong(value)
    }

    override fun encodeShort(value: Short) {
        writer.writeShort(value)
    }

    override fun encodeString(value: String) {
        writer.writeString(value)
    }

    override fun endStructure(descriptor: SerialDescriptor) {
        super.endStructure(descriptor)
    }

    @ExperimentalSerializationApi
    override fun shouldEncodeElementDefault(descriptor: SerialDescriptor, index: Int): Boolean {
        return nbt.configuration.encodeDefault
    }

    override fun encodeTag(tag: Tag) {
        writer.writeTagPayload(tag)
    }

    override fun encodeRawString(byteArray: ByteArray) {
        writer.writeByteArray(byteArray)
    }
}
