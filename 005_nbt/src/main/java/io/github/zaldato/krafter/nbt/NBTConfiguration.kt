package io.github.zaldato.krafter.nbt

/**
 * This class represents the configuration that is used for [NBT] instance construction.
 *
 * ```
 * val nbt = NBT { encodeDefault = false }
 * ```
 *
 */
class NBTConfiguration(
    val allowSpecialFloatingPointValues: Boolean = false,
    val classDiscriminator: String = "type",
    val encodeDefault: Boolean = true,
    val ignoreUnknownKeys: Boolean = false,
    val useAlternativeNames: Boolean = true,
    val variant: NBTVariant = NBTVariant.Bedrock,
)
