/*
 * Declares a plain exception type that carries no message, cause or extra data.
 */
package io.github.zaldato.krafter.world

class BadHashException : Exception()
