/*
 * Wraps a private string-keyed map of untyped values, which is read through typed getters and
 * encoded only by DynamicPropertiesSerializer.
 */
package io.github.zaldato.krafter.world.data

import java.util.HashMap

import kotlinx.serialization.Serializable

@Serializable(with = DynamicPropertiesSerializer::class)
class DynamicProperties {
    private val map = HashMap<String, Any>()

    /**
     * Casts the stored value: an absent key gives null, and a value of another type throws
     * ClassCastException.
     */
    fun getNumber(key: String): Number? {
        return map[key] as Number?
    }

    fun getString(key: String): String? {
        return map[key] as String?
    }

    fun getVector3(key: String): Number? {
        return map[key] as Number?
    }
}
