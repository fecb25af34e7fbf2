/*
 * Holds the fixed SNBT options; outside code obtains one through SNBTBuilder or the Default
 * instance.
 */
package io.github.zaldato.krafter.nbt

class SNBTConfiguration internal constructor(
    val allowSpecialFloatingPointValues: Boolean = false,
    val classDiscriminator: String = "type",
    val encodeDefault: Boolean = true,
    val ignoreUnknownKeys: Boolean = false,
    val prettyPrint: Boolean = false,
    val prettyPrintIndent: String = "    ",
    val useAlternativeNames: Boolean = true
)
