@file:JvmName("SNBTKt")

package io.github.zaldato.krafter.nbt

/**
 * Creates an instance of [SNBT] configured from the optionally given [SNBT instance][from] and adjusted with [buildAction].
 */
public fun SNBT(from: SNBT = SNBT.Default, buildAction: SNBTBuilder.() -> Unit): SNBT {
    // Seeding the builder first lets buildAction override only the settings it assigns. The
    // instance in from is left unchanged.
    val builder = SNBTBuilder(from)
    builder.buildAction()
    val conf = builder.build()
    return SNBTImpl(conf, builder.serializersModule)
}
