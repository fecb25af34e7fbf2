/*
 * One lexed token: its type, source text, and position as line and column.
 */
package io.github.zaldato.krafter.molang

data class Token(val type: TokenType, val value: String, val line: Int, val column: Int)
