/*
 * Property annotation carrying one or more names. As SerialInfo, it is exposed to formats through
 * the descriptor's element annotations.
 */
package io.github.zaldato.krafter.nbt

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Target

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialInfo

@SerialInfo
@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
@ExperimentalSerializationApi
annotation class TagNames(vararg val name: String)
