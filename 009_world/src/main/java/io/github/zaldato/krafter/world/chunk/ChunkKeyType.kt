package io.github.zaldato.krafter.world.chunk

// 键值为 (key_prefix + 键值类型 [+ 子区块索引])
enum class ChunkKeyType(val id: Byte) {
    // key_prefix = (x, z[, dimension])

    // 数据信息
    DATA_3D(0x2b),
    /**
     * Ids are single bytes written straight into keys, so they must stay unique for isChunkKey to
     * work.
     */
    LOADED_CHUNK_VERSION(0x2c),
    DATA_2D(0x2d),
    DATA_2D_LEGACY(0x2e),
    /**
     * Only this type is followed by a sub-chunk index byte in the key.
     */
    SUB_CHUNK(0x2f), // 2F: subchunks and lighting 区块扇区和光照
    TERRAIN_LEGACY(0x30), // 30: old terrain 旧式地形
    BLOCK_ENTITY(0x31), // 31: tile entities 方块实体
    ENTITY(0x32), // 32: entities 实体
    PENDING_TICK(0x33), // 33: events/schedules 待办计划？
    BLOCK_EXTRA_DATA(0x34), // 34: block extra info 方块辅助
    BIOME_STATE(0x35), // 35: biome state 生物群系状态

    // 定义信息
    FINALIZED_STATE(0x36), // 36: Finalization
    CONVERSION_DATA(0x37), // 37: converted data 已转换数据
    BORDER_BLOCK(0x38), // 38: border blocks 边界方块
    HARDCODED_SPAWNER(0x39), // 39: Hardcoded Spawner area 已定义的生成区域

    // 帧信息
    RANDOM_TICK(0x3a),

    // 备用信息
    CHECK_SUM(0x3b), // 3b: checksum 校验和
    GENERATION_SEED(0x3c), // 3c: generation seed
    // world conversion-related
    GENERATED_PRE_CAVES_AND_CLIFFS_BLENDING(0x3d),
    BLENDING_BIOME_HEIGHT(0x3e),
    META_DATA_HASH(0x3f),
    BLENDING_DATA(0x40),
    ACTOR_DIGEST_VERSION(0x41),
    /**
     * The last id jumps to 0x76 instead of following 0x41.
     */
    CHUNK_VERSION(0x76);
}
