/*
 * A mutable list of tags that keeps to one element type. If no childType is given, the first tag
 * added with plusAssign sets it, and a later tag of a different type is rejected. The List
 * constructor adds through plusAssign, so it checks every element. Other list operations go
 * straight to the backing list.
 */
package io.github.zaldato.krafter.nbt

import io.github.zaldato.krafter.nbt.internal.TagType
import kotlinx.serialization.Serializable

@Serializable(with = ListTagSerializer::class)
class ListTag<T : Tag> private constructor(private val list: MutableList<Tag>, childType: TagType?) :
    Tag, MutableList<Tag> by list {
    var childType: TagType? = childType
        private set

    @Suppress("UNCHECKED_CAST")
    constructor(childType: TagType? = null) : this(ArrayList<T>() as MutableList<Tag>, childType)

    constructor(tag: ListTag<T>) : this(
        ArrayList<Tag>(tag.list),
        tag.childType
    )

    constructor(tags: List<T>) : this() {
        tags.forEach {
            this += it
        }
    }

    init {
        // An END child type is refused, and the error message is the EndTag class name.
        require(childType != TagType.END) { EndTag::class.simpleName!! }
    }

    operator fun plusAssign(tag: Tag) {
        val type = TagType.getTagType(tag)
        // An empty, untyped list takes its type from its first element.
        if (childType == null) {
            childType = type
        }
        if (type == childType) {
            list += tag
        } else {
            // This is reached when the new tag's type differs from the fixed childType, for
            // example a float tag added to a list already typed by an int tag.
            throw IllegalArgumentException("ListTag can't hava many types of Tag")
        }
    }

    override fun hashCode(): Int {
        return list.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ListTag<*>

        return list == other.list
    }

    override fun toString(): String {
        return list.joinToString(",", "[", "]")
    }
}
