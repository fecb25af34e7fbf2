package io.github.zaldato.krafter.nbt

import kotlinx.serialization.modules.SerializersModule

/**
 * The class that holds [NBT] configuration properties and also encapsulates a construction logic of [NBT] instance.
 *
 * @see NBT
 * @see NBTConfiguration
 */
class NBTBuilder internal constructor(nbt: NBT) {
    /**
     * Specifies whether to serialize `NaN` and `Infinity` floating point values [Float] and [Double].
     * false by default.
     */
    var allowSpecialFloatingPointValues = nbt.configuration.allowSpecialFloatingPointValues

    /**
     * Specifies the name of the property to use as a class discriminator
     * in serialization and deserialization of polymorphic types.
     * Defaults to "type".
     */
    var classDiscriminator = nbt.configuration.classDiscriminator

    /**
     * Specifies whether default values of Kotlin properties should be encoded.
     * true by default.
     */
    var encodeDefault = nbt.configuration.encodeDefault

    /**
     * Specifies whether encounters of unknown properties in the input NBT
     * should be ignored.
     * `false` by default.
     */
    var ignoreUnknownKeys = nbt.configuration.ignoreUnknownKeys

    /**
     * Specifies whether resolve alternative serial names.
     * `true` by default.
     */
    var useAlternativeNames = nbt.configuration.useAlternativeNames

    /**
     * Selects the binary layout. Like the other settings, it starts from the source instance's
     * value.
     */
    var variant = nbt.configuration.variant

    /**
     * Not part of NBTConfiguration. The factory passes it to the new instance separately.
     */
    var serializersModule: SerializersModule = nbt.serializersModule

    /**
     * Arguments are positional and must follow NBTConfiguration's parameter order. Four are
     * Boolean, so a swap among them still compiles.
     */
    internal fun build(): NBTConfiguration = NBTConfiguration(
        allowSpecialFloatingPointValues,
        classDiscriminator,
        encodeDefault,
        ignoreUnknownKeys,
        useAlternativeNames,
        variant
    )
}
