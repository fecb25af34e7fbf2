package io.github.zaldato.krafter.molang

class FunctionExpression(val receiver: Token, val function: String, vararg arguments: List<MolangExpression>)
