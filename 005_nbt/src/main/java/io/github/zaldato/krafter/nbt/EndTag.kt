package io.github.zaldato.krafter.nbt

/**
 * The END tag that closes a compound. It has no payload and is never a list's element type.
 */
object EndTag
