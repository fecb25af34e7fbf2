package io.github.zaldato.krafter.api.bedrock

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class PlayFabApi : AutoCloseable {
    private var client: HttpClient
    suspend fun getItem(itemId: String): MarketplaceItem {
        @Serializable
        class ItemDetailResult(@SerialName("Item") val item: MarketplaceItem)

        val response = client.post("Catalog/GetPublishedItem") {
            val token = entityToken
            /**
             * The entity token must be set before this call. Otherwise check throws
             * IllegalStateException and no request is sent.
             */
            check(token != null)
            header("x-entitytoken", token)
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject {
                put("ItemId", itemId)
                put("ETag", "")
            })
        }
        val data = response.body<Result<ItemDetailResult>>()
        // Only code 200 is treated as success, and it is assumed to carry data. Any other code
        // throws with the raw response text.
        return if (data.code == 200) {
            data.data!!.item
        } else {
            throw Exception(response.bodyAsText())
        }
    }
    suspend fun getInventory(deviceId: String): String {
        val response = client.post("inventory/GetInventoryItems") {
            val token = entityToken
            check(token != null)
            header("x-entitytoken", token)
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject {
                putJsonObject("ReceiptData") {
                    put("DeviceId", deviceId)
                }
            })
        }
        val data = response.body<Result<JsonObject>>()
        return if (data.code == 200) {
            // The inventory is returned as re-encoded JSON text, not as a parsed type.
            Json.encodeToString(data.data!!)
        } else {
            throw Exception(response.bodyAsText())
        }
    }
    companion object {
        private fun ByteArray.toHexString(): String {
            val result = StringBuilder(size * 2)
            for (byte in this) {
                // The mask keeps the upper nibble of negative bytes within 0..15. For example,
                // byte -1 becomes 0xF, so each byte gives two uppercase digits: 0x3A → "3A".
                result.append("0123456789ABCDEF"[byte.toInt() shr 4 and 0xF])
                result.append("0123456789ABCDEF"[byte.toInt() and 0xF])
            }
            return result.toString()
        }
    }
}
