/*
 * Fills a JSON object with fixed login flags: only the player profile and user account info are
 * turned on, and every other boolean flag is off.
 */
package io.github.zaldato.krafter.api.bedrock

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

// Selects which parts of the player's data the login response should include
internal object LoginViewOptions : (JsonObjectBuilder) -> Unit {
    override fun invoke(builder: JsonObjectBuilder) {
        builder.put("GetCharacterInventories", false)
        builder.put("GetCharacterList", false)
        builder.put("GetPlayerProfile", true)
        builder.put("GetPlayerStatistics", false)
        builder.put("GetTitleData", false)
        builder.put("GetUserAccountInfo", true)
        builder.put("GetUserInventory", false)
        builder.put("GetUserReadOnlyData", false)
        // The key lists are written as explicit JSON nulls rather than left out of the object.
        builder.put("PlayerStatisticNames", null)
        builder.put("ProfileConstraints", null)
        builder.put("TitleDataKeys", null)
        builder.put("UserDataKeys", null)
        builder.put("UserReadOnlyDataKeys", null)
    }
}
