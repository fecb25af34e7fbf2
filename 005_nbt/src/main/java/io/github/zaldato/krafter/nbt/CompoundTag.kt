/*
 * Keeps named tags in insertion order and exposes them through MutableMap delegation, with
 * equality, hashing and a key-sorted text form.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.Serializable

@Serializable(CompoundTagSerializer::class)
public class CompoundTag private constructor(
    private val map: LinkedHashMap<String, Tag>,
) : Tag,
    MutableMap<String, Tag> by map {
    public constructor() : this(LinkedHashMap())
    public constructor(tags: Map<String, Tag>) : this() {
        map.putAll(tags)
    }

    /**
     * Copies only the map; nested tags are shared with the source, so changing a nested tag shows
     * in both.
     */
    public constructor(tag: CompoundTag) : this(LinkedHashMap(tag.map))

    override fun hashCode(): Int = map.hashCode()

    override fun equals(other: Any?): Boolean =
        this === other || (other?.javaClass == javaClass && map == (other as CompoundTag).map)

    /**
     * Sorting makes the text independent of insertion order: inserting b then a gives
     * {"a":…,"b":…}.
     */
    override fun toString(): String =
        map.entries
            .sortedBy { it.key }
            .joinToString(",", "{", "}") { "\"${it.key}\":${it.value}" }
}
