package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable

/**
 * 玩家合成物品时的事件响应参数
 */
@Serializable
class ItemCraftedEvent(
    /**
     * 玩家合成的物品数量
     */
    val count: Int,
    /**
     * 是否通过合成表合成
     */
    val craftedAutomatically: Boolean,
    /**
     * 合成结束时所在标签页的 id
     */
    val endingTabId: Int,
    /**
     * 是否过滤掉无法合成的物品
     */
    val hasCraftableFilterOn: Boolean,
    /**
     * 合成完成后物品的描述
     */
    val item: ItemStackBaseObject,
    /**
     * The number of tabs changed value
     */
    val numberOfTabsChanged: Int,
    /**
     * 执行事件的玩家，如果没有玩家，则省略
     */
    val player: PlayerObject? = null,
    /**
     * True if the recipe book was shown when the item was processed.
     */
    val recipeBookShown: Boolean,
    /**
     * 合成开始时所在标签页的 id
     */
    val startingTabId: Int,
    /**
     * True if the crafting table was used when the item was processed.
     */
    val usedCraftingTable: Boolean,
    /**
     * True if the search bar was used when the item was processed.
     */
    val usedSearchBar: Boolean
) : Event() {
    /**
     * Declared empty so extensions can be called as ItemCraftedEvent.x(). The serialization plugin
     * also puts serializer() here. Only player has a default, so JSON without it decodes player as
     * null. Every other field has no default, so decoding fails if it is missing.
     */
    companion object
}
