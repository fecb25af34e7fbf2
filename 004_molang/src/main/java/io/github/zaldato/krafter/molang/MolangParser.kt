/*
 * Turns a token list into a Molang expression tree by recursive descent, recording problems in
 * errors instead of throwing. parse reads top-level expressions separated by optional semicolons.
 * parseExpression handles conditionals, parseBinary climbs the precedence table one level per
 * call, and parsePrimary reads single operands and statements. All of them share the cursor pos,
 * which only moves forward, so a second parse call on the same instance finds the input exhausted
 * and returns an empty block.
 */
package io.github.zaldato.krafter.molang

class MolangParser(val tokens: List<Token>) {
    /**
     * Index of the next unread token; it equals tokens.size once every token is consumed.
     */
    private var pos = 0
    /**
     * A tree is still returned when this list is nonempty, with empty blocks standing where tokens
     * could not be read.
     */
    val errors = arrayListOf<ParserError>()

    /**
     * Binary operators by precedence, lowest first; each level is left-associative.
     */
    private val precedence = listOf(
        listOf(TokenType.NULL_COALESCING),
        listOf(TokenType.OR),
        listOf(TokenType.AND),
        listOf(TokenType.EQUAL, TokenType.NOT_EQUAL),
        listOf(TokenType.LESS, TokenType.LESS_EQUAL, TokenType.GREATER, TokenType.GREATER_EQUAL),
        listOf(TokenType.ADD, TokenType.MINUS),
        listOf(TokenType.MULTIPLY, TokenType.DIVIDE),
    )

    /**
     * Neither peek nor advance checks bounds, so callers test exhausted() first.
     */
    private fun peek() = tokens[pos]
    private fun advance() = tokens[pos++]
    private fun match(type: TokenType): Boolean {
        if (exhausted() || peek().type != type) return false
        pos++
        return true
    }

    private fun exhausted(): Boolean = pos >= tokens.size


    /**
     * Records the error at the current token, or at the last one once input has ended.
     */
    private fun error(message: String) {
        errors.add(ParserError(tokens[minOf(pos, tokens.size - 1)], message))
    }

    fun parse(): MolangExpression {
        val expressions = ArrayList<MolangExpression>()
        while (!exhausted()) {
            expressions.add(parseExpression())
            match(TokenType.SEMICOLON)
        }
        // A single expression comes back unwrapped, while none or several become a block, so `1;
        // 2` gives a two-item block.
        return if (expressions.size == 1) expressions[0] else BlockExpression(expressions)
    }

    /**
     * The conditionals `condition ? value` and `condition ? value : other` bind lowest of all, and
     * nest to the right.
     */
    private fun parseExpression(): MolangExpression {
        val condition = parseBinary(0)
        if (!match(TokenType.QUESTION)) return condition
        val value = parseExpression()
        // The else branch is itself a full parseExpression, so `a ? b : c ? d : e` groups as a ? b
        // : (c ? d : e).
        return if (match(TokenType.COLON)) TernaryOperationExpression(condition, value, parseExpression())
        else BinaryConditionalExpression(condition, value)
    }

    private fun parseBinary(level: Int): MolangExpression {
        // Past the last level the operand is a primary, which is why multiply and divide bind
        // tightest.
        if (level == precedence.size) return parsePrimary()
        var left = parseBinary(level + 1)
        // Looping at one level builds left-associative trees: `8 - 2 - 1` becomes (8 - 2) - 1, not
        // 8 - (2 - 1).
        while (!exhausted() && peek().type in precedence[level]) {
            val operator = advance().type
            left = BinaryExpression(operator, left, parseBinary(level + 1))
        }
        return left
    }

    /**
     * Consumes at least one token on every branch that returns but the one at the end of input,
     * which keeps the parse loop advancing until it ends. A token that can't start an expression is
     * recorded as an error and stands as an empty block.
     */
    private fun parsePrimary(): MolangExpression {
        if (exhausted()) {
            error("Unexpected end of input")
            return BlockExpression(emptyList())
        }
        val token = peek()

        return when (token.type) {
            TokenType.THIS -> {
                advance()
                ThisExpression(token)
            }

            TokenType.RETURN -> {
                advance()
                val value = parseExpression()
                // Skips the one token after the value, whatever its type, such as the `;` in
                // `return 1;`.
                if (!exhausted()) advance()
                ReturnExpression(value)
            }

            TokenType.LOOP -> {
                advance()
                // A missing delimiter is recorded but parsing goes on, so `loop 3, x)` still
                // yields a loop node.
                if (!match(TokenType.LEFT_PARENTHESIS)) error("Expected (")
                val count = parseExpression()
                if (!match(TokenType.COMMA)) error("Expected ,")
                val body = parseExpression()
                if (!match(TokenType.RIGHT_PARENTHESIS)) error("Expected )")
                // A body that is not a block is wrapped in a one-item block, so the loop always
                // holds a BlockExpression.
                LoopExpression(count, body as? BlockExpression ?: BlockExpression(listOf(body)))
            }

            TokenType.CONTINUE -> {
                advance()
                ContinueStatement(token)
            }

            TokenType.BREAK -> {
                advance()
                BreakStatement(token)
            }

            TokenType.NUMBER, TokenType.STRING -> {
                advance()
                LiteralExpression(token)
            }

            TokenType.NOT, TokenType.MINUS -> {
                advance()
                // The operand is a primary rather than a binary expression, so `-a * b` parses as
                // (-a) * b and `!!x` nests two unary nodes.
                UnaryExpression(token.type, parsePrimary())
            }

            TokenType.LEFT_PARENTHESIS -> {
                // group
                advance()
                val expr = parseExpression()
                if (!match(TokenType.RIGHT_PARENTHESIS)) error("Expected )")
                GroupExpression(expr)
            }

            TokenType.LEFT_BRACE -> {
                // block
                advance()
                val expressions = ArrayList<MolangExpression>()
                // Stops at `}` or at the end of input; a missing `}` is recorded, but the items
                // already read still form the block.
                while (!match(TokenType.RIGHT_BRACE)) {
                    if (exhausted()) {
                        error("Expected }")
                        break
                    }
                    expressions.add(parseExpression())
                    // Semicolons between block items are optional.
                    match(TokenType.SEMICOLON)
                }
                BlockExpression(expressions)
            }

            else -> {
                // Token types without a branch above, such as IDENTIFIER, land here.
                error("Unexpected token ${token.value}")
                advance()
                BlockExpression(emptyList())
            }
        }
    }
}
