/*
 * Pairs a message with the token where MolangParser recorded the problem.
 */
package io.github.zaldato.krafter.molang

data class ParserError(val token: Token, val message: String)
