/*
 * Collects tags into one CompoundTag for the tag DSL.
 */
package io.github.zaldato.krafter.nbt

import kotlin.PublishedApi

@TagDslMarker
public class CompoundTagBuilder
    @PublishedApi
    internal constructor() {
        private val content: CompoundTag = CompoundTag()

        public fun put(
            key: String,
            tag: Tag,
        ): Tag? = content.put(key, tag)

        // Returns the live instance, so later put calls still change it.
        @PublishedApi
        internal fun build(): CompoundTag = content
    }
