/*
 * Tree node naming a variable by its parent and name strings.
 */
package io.github.zaldato.krafter.molang

class VariableExpression(val parent: String, val name: String): MolangExpression {
    override fun <R> accept(visitor: MolangVisitor<R>): R {
        TODO("Not yet implemented")
    }
}
