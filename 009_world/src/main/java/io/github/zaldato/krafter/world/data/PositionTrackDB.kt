package io.github.zaldato.krafter.world.data

class PositionTrackDB(val id: String, val version: Byte)
