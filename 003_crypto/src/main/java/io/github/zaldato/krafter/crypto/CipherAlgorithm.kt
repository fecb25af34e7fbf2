/*
 * Names the three modes that Cipher maps onto JCE transformations.
 */
package io.github.zaldato.krafter.crypto

enum class CipherAlgorithm {
    AES256_CFB8,
    AES256_GCM_NO_AUTH,
    AES256_ECB,
}
