/*
 * Declares an internal class with no members or constructor parameters.
 */
package io.github.zaldato.krafter.nbt.internal

internal class TreeTagEncoder
