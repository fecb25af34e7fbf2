/*
 * Holds a receiver token, a function name and argument expressions; it does not implement
 * MolangExpression.
 */
package io.github.zaldato.krafter.molang

class FunctionExpression(val receiver: Token, val function: String, val arguments: List<MolangExpression>)
