package io.github.zaldato.krafter.api.bedrock

import io.github.zaldato.krafter.crypto.Sha256
import io.ktor.client.HttpClient
import kotlin.io.encoding.Base64
import kotlin.time.Instant
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class PlayFabApi(
    var language: String = "en-US"
) : AutoCloseable {
    /// The underlying Ktor client instance.
    // Initialize the HTTP client with the default engine.
    private var client: HttpClient = HttpClient {
        configureClient()
    }
    private val sha256 = Sha256()

    var playFabId: String? = null
    var entityToken: String? = null
    var tokenExpiration: Instant? = null
    var sessionTicket: String? = null

    // region Authentication
    /**
     * Retrieves the title's RSA public key.
     *
     * @return The Base64-decoded public key bytes.
     */
    private suspend fun getPublicKey(): ByteArray {
        val resourcePath = "Client/GetTitlePublicKey"

        // POST /Client/GetTitlePublicKey
        val response = postWithSdk<JsonObject>(resourcePath) {
            put("TitleId", TITLE_ID)
            put("TitleSharedSecret", TITLE_SECRET)
        }

        // Fail on any non-200 result code.
        if (response.code != 200) {
            // The exception message carries only the numeric result code.
            throw Exception(response.code.toString())
        }
        // Both the data object and its RSAPublicKey field must be present, otherwise the
        // double-bang calls throw; the key arrives as Base64 text and is returned as raw bytes.
        return Base64.decode(response.data!!["RSAPublicKey"]!!.jsonPrimitive.content)
    }
    // endregion

    companion object {
        /**
         * Converts a ByteArray into its uppercase hexadecimal string (A-F, 0-9).
         * @return The resulting hexadecimal string.
         */
        private fun ByteArray.toHexString(): String {
            // Pre-allocate the StringBuilder capacity for performance
            val result = StringBuilder(this.size * 2)

            // Masking after the shift keeps negative bytes in range: 0xAB is -85, shr 4 gives -6,
            // and 0x0F gives 10, so "AB" is appended.
            for (b in this) {
                // Get the high 4 bits and map to the corresponding hex character
                result.append(hexCode[(b.toInt() shr 4) and 0x0F])
                // Get the low 4 bits and map to the corresponding hex character
                result.append(hexCode[b.toInt() and 0x0F])
            }
            return result.toString()
        }

        const val USER_AGENT = "libhttpclient/1.0.0.0"
        const val PLAYFAB_SDK = "XPlatCppSdk-3.6.190304"
        const val TITLE_ID = "YOUR_TITLE_ID"
        /**
         * The host is derived from TITLE_ID, so changing the title also changes the endpoint.
         */
        const val PLAYFAB_API_URL = "$TITLE_ID.playfabapi.com"
        const val TITLE_SECRET = "YOUR_TITLE_SECRET"
        private const val hexCode = "0123456789ABCDEF"
    }
}
