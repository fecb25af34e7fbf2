/*
 * Bundles a player's identity extra data with an identity public key and three boolean flags; only
 * the nested ExtraData carries kotlinx.serialization support.
 */
package io.github.zaldato.krafter.network.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

data class ChainData(
    val extraData: ExtraData,
    val identityPublicKey: String,
    val expired: Boolean,
    val signatureVerified: Boolean,
    val xboxAuthorized: Boolean,
) {
    /**
     * Reads the serialized key XUID into xuid; xuid and titleId default to null, so input that
     * lacks them still decodes.
     */
    @Serializable
    data class ExtraData(
        val displayName: String,
        val identity: String,
        @SerialName("XUID")
        val xuid: String? = null,
        val titleId: String? = null,
    )

     /**
      * Both keys are const strings, so the compiler inlines them at each use site.
      */
     companion object {
        const val MOJANG_PUBLIC_KEY = "MHYwEAYHKoZIzj0CAQYFK4EEACIDYgAE8ELkixyLcwlZryUQcu1TvPOmI2B7vX83ndnWRUaXm74wFfa5f/lwQNTfrLVHa2PmenpGI6JhIMUJaWZrjmMj90NoKNFSNBuKdm8rYiXsfaz3K36x/1U26HpG0ZxK/V1V"
        const val MOJANG_OLD_PUBLIC_KEY = "MHYwEAYHKoZIzj0CAQYFK4EEACIDYgAE8ELkixyLcwlZryUQcu1TvPOmI2B7vX83ndnWRUaXm74wFfa5f/lwQNTfrLVHa2PmenpGI6JhIMUJaWZrjmMj90NoKNFSNBuKdm8rYiXsfaz3K36x/1U26HpG0ZxK/V1V"
    }
}
