/*
 * Replaces the path of a request URL builder with the fixed path given at construction.
 */
package io.github.zaldato.krafter.api.bedrock

import io.ktor.http.URLBuilder
import io.ktor.http.path

internal class PathUrlSetter(private val path: String) : (URLBuilder, URLBuilder) -> Unit {
    override fun invoke(builder: URLBuilder, reference: URLBuilder) {
        builder.path(path)
    }
}
