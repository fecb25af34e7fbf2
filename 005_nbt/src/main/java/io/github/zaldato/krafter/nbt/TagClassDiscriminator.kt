package io.github.zaldato.krafter.nbt

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialInfo

/**
 * Names the key that holds a sealed class's serial name, in place of the configured
 * classDiscriminator.
 */
@SerialInfo
@Target(AnnotationTarget.CLASS)
@ExperimentalSerializationApi
annotation class TagClassDiscriminator(val discriminator: String)
