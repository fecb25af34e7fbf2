package io.github.zaldato.krafter.api.bedrock

import io.github.zaldato.krafter.crypto.Rsa
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.appendPathSegments
import io.ktor.http.contentType
import io.ktor.http.withCharset
import kotlin.io.encoding.Base64
import java.security.SecureRandom
import kotlin.text.Charsets
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * PlayFab API 客户端类
 */
class PlayFabApi : AutoCloseable {
    private var client: HttpClient
    var entityToken: String? = null

    suspend fun loginWithCustomId(): ClientData {
        val publicKey = getPublicKey()
        // 16 random bytes give 32 lowercase hex digits, so the id is always 36 characters.
        val customId = "MCPF${randomBytes(16).toHexString().lowercase()}"
        val clientSecret = Base64.encode(randomBytes(32))
        val clientData = ClientData(customId, clientSecret)
        val data = Json.encodeToString(clientData)
        // The whole ClientData JSON, secret included, is encrypted with the key fetched above.
        val encryptedRequest = Base64.encode(Rsa.encrypt(publicKey, data.encodeToByteArray()))

        // The custom id travels only inside the encrypted request, so the plain field stays null
        val result = client.post {
            url { appendPathSegments("Client/LoginWithCustomID") }
            header("x-playfabsdk", "XPlatCppSdk-3.6.190304")
            header("x-reporterrorassuccess", "true")
            val body = buildJsonObject {
                put("CreateAccount", true)
                put("CustomId", null as String?)
                put("EncryptedRequest", encryptedRequest)
                putJsonObject("InfoRequestParameters") {
                    put("GetUserAccountInfo", true)
                    put("GetPlayerStatistics", true)
                    put("GetUserData", true)
                    put("GetUserInventory", true)
                }
                put("PlayerSecret", null)
                put("TitleId", "20CA2")
            }
            // Sent only when an earlier login has set a token; a first login goes without it.
            entityToken?.let { header("x-entitytoken", it) }
            contentType(ContentType.Application.Json.withCharset(Charsets.UTF_8))
            setBody(body)
        }.body<Result<JsonObject>>()
        // Any other code aborts with the code as the message, leaving the stored values unchanged.
        if (result.code != 200) throw Exception(result.code.toString())
        val response = result.data!!

        // Each lookup throws if its field is missing.
        entityToken = response["EntityToken"]!!.jsonObject["EntityToken"]!!.jsonPrimitive.content
        playFabId = response["PlayFabId"]!!.jsonPrimitive.content
        sessionTicket = response["SessionTicket"]!!.jsonPrimitive.content
        // Runs only after all three values are stored.
        refreshEntityToken()
        return clientData
    }

    companion object {
        private val secureRandom = SecureRandom()

        private fun randomBytes(size: Int): ByteArray = ByteArray(size).also { secureRandom.nextBytes(it) }

        private fun ByteArray.toHexString(): String {
            val r = StringBuilder(size * 2)
            for (b in this) {
                // shr and "and" share precedence and apply left to right; the mask drops the sign
                // bits toInt() spreads over negative bytes, so -1 gives 'F'.
                r.append("0123456789ABCDEF"[b.toInt() shr 4 and 0xf])
                r.append("0123456789ABCDEF"[b.toInt() and 0xf])
            }
            return r.toString()
        }
    }
}
