/*
 * Collects elements in a DSL block and then builds a ListTag, which checks their types.
 */
package io.github.zaldato.krafter.nbt

@TagDslMarker
class ListTagBuilder<T : Tag> @PublishedApi internal constructor() {
    private val content: MutableList<T> = mutableListOf()

    fun add(element: T) {
        content.add(element)
    }

    @PublishedApi
    internal fun build(): ListTag<T> {
        return ListTag(content)
    }
}
