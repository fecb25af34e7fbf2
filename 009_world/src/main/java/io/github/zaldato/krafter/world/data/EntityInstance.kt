package io.github.zaldato.krafter.world.data

// 基类
abstract class EntityInstance {
}
