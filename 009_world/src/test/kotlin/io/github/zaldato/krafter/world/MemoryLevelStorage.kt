/*
 * Holds a LevelStorage's records in one sorted map: iterate walks entries from a start key on
 * until action returns false, and close does nothing.
 */
package io.github.zaldato.krafter.world

import java.util.Arrays
import java.util.TreeMap

/**
 * A sorted in-memory world database, as a caller would hand one in.
 */
class MemoryLevelStorage : LevelStorage {
    /**
     * Compares keys by content as unsigned bytes, so a get with an equal but distinct array still
     * finds the record.
     */
    val map = TreeMap<ByteArray, ByteArray>(Arrays::compareUnsigned)

    override fun get(key: ByteArray): ByteArray? = map[key]

    override fun put(key: ByteArray, value: ByteArray) {
        map[key] = value
    }

    override fun remove(key: ByteArray) {
        map.remove(key)
    }

    override fun iterate(start: ByteArray?, action: (Map.Entry<ByteArray, ByteArray>) -> Boolean) {
        for (entry in if (start == null) map else map.tailMap(start)) if (!action(entry)) break
    }

    override fun write(entries: Map<ByteArray, ByteArray>) = map.putAll(entries)

    override fun close() {}
}
