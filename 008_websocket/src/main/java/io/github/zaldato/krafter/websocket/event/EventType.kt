/*
 * Maps each event name to the kotlinx serializer used to decode its payload. Names that have no
 * payload class of their own fall back to the base Event serializer.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.KSerializer

/**
 * The serializer is typed `out Event`, so one enum can hold serializers for different subclasses.
 */
public enum class EventType(
    public val serializer: KSerializer<out Event>,
) {
    BlockBroken(BlockBrokenEvent.serializer()),
    BlockPlaced(BlockPlacedEvent.serializer()),
    /**
     * CameraUsed, CodeBuilderRuntimeAction, ItemTraded, PiglinBarter, PlayerJoin, PlayerLeave and
     * TargetBlockHit use Event.serializer(), the sealed polymorphic serializer, rather than a
     * class of their own.
     */
    CameraUsed(Event.serializer()),
    ChunkChanged(ChunkChangedEvent.serializer()),
    ChunkLoaded(ChunkLoadedEvent.serializer()),
    ChunkUnloaded(ChunkUnloadedEvent.serializer()),
    CodeBuilderRuntimeAction(Event.serializer()),
    EndOfDay(EndOfDayEvent.serializer()),
    EntitySpawned(EntitySpawnedEvent.serializer()),
    ItemAcquired(ItemAcquiredEvent.serializer()),
    ItemCrafted(ItemCraftedEvent.serializer()),
    ItemDropped(ItemDroppedEvent.serializer()),
    ItemEquipped(ItemEquippedEvent.serializer()),
    ItemInteracted(ItemInteractedEvent.serializer()),
    ItemSmelted(ItemSmeltedEvent.serializer()),
    ItemTraded(Event.serializer()),
    ItemUsed(ItemUsedEvent.serializer()),
    MobInteracted(MobInteractedEvent.serializer()),
    MobKilled(MobKilledEvent.serializer()),
    PiglinBarter(Event.serializer()),
    PlayerBounced(PlayerBouncedEvent.serializer()),
    PlayerDied(PlayerDiedEvent.serializer()),
    PlayerJoin(Event.serializer()),
    PlayerLeave(Event.serializer()),
    PlayerMessage(PlayerMessageEvent.serializer()),
    PlayerTeleported(PlayerTeleportedEvent.serializer()),
    PlayerTransform(PlayerTransformEvent.serializer()),
    PlayerTravelled(PlayerTravelledEvent.serializer()),
    TargetBlockHit(Event.serializer()),
    /**
     * Entry order sets each constant's ordinal and the order of values(), so reordering entries
     * changes both.
     */
    StructureBlockAction(StructureBlockActionEvent.serializer()),
}
