package io.github.zaldato.krafter.api.bedrock

import io.github.zaldato.krafter.crypto.Sha256
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.URLProtocol
import io.ktor.http.contentType
import io.ktor.http.encodedPath
import io.ktor.http.withCharset
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.text.Charsets
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

@OptIn(ExperimentalEncodingApi::class)
class PlayFabApi : AutoCloseable {

    private var client: HttpClient
    private val sha256 = Sha256()
    var entityToken: String? = null
    private var tokenExpiration: Instant? = null

    suspend fun login(
        isXbox: Boolean,
        xboxToken: String = "",
        customId: String? = null,
        playerSecret: String? = null,
        encryptedRequest: String? = null
    ) {
        val path = if (isXbox) {
            "Client/LoginWithXbox"
        } else {
            "Client/LoginWithCustomID"
        }
        val body = buildJsonObject {
            // Without Xbox or an encrypted request, CreateAccount is written as JSON null rather
            // than false.
            put("CreateAccount", if (isXbox || encryptedRequest != null) true else null)
            if (!isXbox) {
                put("CustomId", customId)
            }
            put("EncryptedRequest", encryptedRequest)
            putJsonObject("InfoRequestParameters") {
                put("GetCharacterInventories", false)
                put("GetCharacterList", false)
                put("GetPlayerProfile", true)
                put("GetPlayerStatistics", false)
                put("GetCharacterStatistics", false)
                putJsonArray("TitleDataKeys") {
                    add("__ConfidentialClientTitleData")
                    add("ServerInfoUrl")
                }
                putJsonObject("ProfileConstraints") {
                    put("ShowDisplayName", true)
                }
            }
            put("PlayerSecret", null)
            put("TitleId", "YOUR_TITLE_ID")
            if (isXbox) {
                put("XboxToken", xboxToken)
            }
        }
        val response = client.post {
            url {
                protocol = URLProtocol.HTTPS
                host = "titleid.playfabapi.com"
                encodedPath = path
            }
            header("x-playfabsdk", "XPlatCppSdk-3.6.190304")
            header("x-reporterrorassuccess", "true")
            if (playerSecret != null) {
                // Signature is SHA-256 over "<body>.<timestamp>.<playerSecret>", Base64 encoded
                sha256.update(body.toString().encodeToByteArray())
                // The same timestamp is hashed and sent in the header, so both come from this one
                // value.
                val timestamp = Clock.System.now().toString()
                sha256.update(".$timestamp.$playerSecret".encodeToByteArray())
                val signature = Base64.encode(sha256.digest())
                header("x-playfab-signature", signature)
                header("x-playfab-timestamp", timestamp)
            }
            // On the first login the token is null and the header is left out. A later login sends
            // the previous token.
            entityToken?.let { header("x-entitytoken", it) }
            contentType(ContentType.Application.Json.withCharset(Charsets.UTF_8))
            setBody(body)
        }
        // Success is judged by the code field in the response body, not by the HTTP status. Any
        // code other than 200 is thrown with the code as its message.
        val result = response.body<Result<JsonObject>>()
        if (result.code == 200) {
            // Both later steps depend on this order. The refresh request sends entityToken as its
            // x-entitytoken header and playFabId in its body, so both must be stored before
            // refreshEntityToken runs.
            entityToken = result.data!!["EntityToken"]!!.jsonObject["EntityToken"]!!.jsonPrimitive.content
            playFabId = result.data["PlayFabId"]!!.jsonPrimitive.content
            sessionTicket = result.data["SessionTicket"]!!.jsonPrimitive.content
            refreshEntityToken()
        } else {
            throw Exception(result.code.toString())
        }
    }
    private suspend fun refreshEntityToken() {
        val path = "/Authentication/GetEntityToken"
        val body = buildJsonObject {
            putJsonObject("Entity") {
                put("Id", playFabId)
                put("Type", "master_player_account")
            }
        }
        val response = client.post {
            url {
                protocol = URLProtocol.HTTPS
                host = "titleid.playfabapi.com"
                encodedPath = path
            }
            header("x-playfabsdk", "XPlatCppSdk-3.6.190304")
            header("x-reporterrorassuccess", "true")
            entityToken?.let { header("x-entitytoken", it) }
            contentType(ContentType.Application.Json.withCharset(Charsets.UTF_8))
            setBody(body)
        }
        val result = response.body<Result<JsonObject>>()
        if (result.code == 200) {
            entityToken = result.data!!["EntityToken"]!!.jsonPrimitive.content
            // Instant.parse throws if TokenExpiration is not an ISO-8601 instant.
            tokenExpiration = Instant.parse(result.data["TokenExpiration"]!!.jsonPrimitive.content)
        } else {
            throw Exception(result.code.toString())
        }
    }

    companion object {
        /**
         * Gives two uppercase hex digits per byte. The mask matters because a byte is signed: 0xAB
         * is -85, -85 shr 4 is -6, and -6 and 0xf is 10, which gives 'A'. The low nibble gives 11,
         * which gives 'B'.
         */
        private fun ByteArray.toHexString(): String {
            val r = StringBuilder(size * 2)
            for (b in this) {
                r.append("0123456789ABCDEF"[b.toInt() shr 4 and 0xf])
                r.append("0123456789ABCDEF"[b.toInt() and 0xf])
            }
            return r.toString()
        }
    }
}
