/*
 * Decodes a JSON object whose "Item" key holds one marketplace item; decoding fails if that key is
 * absent.
 */
package io.github.zaldato.krafter.api.bedrock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.github.zaldato.krafter.api.bedrock.PlayFabApi.getItem.ItemDetailResult")
internal class ItemDetailResult(
    @SerialName("Item") val item: MarketplaceItem
)
