/*
 * Custom kotlinx.serialization serializer for DynamicProperties, picked through the with argument
 * of that class's @Serializable annotation instead of a plugin-generated one.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Declared as an object so the annotation can refer to one shared instance.
 */
object DynamicPropertiesSerializer : KSerializer<DynamicProperties> {
    override fun deserialize(decoder: Decoder): DynamicProperties {
        TODO("Not yet implemented")
    }

    override fun serialize(
        encoder: Encoder,
        value: DynamicProperties
    ) {
        TODO("Not yet implemented")
    }

    override val descriptor: SerialDescriptor
        get() = TODO("Not yet implemented")
}
