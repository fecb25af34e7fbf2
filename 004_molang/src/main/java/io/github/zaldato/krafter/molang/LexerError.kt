/*
 * Record of one lexing problem: the lexer's line and column at that moment, plus a message.
 */
package io.github.zaldato.krafter.molang

data class LexerError(
    val line: Int,
    val column: Int,
    val message: String
)
