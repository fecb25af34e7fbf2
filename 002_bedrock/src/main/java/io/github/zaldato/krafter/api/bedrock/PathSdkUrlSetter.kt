/*
 * Sets a request URL's path to the fixed path and adds the SDK identifier as the "sdk" query
 * parameter.
 */
package io.github.zaldato.krafter.api.bedrock

import io.ktor.http.URLBuilder
import io.ktor.http.path

internal class PathSdkUrlSetter(private val path: String) : (URLBuilder, URLBuilder) -> Unit {
    override fun invoke(builder: URLBuilder, reference: URLBuilder) {
        builder.path(path)
        builder.parameters.append("sdk", PlayFabApi.PLAYFAB_SDK)
    }
}
