package io.github.zaldato.krafter.molang

/**
 * Reads the token list front to back through pos, which only ever grows.
 */
class MolangParser(val tokens: List<Token>) {
    private var pos = 0

    /**
     * Throws IndexOutOfBoundsException when pos has reached the end, so callers check exhausted
     * first.
     */
    private fun peek() = tokens[pos]
    private fun advance() = tokens[pos++]
    private fun match(type: TokenType) {
    }

    private fun exhausted(): Boolean = pos >= tokens.size


    private fun error(message: String) {

    }

    /**
     * Returns a single expression unwrapped, and wraps zero or several in a BlockExpression.
     */
    private fun parse(): MolangExpression {
        val expressions = ArrayList<MolangExpression>()
        while (!exhausted()) {
            expressions.add(parseExpression())
        }
        return if (expressions.size == 1) expressions[0] else BlockExpression(expressions)
    }

    /**
     * Consumes at least one token on every branch that returns, which keeps the parse loop
     * advancing.
     */
    private fun parseExpression(): MolangExpression {
        val token = peek()

        return when (token.type) {
            TokenType.THIS -> {
                advance()
                ThisExpression(token)
            }

            TokenType.RETURN -> {
                advance()
                val value = parseExpression()
                // Consumes the token after the returned value, whatever its type, unless input has
                // ended.
                if (!exhausted()) advance()
                val inScope = !exhausted() && peek().type == TokenType.RIGHT_BRACE
                ReturnExpression(value)
            }

            TokenType.LOOP -> {
                TODO()
            }

            TokenType.CONTINUE -> {
                advance()
                ContinueStatement(token)
            }

            TokenType.BREAK -> {
                advance()
                BreakStatement(token)
            }

            TokenType.NUMBER -> {
                advance()
                LiteralExpression(token)
            }

            TokenType.LEFT_PARENTHESIS -> {
                // group
                advance()
                // The closing token is consumed by the advance below without checking its type.
                val expr = parseExpression()
                advance()
                expr
            }

            TokenType.LEFT_BRACE -> {
                // block
                TODO()
            }

            else -> {
                TODO()
            }
        }
    }
}
