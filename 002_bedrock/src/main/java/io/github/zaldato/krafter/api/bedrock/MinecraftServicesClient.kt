/*
 * Sends HTTPS requests to two Minecraft service hosts through one shared Ktor client that carries
 * JSON negotiation, compression and default headers. getServiceEnvironment issues a GET whose path
 * ends in the given version, and login POSTs a fixed JSON device and user description carrying the
 * caller's ticket. Both return the raw response text.
 */
package io.github.zaldato.krafter.api.bedrock

import io.ktor.client.HttpClient
import io.ktor.client.plugins.compression.ContentEncoding
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.URLProtocol
import io.ktor.http.contentType
import io.ktor.http.path
import io.ktor.http.userAgent
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import kotlin.uuid.Uuid

/**
 * Minecraft 服务端点客户端，实现与 Minecraft: Bedrock Edition 的基本登录（[getServiceEnvironment] 和 [login]）
 */
class MinecraftServicesClient(
    client: HttpClient = HttpClient()
) : AutoCloseable {
    /**
     * config builds a new client from the given one's setup plus these plugins, and every request
     * in this class goes through it.
     */
    private var client = client.config {
        install(ContentNegotiation) {
            json(Json {
                ignoreUnknownKeys = true
            })
        }
        // Both encodings are offered in Accept-Encoding, and compressed responses are decoded
        // before bodyAsText reads them.
        install(ContentEncoding) {
            gzip()
            deflate()
        }
        // These defaults apply to each request, so the methods below set only host and path, and
        // both calls go over HTTPS with a JSON content type.
        defaultRequest {
            header(HttpHeaders.AcceptLanguage, "en-US")
            userAgent("libhttpclient/1.0.0.0")
            contentType(ContentType.Application.Json)
            url {
                protocol = URLProtocol.HTTPS
            }
        }
    }

    private val sessionId = Uuid.random().toString()

    /**
     * 获取指定 Minecraft 版本对应的服务环境。
     *
     * @param version Minecraft 版本号，例如 "1.21.90.23"
     * @return 发现服务返回的响应文本
     */
    suspend fun getServiceEnvironment(version: String): String {
        return client.get {
            url {
                host = "client.discovery.minecraft-services.net"
                path("api/v1.0/discovery/MinecraftPE/builds", version)
            }
        }.bodyAsText()
    }

    /**
     * 使用 PlayFab 玩家身份对 Minecraft: Bedrock Edition 进行会话登录。
     *
     * @param gameVersion 游戏版本号，例如 "1.21.90.23"
     * @param deviceId 设备ID
     * @param ticket PlayFab 登录返回的 SessionTicket（会话票据）
     * @return 会话服务返回的响应文本
     */
    suspend fun login(gameVersion: String, deviceId: String, ticket: String): String {
        // The session start response is returned as raw text, and HTTP error statuses are not
        // checked here.
        return client.post {
            url {
                host = "authorization.franchise.minecraft-services.net"
                path("api/v1.0/session/start")
            }
            // The JsonObject is serialized by the ContentNegotiation JSON converter because the
            // request content type is JSON.
            setBody(buildJsonObject {
                putJsonObject("device") {
                    put("applicationType", "MinecraftPE")
                    // put with null writes an explicit JSON null, so the key is sent rather than
                    // omitted.
                    put("capabilities", null)
                    put("gameVersion", gameVersion)
                    put("id", deviceId)
                    put("memory", 8484429824L)
                    put("platform", "Windows10")
                    put("playFabTitleId", "20CA2")
                    put("storePlatform", "uwp.store")
                    put("treatmentOverrides", null)
                    put("type", "Windows10")
                }
                putJsonObject("user") {
                    put("language", "en")
                    put("languageCode", "en-US")
                    put("regionCode", "US")
                    // The PlayFab session ticket goes here unchanged, and tokenType tells the
                    // service how to read it.
                    put("token", ticket)
                    put("tokenType", "PlayFab")
                }
            })
        }.bodyAsText()
    }

    /**
     * Closing shuts down the client built in the constructor, so no requests can be made after
     * this call.
     */
    override fun close() {
        client.close()
    }
}
