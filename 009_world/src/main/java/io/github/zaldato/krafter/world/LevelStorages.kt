/*
 * Reads and writes values of a LevelStorage by byte or string key, decoding and encoding them with
 * NBT.Default.bedrock, and scans key ranges by prefix. Each string key is turned into bytes with
 * encodeToByteArray and handed to the byte-array form, so every path ends in this[key], put or
 * iterate. All prefix loaders funnel into the inline loadPrefix, which collects pairs into a
 * HashMap. stats walks every key once and sorts each into a LevelStats.
 */
@file:JvmName("LevelStorages")
@file:JvmMultifileClass

package io.github.zaldato.krafter.world

import io.github.zaldato.krafter.nbt.CompoundTag
import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.world.chunk.ChunkKey
import io.github.zaldato.krafter.world.util.startsWith
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.encodeToByteArray

/**
 * Null when the storage has no value for the key, and transform then never runs.
 */
inline fun <T> LevelStorage.load(key: ByteArray, transform: (ByteArray) -> T): T? =
    this[key]?.let(transform)

inline fun <T> LevelStorage.load(key: String, transform: (ByteArray) -> T): T? =
    load(key.encodeToByteArray(), transform)

fun LevelStorage.loadTag(key: ByteArray): CompoundTag? =
    load(key) {
        // The target type is nullable, so a null the decoder yields is returned just like a
        // missing key.
        NBT.Default.bedrock.decodeFromByteArray<CompoundTag?>(it)
    }

fun LevelStorage.loadTag(key: String): CompoundTag? = loadTag(key.encodeToByteArray())

inline fun <reified T> LevelStorage.loadSerializable(key: ByteArray): T? =
    load(key) {
        NBT.Default.bedrock.decodeFromByteArray<T?>(it)
    }

inline fun <reified T> LevelStorage.loadSerializable(key: String): T? =
    load(key.encodeToByteArray()) {
        NBT.Default.bedrock.decodeFromByteArray<T?>(it)
    }

inline fun <K, reified V> LevelStorage.loadPrefixSerializable(
    prefix: String,
    noinline transform: (ByteArray) -> K
): Map<K, V> =
    loadPrefixSerializable(prefix.encodeToByteArray(), transform)

/**
 * transform sees the key without the prefix, while each value is decoded as a non-null V.
 */
inline fun <K, reified V> LevelStorage.loadPrefixSerializable(
    prefix: ByteArray,
    noinline transform: (ByteArray) -> K
): Map<K, V> =
    loadPrefix(prefix) { k, v ->
        transform(k) to NBT.Default.bedrock.decodeFromByteArray<V>(v)
    }

/**
 * The returned keys are ByteArray, whose equals and hashCode go by identity, so look entries up by
 * iterating, not with a fresh array.
 */
fun LevelStorage.loadPrefix(prefix: ByteArray): Map<ByteArray, ByteArray> =
    loadPrefix(prefix) { k, v ->
        (k to v)
    }

fun LevelStorage.loadPrefix(prefix: String): Map<ByteArray, ByteArray> =
    loadPrefix(prefix.encodeToByteArray())

inline fun <K, V> LevelStorage.loadPrefix(
    prefix: String,
    crossinline transform: (ByteArray, ByteArray) -> Pair<K, V>
): Map<K, V> = loadPrefix(prefix.encodeToByteArray(), transform)

inline fun <K, V> LevelStorage.loadPrefix(
    prefix: ByteArray,
    crossinline transform: (ByteArray, ByteArray) -> Pair<K, V>
): Map<K, V> {
    val map = HashMap<K, V>()
    // The first key that lacks the prefix returns false and ends the walk, so only the run of
    // matching keys where iterate(prefix) begins is collected.
    iterate(prefix) {
        if (!it.key.startsWith(prefix)) {
            return@iterate false
        }
        // keys are passed on without the prefix
        val pair = transform(it.key.copyOfRange(prefix.size, it.key.size), it.value)
        // If transform maps two keys to the same K, the later one overwrites the earlier.
        map[pair.first] = pair.second
        true
    }
    return map
}

inline fun <K> LevelStorage.loadPrefixTag(
    prefix: String,
    noinline transform: (ByteArray) -> K
): Map<K, CompoundTag> =
    loadPrefixTag(prefix.encodeToByteArray(), transform)

inline fun <K> LevelStorage.loadPrefixTag(
    prefix: ByteArray,
    noinline transform: (ByteArray) -> K
): Map<K, CompoundTag> =
    loadPrefix(prefix) { k, v ->
        transform(k) to NBT.Default.bedrock.decodeFromByteArray<CompoundTag>(v)
    }

fun LevelStorage.saveTag(key: ByteArray, tag: CompoundTag) {
    put(key, NBT.Default.bedrock.encodeToByteArray(tag))
}

fun LevelStorage.saveTag(key: String, tag: CompoundTag) = saveTag(key.encodeToByteArray(), tag)

/**
 * T is reified so the encoder can find its serializer at the call site.
 */
inline fun <reified T> LevelStorage.saveSerializable(key: ByteArray, value: T) {
    put(key, NBT.Default.bedrock.encodeToByteArray(value))
}

inline fun <reified T> LevelStorage.saveSerializable(key: String, value: T) {
    saveSerializable(key.encodeToByteArray(), value)
}

/**
 * Sorts every key of the storage by the prefixes and names in LevelKeys: the prefixed families by
 * the rest of their keys, the chunk keys counted, the other known names in keys and the rest in
 * unknownKeys.
 */
fun LevelStorage.stats(): LevelStats {
    // Each family prefix maps to the list of key suffixes found under it, and familyPrefixes keeps
    // the byte form of each prefix for matching.
    val families = listOf(
        LevelKeys.ACTOR_PREFIX, LevelKeys.EDU_CODE_CONNECTION_PREFIX, LevelKeys.MAP_PREFIX, LevelKeys.PLAYER_PREFIX,
        LevelKeys.STRUCTURE_TEMPLATE_PREFIX, LevelKeys.TICKING_AREA_PREFIX, LevelKeys.VILLAGE_PREFIX,
        LevelKeys.VOLUME_INSTANCE_DATA_PREFIX,
    ).associateWith { ArrayList<ByteArray>() }
    val familyPrefixes = families.keys.associateWith { it.encodeToByteArray() }
    val names = with(LevelKeys) {
        setOf(
            LOCAL_PLAYER, AUTONOMOUS_ENTITIES, BIOME_DATA, DYNAMIC_PROPERTIES, LEVEL_CHUNK_META_DATA_DICTIONARY,
            MOB_EVENTS, PORTALS, POSITION_TRACK_DB, SCHEDULER_WANDERING_TRADER, SCOREBOARD, OVERWORLD, NETHER, THE_END,
        )
    }
    val namePrefixes = listOf(LevelKeys.ACTOR_DIGEST_PREFIX, LevelKeys.OWNED_ENTITIES_LIMBO_PREFIX).map { it.encodeToByteArray() }
    val keys = ArrayList<String>()
    val unknownKeys = ArrayList<ByteArray>()
    var chunkCount = 0
    // Returning true every time makes the walk visit every key.
    iterate { (key, _) ->
        val family = familyPrefixes.entries.firstOrNull { key.startsWith(it.value) }?.key
        // Branch order decides overlaps: a family prefix wins over a chunk key, and both win over
        // the known names. If several prefixes match, the first listed one wins.
        when {
            family != null -> families.getValue(family) += key.copyOfRange(family.length, key.size)
            ChunkKey.isChunkKey(key) -> chunkCount++
            key.decodeToString() in names || namePrefixes.any { key.startsWith(it) } -> keys += key.decodeToString()
            else -> unknownKeys += key
        }
        true
    }
    // Decodes a family's collected suffixes to strings; actors keep their raw bytes.
    fun rest(prefix: String) = families.getValue(prefix).map { it.decodeToString() }
    // maps assumes numeric suffixes and throws on any other. For villages a suffix "abc_POI" gives
    // "abc", so the parts of one village collapse into one entry after distinct.
    return LevelStats(
        actors = families.getValue(LevelKeys.ACTOR_PREFIX),
        eduCodeConnections = rest(LevelKeys.EDU_CODE_CONNECTION_PREFIX),
        maps = rest(LevelKeys.MAP_PREFIX).map { it.toLong() },
        players = rest(LevelKeys.PLAYER_PREFIX),
        structures = rest(LevelKeys.STRUCTURE_TEMPLATE_PREFIX),
        tickingAreas = rest(LevelKeys.TICKING_AREA_PREFIX),
        // VILLAGE_<id>_<part>: one entry a village
        villages = rest(LevelKeys.VILLAGE_PREFIX).map { it.substringBeforeLast('_') }.distinct(),
        volumeInstances = rest(LevelKeys.VOLUME_INSTANCE_DATA_PREFIX),
        chunkCount = chunkCount,
        keys = keys,
        unknownKeys = unknownKeys,
    )
}
