/*
 * Defines a byte-keyed key-value store that must be closed after use. String overloads encode keys
 * as UTF-8 and delegate to the byte-array methods.
 */
package io.github.zaldato.krafter.world

interface LevelStorage : AutoCloseable {
    operator fun get(key: ByteArray): ByteArray?
    fun put(key: ByteArray, value: ByteArray)
    fun remove(key: ByteArray)
    fun iterate(
        start: ByteArray? = null,
        action: (Map.Entry<ByteArray, ByteArray>) -> Boolean
    )

    fun write(entries: Map<ByteArray, ByteArray>)

    operator fun get(key: String): ByteArray? = get(key.encodeToByteArray())

    fun remove(key: String) = remove(key.encodeToByteArray())

    /**
     * Assigning null, as in storage[key] = null, removes the entry rather than storing a value.
     */
    operator fun set(key: ByteArray, value: ByteArray?) {
        if (value == null) remove(key) else put(key, value)
    }

    operator fun set(key: String, value: ByteArray?) = set(key.encodeToByteArray(), value)
}
