/*
 * Collects the fixed database key strings and prefixes a level uses, plus helpers that build
 * per-record keys. Most helpers concatenate a prefix with an id into a String. Actor keys are
 * built as raw bytes instead. Chunk and village keys return ChunkKey and VillageKey objects rather
 * than strings.
 */
package io.github.zaldato.krafter.world

import io.github.zaldato.krafter.world.chunk.ChunkKey
import io.github.zaldato.krafter.world.data.VillageKey

object LevelKeys {
    const val LOCAL_PLAYER = "~local_player"
    const val AUTONOMOUS_ENTITIES = "AutonomousEntities"
    const val BIOME_DATA = "BiomeData"
    const val DYNAMIC_PROPERTIES = "DynamicProperties"
    const val LEVEL_CHUNK_META_DATA_DICTIONARY = "LevelChunkMetaDataDictionary"
    const val MOB_EVENTS = "mobevents"
    const val PORTALS = "portals"
    const val POSITION_TRACK_DB = "PositionTrackDB-LastId"
    const val SCHEDULER_WANDERING_TRADER = "schedulerWT"
    const val SCOREBOARD = "scoreboard"

    const val OVERWORLD = "Overworld"
    const val NETHER = "Nether"
    const val THE_END = "TheEnd"

    const val ACTOR_DIGEST_PREFIX = "digp"
    const val ACTOR_PREFIX = "actorprefix"
    const val EDU_CODE_CONNECTION_PREFIX = "EDU_CurrentCodingURL_"
    const val MAP_PREFIX = "map_"
    const val OWNED_ENTITIES_LIMBO_PREFIX = "OwnedEntitiesLimbo"
    const val PLAYER_PREFIX = "player_"
    const val STRUCTURE_TEMPLATE_PREFIX = "structuretemplate_"
    const val TICKING_AREA_PREFIX = "tickingarea_"
    const val VOLUME_INSTANCE_DATA_PREFIX = "volumeinstancedata_"

    /**
     * Village records share this prefix and differ by one of the suffixes below.
     */
    const val VILLAGE_PREFIX = "VILLAGE_"
    const val VILLAGE_DWELLERS_SUFFIX = "_DWELLERS"
    const val VILLAGE_INFO_SUFFIX = "_INFO"
    const val VILLAGE_PLAYERS_SUFFIX = "_PLAYERS"
    const val VILLAGE_POI_SUFFIX = "_POI"
    const val VILLAGE_RAID_SUFFIX = "_RAID"

    /**
     * Actor ids are raw bytes, so the key is the UTF-8 prefix bytes followed by the id bytes, with
     * no separator.
     */
    fun actorKey(id: ByteArray) = ACTOR_PREFIX.encodeToByteArray() + id

    fun chunkKey(chunkX: Int, chunkZ: Int, dimension: Dimension) = ChunkKey(chunkX, chunkZ, dimension)

    /**
     * The Long is written in decimal with its sign, e.g. id -5 gives "EDU_CurrentCodingURL_-5".
     */
    fun eduCodeConnectionKey(id: Long) = "$EDU_CODE_CONNECTION_PREFIX$id"

    fun mapKey(id: Long) = "$MAP_PREFIX$id"

    /**
     * The uuid is inserted verbatim, with no format check or case normalisation.
     */
    fun remotePlayerKey(uuid: String) = "$PLAYER_PREFIX$uuid"

    fun structureKey(name: String) = "$STRUCTURE_TEMPLATE_PREFIX$name"

    fun tickingAreaKey(uuid: String) = "$TICKING_AREA_PREFIX$uuid"

    fun villageKey(uuid: String) = VillageKey(uuid)
}
