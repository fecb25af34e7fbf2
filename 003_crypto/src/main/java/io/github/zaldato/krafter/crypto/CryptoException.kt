/*
 * Exception that carries only a message; ECKeyPairGenerator throws it for an unsupported curve.
 */
package io.github.zaldato.krafter.crypto

class CryptoException(message: String) : Exception(message)
