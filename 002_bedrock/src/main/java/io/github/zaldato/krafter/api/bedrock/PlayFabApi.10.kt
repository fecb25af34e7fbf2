package io.github.zaldato.krafter.api.bedrock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

class PlayFabApi : AutoCloseable {

    private var playFabId: String? = null

    private fun putMasterPlayerAccount(
        builder: JsonObjectBuilder,
    ) {
        builder.run {
            // Throws NullPointerException unless playFabId has been set first.
            put("Id", playFabId!!)
            put("Type", "master_player_account")
        }
    }

    private fun putDeviceId(builder: JsonObjectBuilder, deviceId: String) {
        builder.put("DeviceId", deviceId)
    }

    @Serializable
    data class ClientData(
        @SerialName("CustomId") val customId: String,
        @SerialName("PlayerSecret") val playerSecret: String
    )

    @Serializable
    private class Result<T>(val code: Int, val data: T? = null)

    companion object {
        // Encodes the bytes as uppercase hexadecimal, two characters per byte.
        private fun ByteArray.toHexString(): String {
            val hexChars = "0123456789ABCDEF"
            return buildString(size * 2) {
                this@toHexString.forEach {
                    val octet = it.toInt()
                    // toInt sign-extends negative bytes, so the mask keeps only the high nibble.
                    // Infix calls run left to right: byte 0xAB gives -85, shr 4 gives -6, masked
                    // gives 10, so 'A'.
                    append(hexChars[octet shr 4 and 0x0F])
                    append(hexChars[octet and 0x0F])
                }
            }
        }
    }
}
