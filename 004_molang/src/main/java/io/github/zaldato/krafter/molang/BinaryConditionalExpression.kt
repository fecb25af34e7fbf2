package io.github.zaldato.krafter.molang

/**
 * Stores neither constructor argument as a property and does not implement MolangExpression.
 */
class BinaryConditionalExpression(value: MolangExpression, branch: MolangExpression)
