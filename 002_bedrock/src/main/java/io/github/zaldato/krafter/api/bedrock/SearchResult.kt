/*
 * Decodes a JSON object whose "Items" array holds marketplace items into a typed list.
 */
package io.github.zaldato.krafter.api.bedrock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.github.zaldato.krafter.api.bedrock.PlayFabApi.search.SearchResult")
internal class SearchResult(
    @SerialName("Items") val items: List<MarketplaceItem>
)
