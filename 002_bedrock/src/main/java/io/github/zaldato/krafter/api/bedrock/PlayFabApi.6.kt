package io.github.zaldato.krafter.api.bedrock

import io.ktor.client.HttpClient
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class PlayFabApi : AutoCloseable {
    private var client: HttpClient = HttpClient()
    var entityToken: String? = null
        private set

    suspend fun getProfile(): JsonObject {
        val objects = postWithSdk<JsonObject>("/Object/GetObjects") {
            putJsonObject("Entity") {
                getProfileEntity(this)
            }
            put("EscapeObject", null)
        }
        // Throws if the response lacks "Objects" or it is not a JSON object.
        return objects["Objects"]!!.jsonObject
    }

    suspend fun search(
        searchText: String? = null,
        filter: String = "((contentType eq 'MarketplaceDurableCatalog_V1.2') or (contentType eq 'PersonaDurable'))",
        orderBy: String = "startDate desc",
        top: Int = 60,
        skip: Int? = null,
    ): List<MarketplaceItem> {
        @Serializable
        data class SearchResult(val items: List<MarketplaceItem>)

        return post<SearchResult>("Catalog/Search") {
            put("count", true)
            put("filter", filter)
            put("orderBy", orderBy)
            put("scid", "SCID_PLACEHOLDER")
            /**
             * A null searchText or skip is omitted from the body, not sent as null.
             */
            if (searchText != null) {
                put("search", searchText)
            }
            put("top", top)
            if (skip != null) {
                put("skip", skip)
            }
        }.items
    }

    override fun close() {
        client.close()
    }

    companion object {
        private fun ByteArray.toHexString(): String = StringBuilder(size * 2).also { r ->
            forEach {
                // Two uppercase digits per byte, high nibble first. The mask is needed because
                // toInt() sign-extends: byte 0xAF becomes 0xFFFFFFAF, shr 4 gives 0xFFFFFFFA,
                // masking leaves 0xA, so the output is "AF".
                r.append("0123456789ABCDEF"[it.toInt() shr 4 and 0xF])
                r.append("0123456789ABCDEF"[it.toInt() and 0xF])
            }
        }.toString()
    }
}
