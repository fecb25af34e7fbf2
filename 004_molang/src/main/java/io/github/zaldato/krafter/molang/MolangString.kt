/*
 * Wraps a single String so it can stand wherever a MolangValue is expected.
 */
package io.github.zaldato.krafter.molang

@JvmInline
value class MolangString(val value: String) : MolangValue
