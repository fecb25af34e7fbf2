/*
 * Marks DSL receiver types so that nested builder lambdas cannot implicitly reach outer builders.
 */
package io.github.zaldato.krafter.nbt

@DslMarker
internal annotation class TagDslMarker
