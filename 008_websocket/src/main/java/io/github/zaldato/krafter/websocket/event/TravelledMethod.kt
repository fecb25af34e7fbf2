package io.github.zaldato.krafter.websocket.event

/**
 * 移动方式枚举
 *
 */
enum class TravelledMethod {
    // 行走
    Walk,

    // 在水中游泳
    SwimWater,

    // 坠落
    Fall,

    // 攀爬
    Climb,

    // 在熔岩中游泳
    SwimLava,

    // 飞行
    Fly,

    // 骑乘
    Riding,

    // 潜行
    Sneak,

    // 疾跑
    Sprint,

    // 反弹
    Bounce,

    // 冰霜行者
    FrostWalk,
}
