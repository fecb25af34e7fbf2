/*
 * Exception holding a numeric status code and a message, which also becomes the exception's own
 * message.
 */
package io.github.zaldato.krafter.websocket

class CommandException(val statusCode: Int, val statusMessage: String) : Exception(statusMessage)
