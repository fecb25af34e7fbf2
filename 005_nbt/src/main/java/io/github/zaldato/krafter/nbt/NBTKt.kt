@file:JvmName("NBTKt")

package io.github.zaldato.krafter.nbt

@Suppress("FunctionName")
fun NBT(from: NBT = NBT.bedrock, buildAction: NBTBuilder.() -> Unit): NBT {
    // Starts from from's settings, so any option left unset keeps its value.
    val builder = NBTBuilder(from)
    builder.buildAction()
    val conf = builder.build()
    return NBTImpl(conf, builder.serializersModule)
}
