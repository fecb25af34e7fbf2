/*
 * Reads and clears the scoreboard record under its fixed level key; load returns null when nothing
 * is stored, otherwise decodes Bedrock NBT.
 */
package io.github.zaldato.krafter.world.data

import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.world.LevelKeys
import io.github.zaldato.krafter.world.LevelStorage
import kotlinx.serialization.decodeFromByteArray

fun LevelStorage.loadScoreboard(): ScoreBoard? =
    get(LevelKeys.SCOREBOARD.encodeToByteArray())?.let { NBT.Default.bedrock.decodeFromByteArray<ScoreBoard?>(it) }

fun LevelStorage.removeScoreboard() {
    set(LevelKeys.SCOREBOARD, null)
}
