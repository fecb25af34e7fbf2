package io.github.zaldato.krafter.websocket.event

/**物品的使用方式， 0为装备， 1为吃， 2为攻击， 3为消耗， 4为投掷， 5为拉弓射箭， 6为放置， 7为灌注瓶子， 8为装满桶， 9为倒空桶，
 * 10为使用工具（斧头，镐子，铲子，锄头）， 11为交互， 12为捡回， 13为染色， 14为交换 **/
enum class ItemUseMethod {
    /**
     * Entry order is the wire code: ordinal 0 is EquipArmor through 14 Traded, so reordering or
     * inserting entries shifts every mapped useMethod.
     */
    EquipArmor,Eat_1,Attack,Consume,Throw,Shoot,Place,FillBottle,FillBucket,PourBucket,UseTool,Interact,Retrieved,Dyed,Traded
}
