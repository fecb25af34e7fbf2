/*
 * Builds one village's storage key strings, all sharing the "VILLAGE_" prefix plus the given uuid.
 */
package io.github.zaldato.krafter.world.data

class VillageKey(uuid: String) {
    private val base = "VILLAGE_$uuid"

    val info = "${base}_INFO"

    val players = "${base}_PLAYERS"

    val poi = "${base}_POI"

    val raid = "${base}_RAID"
}
