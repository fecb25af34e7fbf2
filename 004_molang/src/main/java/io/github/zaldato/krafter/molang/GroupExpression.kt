/*
 * Node wrapping a parenthesized expression; the environment returns the inner expression's value.
 */
package io.github.zaldato.krafter.molang

class GroupExpression(val expression: MolangExpression) : MolangExpression {
    override fun <R> accept(visitor: MolangVisitor<R>): R = visitor.visitGroupExpression(this)
}
