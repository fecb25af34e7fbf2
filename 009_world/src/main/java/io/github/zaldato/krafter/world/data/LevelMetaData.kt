/*
 * Holds one dimension's level metadata and converts lists of these records to and from a binary
 * blob. The blob is a little-endian entry count, then for each entry a 64-bit hash followed by the
 * entry encoded as Bedrock NBT. Each hash is the xxhash64 of the entry's network-NBT encoding, not
 * of the stored bytes. Reading hands back raw CompoundTags rather than LevelMetaData.
 */
package io.github.zaldato.krafter.world.data

import io.github.zaldato.krafter.nbt.CompoundTag
import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.nbt.decodeFromSource
import io.github.zaldato.krafter.nbt.encodeToSink
import io.github.zaldato.krafter.world.BadHashException
import io.github.zaldato.krafter.world.util.xxhash64
import kotlinx.io.Buffer
import kotlinx.io.readByteArray
import kotlinx.io.readIntLe
import kotlinx.io.writeIntLe
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToByteArray

@Suppress("SpellCheckingInspection")
@Serializable
data class LevelMetaData(
    @SerialName("BiomeBaseGameVersion")
    var biomeBaseGameVersion: String,
    @SerialName("DimensionName")
    var dimensionName: String,
    @SerialName("GenerationSeed")
    var generationSeed: Long,
    @SerialName("GeneratorType")
    var generatorType: Int,
    @SerialName("LastSavedBaseGameVersion")
    var lastSavedBaseGameVersion: String? = null,
    @SerialName("LastSavedDimensionHeightRange")
    var lastSavedDimensionHeightRange: DimensionHeightRange? = null,
    @SerialName("OriginalBaseGameVersion")
    var originalBaseGameVersion: String,
    @SerialName("OriginalDimensionHeightRange")
    var originalDimensionHeightRange: DimensionHeightRange,
    @SerialName("Overworld1_18HeightExtended")
    var overworld118HeightExtended: Short,
    @SerialName("UnderwaterLavaLakeFixed")
    var underwaterLavaLakeFixed: Short
) {
    companion object {
        fun deserialize(data: ByteArray, skipHashCheck: Boolean = false): List<CompoundTag> {
            val input = Buffer().apply { write(data) }
            val count = input.readIntLe()
            // The capacity is capped at the remaining bytes divided by 8, since each entry needs
            // at least an 8-byte hash, so a large count cannot preallocate beyond the input.
            val tags = ArrayList<CompoundTag>(count.coerceAtMost((input.size / Long.SIZE_BYTES).toInt()))
            repeat(count) {
                // Each entry is preceded by a 64-bit hash
                val hash = input.readLong()
                println(hash)
                val tag = NBT.Default.bedrock.decodeFromSource<CompoundTag>(input)
                if (!skipHashCheck) {
                    // The hash is checked against a network-format re-encoding of the decoded tag,
                    // not the bytes just read.
                    val encoded = NBT.Default.bedrockNetwork.encodeToByteArray<CompoundTag>(tag)
                    if (encoded.xxhash64() != hash) throw BadHashException()
                }
                tags.add(tag)
            }
            return tags
        }

        fun serialize(metaData: List<LevelMetaData>): ByteArray {
            val output = Buffer()
            output.writeIntLe(metaData.size)
            metaData.forEach {
                // The hash is written before the entry, in the order deserialize reads them.
                output.writeLong(NBT.Default.bedrockNetwork.encodeToByteArray(it).xxhash64())
                NBT.Default.bedrock.encodeToSink(it, output)
            }
            return output.readByteArray()
        }
    }
}
