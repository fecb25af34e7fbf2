/*
 * Inline value class wrapping a name string as a MolangValue, with no further behavior.
 */
package io.github.zaldato.krafter.molang

@JvmInline
value class MolangNativeReference(val name: String) : MolangValue
