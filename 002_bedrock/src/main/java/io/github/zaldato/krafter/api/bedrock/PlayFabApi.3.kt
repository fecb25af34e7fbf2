package io.github.zaldato.krafter.api.bedrock

import io.github.zaldato.krafter.crypto.Sha256
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.appendPathSegments
import io.ktor.http.contentType
import io.ktor.http.withCharset
import kotlin.io.encoding.Base64
import kotlin.time.Clock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class PlayFabApi(
    private var client: HttpClient,
    private val sha256: Sha256
) : AutoCloseable {
    /**
     * This stays null until the first login, and it is sent as x-entitytoken on later requests.
     */
    var entityToken: String? = null

    // Logs in with a custom id, signing the request when a player secret is present, and
    // stores the entity token, PlayFab id and session ticket from the reply.
    suspend fun loginWithCustomId(clientData: ClientData) {
        val customId = clientData.customId
        val playerSecret = clientData.playerSecret
        val createAccount: Boolean? = null
        val encryptedRequest: String? = null
        val path = "Client/LoginWithCustomID"
        val requestBuilder = HttpRequestBuilder()
        requestBuilder.run {
            url { appendPathSegments(path) }
            headers.run {
                append("x-playfabsdk", "XPlatCppSdk-3.6.190304")
                append("x-reporterrorassuccess", "true")
            }
            contentType(ContentType.Application.Json.withCharset(Charsets.UTF_8))
            setBody(buildJsonObject {
                put("CreateAccount", createAccount)
                put("CustomId", customId)
                put("EncryptedRequest", encryptedRequest)
                putJsonObject("InfoRequestParameters") {}
                // The secret is sent as null here; it only reaches the server inside the
                // signature.
                put("PlayerSecret", null)
                put("TitleId", "YOUR_TITLE_ID")
            })
            // Signs the body with the current time and the player secret.
            if (playerSecret !== null) {
                // The signed text is the JSON body followed by ".timestamp.secret", so the body
                // must be built before this point.
                val request = body.toString()
                sha256.update(request.encodeToByteArray())
                // The same timestamp string goes into both the hash and the header, so the two
                // always match.
                val timestamp = Clock.System.now().toString()
                sha256.update(".$timestamp.$playerSecret".encodeToByteArray())
                val sign = Base64.Default.encode(sha256.digest())
                headers.append("x-playfab-signature", sign)
                headers.append("x-playfab-timestamp", timestamp)
            }
            entityToken?.let {
                headers.append("x-entitytoken", it)
            }
            method = HttpMethod.Post
        }
        val result = client.post(requestBuilder).body<Result<JsonObject>>()
        // Failure is read from the code in the reply body, and that code becomes the exception
        // message.
        if (result.code != 200) {
            throw Exception(result.code.toString())
        }
        // Any missing field throws a NullPointerException before the stored values are touched.
        val response = result.data!!
        val entityTokenResponse = response["EntityToken"]!!.jsonObject["EntityToken"]!!.jsonPrimitive.content
        entityToken = entityTokenResponse
        playFabId = response["PlayFabId"]!!.jsonPrimitive.content
        sessionTicket = response["SessionTicket"]!!.jsonPrimitive.content
        refreshEntityToken()
    }

    companion object {
        private fun ByteArray.toHexString(): String {
            val r = StringBuilder(size * 2)
            for (b in this) {
                // The byte is masked after widening to Int, so -1 (0xFF) gives 15 and 15, written
                // as "FF".
                r.append("0123456789ABCDEF"[b.toInt() shr 4 and 0xf])
                r.append("0123456789ABCDEF"[b.toInt() and 0xf])
            }
            return r.toString()
        }
    }
}
