/*
 * Describes the JSON shape of one marketplace item for kotlinx.serialization. The top-level class
 * and its nested classes map PascalCase JSON keys onto Kotlin properties through @SerialName, and
 * decoding fills the nested lists and objects in one pass. Only Rating and the DisplayProperties
 * fields have defaults, so every other key must be present or decoding fails.
 */
package io.github.zaldato.krafter.api.bedrock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class MarketplaceItem(
    @SerialName("Id")
    val id: String,

    @SerialName("AlternateIds")
    val alternateIds: List<AlternateId>,

    @SerialName("ContentType")
    val contentType: String,

    @SerialName("Contents")
    val contents: List<Content>,

    @SerialName("DisplayProperties")
    val displayProperties: DisplayProperties,

    @SerialName("Title")
    val title: Map<String, String>,

    @SerialName("Description")
    val description: Map<String, String>,

    @SerialName("Images")
    val images: List<Image>,

    @SerialName("Rating")
    val rating: Rating? = null
) {
    @Serializable
    public data class AlternateId(
        @SerialName("Type")
        val type: String,

        @SerialName("Value")
        val value: String
    )

    @Serializable
    public data class Content(
        @SerialName("Id")
        val id: String,

        @SerialName("MaxClientVersion")
        val maxClientVersion: String,

        @SerialName("MinClientVersion")
        val minClientVersion: String,

        @SerialName("Type")
        val type: String,

        @SerialName("Url")
        val url: String
    )

    @Serializable
    public data class DisplayProperties(
        val creatorName: String? = null,
        val packIdentity: List<PackIdentity>? = null
    ) {
        @Serializable
        public data class PackIdentity(
            val type: String
        )
    }

    @Serializable
    public data class Image(
        @SerialName("Id")
        val id: String,

        @SerialName("Type")
        val type: String,

        @SerialName("Url")
        val url: String
    )

    /**
     * The item's Rating key may be missing, and the item then holds null. Once a Rating object is
     * present, the average and all six counts are required.
     */
    @Serializable
    public data class Rating(
        @SerialName("Average")
        val average: Float,

        @SerialName("Count1Star")
        val count1Star: Int,

        @SerialName("Count2Star")
        val count2Star: Int,

        @SerialName("Count3Star")
        val count3Star: Int,

        @SerialName("Count4Star")
        val count4Star: Int,

        @SerialName("Count5Star")
        val count5Star: Int,

        @SerialName("TotalCount")
        val totalCount: Int
    )
}
