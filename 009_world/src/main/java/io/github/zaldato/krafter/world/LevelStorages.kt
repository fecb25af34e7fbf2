@file:JvmName("LevelStorages")
@file:JvmMultifileClass

package io.github.zaldato.krafter.world

import io.github.zaldato.krafter.nbt.CompoundTag
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.encodeToByteArray

/**
 * Returns null without calling transform when the key has no stored value, so transform only ever
 * sees present bytes.
 */
inline fun <T> LevelStorage.load(key: ByteArray, transform: (value: ByteArray) -> T): T? {
    return load(key)?.let { transform(it) }
}

/**
 * The string key is stored as its UTF-8 bytes, so it matches the same ByteArray key written
 * elsewhere.
 */
inline fun <T> LevelStorage.load(key: String, transform: (value: ByteArray) -> T): T? {
    return load(key.utf8Encode(), transform)
}

fun LevelStorage.loadTag(key: ByteArray): CompoundTag? {
    return load(key) {
        NbtIO.read(it)
    }
}

fun LevelStorage.loadTag(key: String): CompoundTag? {
    return load(key.utf8Encode()) {
        NbtIO.read(it)
    }
}

/**
 * 使用 DefaultCBOR 读取并解码为 T。注意 T 必须是可序列化的（@Serializable）。
 */
inline fun <reified T> LevelStorage.loadSerializable(key: ByteArray): T? {
    // Fails during decoding, rather than returning null, when stored bytes do not match T's CBOR
    // layout.
    return load(key, DefaultCBOR::decodeFromByteArray)
}

inline fun <reified T> LevelStorage.loadSerializable(key: String): T? {
    return load(key.utf8Encode(), DefaultCBOR::decodeFromByteArray)
}

inline fun <K, V> LevelStorage.loadPrefix(
    prefix: ByteArray,
    transform: (key: ByteArray, value: ByteArray) -> Pair<K, V>
): Map<K, V> {
    // When no entries match, the result is empty, not null.
    val values = loadPrefix(prefix) ?: return emptyMap()
    val res = mutableMapOf<K, V>()
    // If transform maps two entries to the same K, the later entry overwrites the earlier one. The
    // result has at most as many entries as were scanned.
    values.forEach { (key, value) ->
        val (k, v) = transform(key, value)
        res[k] = v
    }
    return res
}

/**
 * Keys of the returned map are ByteArray, which compares by reference. Looking up a freshly built
 * array with equal content finds nothing, so callers should iterate the map instead.
 */
fun LevelStorage.loadPrefix(prefix: ByteArray): Map<ByteArray, ByteArray> {
    // 遍历底层存储，收集所有键以 prefix 开头的条目并返回
    val result = mutableMapOf<ByteArray, ByteArray>()
    scanBytes(prefix) { key, value ->
        result[key] = value
        // The callback returns false after every entry.
        false
    }
    return result
}

fun LevelStorage.loadPrefix(prefix: String): Map<ByteArray, ByteArray> {
    return loadPrefix(prefix.utf8Encode())
}

inline fun <K, reified V> LevelStorage.loadPrefixSerializable(
    prefix: String,
    transform: (key: ByteArray) -> K
): Map<K, V> {
    return loadPrefix(prefix.utf8Encode()) { key, value ->
        transform(key) to DefaultCBOR.decodeFromByteArray(value)
    }
}

inline fun <K, V> LevelStorage.loadPrefix(
    prefix: String,
    transform: (key: ByteArray, value: ByteArray) -> Pair<K, V>
): Map<K, V> {
    return loadPrefix(prefix.utf8Encode(), transform)
}

inline fun <K> LevelStorage.loadPrefixTag(
    prefix: ByteArray,
    transform: (key: ByteArray) -> K
): Map<K, CompoundTag> {
    return loadPrefix(prefix) { key, value ->
        transform(key) to NbtIO.read(value)
    }
}

inline fun <K> LevelStorage.loadPrefixTag(
    prefix: String,
    transform: (key: ByteArray) -> K
): Map<K, CompoundTag> {
    return loadPrefixTag(prefix.utf8Encode(), transform)
}

inline fun <K, reified V> LevelStorage.loadPrefixSerializable(
    prefix: ByteArray,
    transform: (key: ByteArray) -> K
): Map<K, V> {
    return loadPrefix(prefix) { key, value ->
        transform(key) to DefaultCBOR.decodeFromByteArray(value)
    }
}

/**
 * 使用 DefaultCBOR 将 T 序列化并保存到指定 key。
 */
inline fun <reified T> LevelStorage.saveSerializable(key: String, value: T) {
    DefaultCBOR.encodeToByteArray(value).let { save(key, it) }
}

inline fun <reified T> LevelStorage.saveSerializable(key: ByteArray, value: T) {
    DefaultCBOR.encodeToByteArray(value).let { save(key, it) }
}

fun LevelStorage.saveTag(key: ByteArray, tag: CompoundTag) {
    NbtIO.write(tag).let { save(key, it) }
}

fun LevelStorage.saveTag(key: String, tag: CompoundTag) {
    NbtIO.write(tag).let { save(key, it) }
}

/**
 * Prints one line for each of the two sizes, in-memory first.
 */
fun LevelStorage.stats() {
    mapOf(
        "db.size in-memory" to memoryKeySize().toLong(),
        "db.size on-disk" to diskKeySize().toLong()
    ).forEach { (name, size) ->
        println("$name: $size")
    }
}
