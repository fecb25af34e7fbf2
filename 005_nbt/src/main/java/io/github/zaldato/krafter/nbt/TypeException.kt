/*
 * Serialization failure type with no message or cause of its own.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.SerializationException

class TypeException : SerializationException()
