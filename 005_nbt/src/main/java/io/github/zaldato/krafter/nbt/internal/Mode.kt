/*
 * An internal enum naming four modes, one per constant below.
 */
package io.github.zaldato.krafter.nbt.internal

internal enum class Mode {
    Object,
    List,
    Map,
    PolyObj,
}
