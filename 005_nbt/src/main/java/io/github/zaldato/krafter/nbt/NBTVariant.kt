package io.github.zaldato.krafter.nbt

/**
 * This class controls the variant of the format.
 *
 */
enum class NBTVariant {
    /**
     * The NBT format of Minecraft Bedrock Edition.
     */
    Bedrock,

    /**
     * The network NBT format of Minecraft Bedrock Edition.
     */
    BedrockNetwork,

    /**
     * The NBT format of Minecraft Java Edition.
     */
    Java,
}
