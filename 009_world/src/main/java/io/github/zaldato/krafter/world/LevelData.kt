/*
 * Reads and writes a level data file made of an eight-byte little-endian header (format version,
 * then payload length) followed by a compound tag in the bedrock NBT encoding. load parses the
 * header, decodes the payload and wraps the version and root tag in a LevelData, whose getters
 * read fixed keys from that tag. save encodes the tag into a buffer first so the length is known
 * before the header is written. By default it also writes the level name to a levelname.txt beside
 * the file. isLegacyWorld checks the version without consuming any input.
 */
package io.github.zaldato.krafter.world

import io.github.zaldato.krafter.nbt.CompoundTag
import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.nbt.encodeToSink
import io.github.zaldato.krafter.nbt.int
import io.github.zaldato.krafter.nbt.long
import io.github.zaldato.krafter.nbt.string
import kotlinx.io.Buffer
import kotlinx.io.Sink
import kotlinx.io.Source
import kotlinx.io.buffered
import kotlinx.io.readByteArray
import kotlinx.io.readIntLe
import kotlinx.io.writeIntLe
import kotlinx.io.writeString
import kotlinx.io.files.FileSystem
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import kotlinx.serialization.decodeFromByteArray

/**
 * Both fields are mutable, and the getters below read the current tag on each call.
 */
class LevelData(
    var version: Int,
    var tag: CompoundTag,
) {
    /**
     * The !! throws NullPointerException when the key is absent; only prid tolerates a missing
     * key.
     */
    val name get() = tag["LevelName"]!!.string
    val gameType get() = tag["GameType"]!!.int
    val prid get() = tag["prid"]?.string ?: ""
    val lastPlayedTime get() = tag["LastPlayed"]!!.long

    companion object {
        /**
         * Values 0 to 8 run in order, so isLegacyWorld's threshold of 4 matches
         * LEVEL_DATA_LEVELDB.
         */
        internal const val LEVEL_DATA_UNKNOWN = 0.toByte()
        internal const val LEVEL_DATA_OLD_V1 = 1.toByte()
        internal const val LEVEL_DATA_OLD_V2 = 2.toByte()
        internal const val LEVEL_DATA_OLD_V3 = 3.toByte()
        internal const val LEVEL_DATA_LEVELDB = 4.toByte()
        internal const val LEVEL_DATA_LEVELDB_SUB_CHUNK = 5.toByte()
        const val LEVEL_DATA_LEVELDB_RAW_ZIP = 6.toByte()
        const val LEVEL_DATA_LEVELDB_PALETTED = 7.toByte()
        const val LEVEL_DATA_LEVELDB_MULTI_BLOCK_STORAGE = 8.toByte()

        internal const val LEVEL_DATA_DEFAULT_LEVEL_DATA_VERSION = LEVEL_DATA_LEVELDB_MULTI_BLOCK_STORAGE

        /**
         * use closes the file even when decoding throws.
         */
        fun load(
            path: Path,
            fileSystem: FileSystem = SystemFileSystem
        ): LevelData = fileSystem.source(path).buffered().use(::load)

        // Header: little-endian version and payload size, followed by the NBT payload
        fun load(source: Source): LevelData {
            val levelDataVersion = source.readIntLe()
            val size = source.readIntLe()
            // Reads exactly size bytes and leaves anything after the payload unread; a short
            // source throws EOFException.
            val levelBytes = source.readByteArray(size)
            val tag = NBT.Default.bedrock.decodeFromByteArray<CompoundTag>(levelBytes)
            return LevelData(levelDataVersion, tag)
        }

        // Versions below the LevelDB format indicate a legacy world
        fun isLegacyWorld(source: Source): Boolean {
            // peek reads from a copy of the position, so a following load still sees the header;
            // for example, version 3 gives true and 8 gives false.
            return source.peek().readIntLe() < 4
        }

        fun save(
            version: Int,
            tag: CompoundTag,
            path: Path,
            fileSystem: FileSystem = SystemFileSystem,
            withLevelName: Boolean = true
        ) {
            // level.dat is written before the name lookup below, so a tag without LevelName leaves
            // the data file saved and then throws.
            fileSystem.sink(path).buffered().use { sink ->
                save(version, tag, sink)
            }
            if (withLevelName) {
                // With no parent directory, the name file is a relative path, not one next to an
                // absolute location.
                val levelName = path.parent?.let { Path(it, "levelname.txt") } ?: Path("levelname.txt")
                val name = tag["LevelName"]!!.string
                fileSystem.sink(levelName).buffered().use { sink ->
                    sink.writeString(name)
                }
            }
        }

        fun save(
            levelDataVersion: Int,
            levelDataTag: CompoundTag,
            sink: Sink,
        ) {
            // Buffering the encoded payload is the only way to learn its byte length, which the
            // header needs before the payload.
            val payload = Buffer()
            NBT.Default.bedrock.encodeToSink<CompoundTag>(levelDataTag, payload)
            sink.writeIntLe(levelDataVersion)
            // The Long size is narrowed to Int, so this header length field holds at most
            // Int.MAX_VALUE.
            sink.writeIntLe(payload.size.toInt())
            // transferTo moves the bytes and leaves payload empty.
            payload.transferTo(sink)
        }
    }
}
