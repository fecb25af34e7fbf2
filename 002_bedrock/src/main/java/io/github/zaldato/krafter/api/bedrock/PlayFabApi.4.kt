package io.github.zaldato.krafter.api.bedrock

import io.github.zaldato.krafter.crypto.Sha256
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.appendPathSegments
import io.ktor.http.contentType
import io.ktor.http.withCharset
import io.ktor.serialization.kotlinx.json.json
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.text.Charsets
import kotlin.text.encodeToByteArray
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class PlayFabApi : AutoCloseable {
    /**
     * Response envelope. Because of the x-reporterrorassuccess header, PlayFab errors arrive with
     * an HTTP success status and carry the real status in code.
     */
    @Serializable
    private class Result<T>(
        @SerialName("code") val code: Int,
        @SerialName("status") val status: String,
        @SerialName("data") val data: T? = null,
    )

    /**
     * Non-2xx responses throw before the body is read.
     */
    private var client: HttpClient = HttpClient {
        expectSuccess = true

        install(ContentNegotiation) {
            json(
                Json {
                    encodeDefaults = true
                    explicitNulls = false
                    // Login responses carry many fields that the envelope does not declare.
                    ignoreUnknownKeys = true
                    isLenient = true
                },
            )
        }

        defaultRequest {
            url("https://TITLE_ID.playfabapi.com/")
        }
    }
    private val sha256 = Sha256()
    var entityToken: String? = null

    suspend fun loginWithXbox(xboxToken: String) = login(true, xboxToken, null, null, null)

    @OptIn(ExperimentalTime::class, ExperimentalEncodingApi::class)
    private suspend inline fun login(
        isXbox: Boolean,
        xboxToken: String?,
        customId: String?,
        playerSecret: String?,
        encryptedRequest: String?,
    ) {
        client.post {
            url {
                appendPathSegments(if (isXbox) "Client/LoginWithXbox" else "Client/LoginWithCustomID")
            }
            header(key = "x-playfabsdk", value = "XPlatCppSdk-3.6.190304")
            // Because of this header, failures must be detected by checking code after the body is
            // parsed, not by the HTTP status.
            header(key = "x-reporterrorassuccess", value = "true")

            val body = buildJsonObject {
                // Accounts are created only for Xbox or encrypted logins. Otherwise the key is
                // written as JSON null.
                put(
                    key = "CreateAccount",
                    value = if (isXbox || encryptedRequest != null) true else null,
                )
                if (!isXbox) put(key = "CustomId", value = customId)
                put(key = "EncryptedRequest", value = encryptedRequest)
                putJsonObject(key = "InfoRequestParameters") {
                    put(key = "GetCharacterInventories", value = false)
                    put(key = "GetCharacterList", value = false)
                    put(key = "GetPlayerProfile", value = true)
                    put(key = "GetPlayerStatistics", value = false)
                    put(key = "GetTitleData", value = false)
                    putJsonArray(key = "ProfileConstraints") {
                        add("BannedUntil")
                        add("ForceBannedUntil")
                    }
                    put(key = "PlayerStatisticNames", value = null)
                    put(key = "CharacterInventories", value = null)
                    putJsonArray(key = "Characters") {}
                    put(key = "UserData", value = null)
                    put(key = "UserDataKeys", value = null)
                    put(key = "UserReadOnlyData", value = null)
                    put(key = "UserReadOnlyDataKeys", value = null)
                    put(key = "TitleData", value = null)
                    put(key = "TitleDataKeys", value = null)
                    putJsonArray(key = "PlayerStatisticVersions") {}
                }
                put(key = "PlayerSecret", value = null)
                put(key = "TitleId", value = "TITLE_ID")
                if (isXbox) put(key = "XboxToken", value = xboxToken)
            }

            // Sign the request body together with a timestamp and the player secret
            playerSecret?.let { secret ->
                sha256.update(body.toString().encodeToByteArray())
                // The same timestamp string goes into both the hash and the header, so they always
                // match.
                val timestamp = Clock.System.now().toString()
                // The hash input is the body JSON text, then ".", the timestamp, ".", and the
                // secret, in that order.
                sha256.update(".$timestamp.$secret".encodeToByteArray())
                val signature = Base64.Default.encode(sha256.digest())

                header(key = "x-playfab-signature", value = signature)
                header(key = "x-playfab-timestamp", value = timestamp)
            }

            // Any token held from an earlier login is sent. A successful login replaces it.
            entityToken?.let { token ->
                header(key = "x-entitytoken", value = token)
            }

            contentType(ContentType.Application.Json.withCharset(Charsets.UTF_8))
            setBody(body)
        }.body<Result<JsonObject>>().run {
            // A non-200 code throws, with the code as the message. The tokens and ids keep their
            // previous values.
            if (code != 200) throw Exception(code.toString())

            // A missing data field or key throws NullPointerException.
            val data = data!!

            // EntityToken is an object that holds a string field of the same name.
            entityToken = data["EntityToken"]!!
                .jsonObject["EntityToken"]!!
                .jsonPrimitive.content

            playFabId = data["PlayFabId"]!!.jsonPrimitive.content
            sessionTicket = data["SessionTicket"]!!.jsonPrimitive.content

            refreshEntityToken()
        }
    }

    companion object {
        /**
         * Uppercase hex, two characters per byte.
         */
        private fun ByteArray.toHexString(): String = buildString(capacity = size shl 1) {
            val hexChars = "0123456789ABCDEF"

            for (byte in this@toHexString) {
                // The mask drops sign extension, so byte -1 gives (-1 shr 4) and 15 = 15, which is
                // "F".
                append(hexChars[byte.toInt() shr 4 and 0xF])
                append(hexChars[byte.toInt() and 0xF])
            }
        }
    }
}
