/*
 * Holds a matching EC public and private key, as returned by ECKeyPairGenerator.generate().
 */
package io.github.zaldato.krafter.crypto

class ECKeyPair(val publicKey: ECPublicKey, val privateKey: ECPrivateKey)
