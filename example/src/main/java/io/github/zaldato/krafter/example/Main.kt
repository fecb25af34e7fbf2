package io.github.zaldato.krafter.example

import io.github.zaldato.krafter.nbt.SNBT
import io.github.zaldato.krafter.nbt.Tag
import io.github.zaldato.krafter.world.LevelData
import io.github.zaldato.krafter.world.WorldInfo
import kotlin.time.Instant
import kotlinx.io.files.Path
import kotlinx.serialization.encodeToString

/**
 * Lists the worlds in a folder (the first argument): name, game type, last played time, size and
 * the level.dat tag of each.
 */
fun main(args: Array<String>) {
    val snbt = SNBT { prettyPrint = true }
    for (world in WorldInfo.loadWorlds(Path(args.firstOrNull() ?: "."))) {
        // time is the level's LastPlayed in epoch seconds; size is level.dat's length plus the
        // files under db.
        println("${world.name}: game type ${world.type}, last played ${Instant.fromEpochSeconds(world.time)}, ${world.size} bytes")
        println(snbt.encodeToString<Tag>(LevelData.load(Path(world.path, "level.dat")).tag))
    }
}
