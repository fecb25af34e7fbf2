/*
 * Holds mutable copies of an SNBT instance's options and serializers module, so the SNBT factory
 * can run a build action on them and then freeze the options with build.
 */
package io.github.zaldato.krafter.nbt

import kotlinx.serialization.modules.SerializersModule

class SNBTBuilder(snbt: SNBT) {
    var encodeDefault = snbt.configuration.encodeDefault

    var ignoreUnknownKeys = snbt.configuration.ignoreUnknownKeys

    var allowSpecialFloatingPointValues = snbt.configuration.allowSpecialFloatingPointValues

    var useAlternativeNames = snbt.configuration.useAlternativeNames

    var prettyPrint = snbt.configuration.prettyPrint

    /**
     * Repeated once per nesting level when prettyPrint is set; an empty string gives line breaks
     * with no indentation.
     */
    var prettyPrintIndent = snbt.configuration.prettyPrintIndent

    var classDiscriminator = snbt.configuration.classDiscriminator

    /**
     * Left out of build; the factory passes it separately.
     */
    var serializersModule = snbt.serializersModule

    /**
     * Builds and returns [SNBTConfiguration] instance with the given configuration values.
     */
    internal fun build(): SNBTConfiguration = SNBTConfiguration(
        allowSpecialFloatingPointValues,
        classDiscriminator,
        encodeDefault,
        ignoreUnknownKeys,
        prettyPrint,
        prettyPrintIndent,
        useAlternativeNames
    )
}
