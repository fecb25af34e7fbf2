/*
 * Wraps a single Float so it can stand wherever a MolangValue is expected.
 */
package io.github.zaldato.krafter.molang

@JvmInline
value class MolangNumber(val value: Float) : MolangValue
