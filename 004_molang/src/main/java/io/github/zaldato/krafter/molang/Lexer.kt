/*
 * Turns Molang source text into tokens in one left-to-right pass. process calls next until the
 * input is used up. Each next call consumes one character with advance, looks ahead with peek or
 * match, and then appends a Token, records a LexerError or skips whitespace. pos, line and column
 * are shared cursor state, so tokens and errors come out in source order and lexing goes on after
 * an error. Line and column are zero-based, and a token's column is its end column minus its text
 * length.
 */
package io.github.zaldato.krafter.molang

class Lexer(private val source: String) {

    /**
     * Index of the next unread character; advance and match each move it by one.
     */
    private var pos = 0
    private var line = 0
    private var column = 0
    /**
     * Read by the caller after process; calling process again adds nothing because pos already
     * sits at the end.
     */
    val tokens = arrayListOf<Token>()
    val errors = arrayListOf<LexerError>()

    fun process() {
        while (!exhausted()) {
            next()
        }
    }

    private fun next() {
        // The first character is consumed before the switch, so two-character operators only test
        // their second one with match: '<=' gives LESS_EQUAL, while '<x' gives LESS and leaves 'x'
        // for the next call.
        when (val ch = advance()) {
            '!' -> if (match('=')) addToken(TokenType.NOT_EQUAL) else addToken(TokenType.NOT)
            '&' -> if (match('&')) addToken(TokenType.AND) else error("do you mean &&")
            '|' -> if (match('|')) addToken(TokenType.OR) else error("do you mean ||")
            '\'' -> {
                // The token text keeps both quotes, so its length equals the characters consumed
                // and addToken's start column lands on the opening quote; an empty literal becomes
                // the two-character text ''.
                val text = buildString {
                    append('\'')
                    if (exhausted()) {
                        error("Unexpected EOF")
                        // buildString is inline, so this returns from next itself: an unterminated
                        // string records an error and adds no token.
                        return
                    }
                    var nextChar = advance()
                    while (nextChar != '\'') {
                        append(nextChar)
                        if (exhausted()) {
                            error("Unexpected EOF")
                            return
                        }
                        nextChar = advance()
                    }
                    append('\'')
                }
                addToken(TokenType.STRING, text)
            }

            '(' -> addToken(TokenType.LEFT_PARENTHESIS)
            ')' -> addToken(TokenType.RIGHT_PARENTHESIS)
            '[' -> addToken(TokenType.LEFT_BRACKET)
            ']' -> addToken(TokenType.RIGHT_BRACKET)
            '{' -> addToken(TokenType.LEFT_BRACE)
            '}' -> addToken(TokenType.RIGHT_BRACE)
            ',' -> addToken(TokenType.COMMA)
            '+' -> addToken(TokenType.ADD)
            '*' -> addToken(TokenType.MULTIPLY)
            '/' -> addToken(TokenType.DIVIDE)
            ':' -> addToken(TokenType.COLON)
            ';' -> addToken(TokenType.SEMICOLON)
            '<' -> if (match('=')) addToken(TokenType.LESS_EQUAL) else addToken(TokenType.LESS)
            '>' -> if (match('=')) addToken(TokenType.GREATER_EQUAL) else addToken(TokenType.GREATER)
            '=' -> if (match('=')) addToken(TokenType.EQUAL) else addToken(TokenType.ASSIGN)
            '-' -> if (match('>')) addToken(TokenType.ARROW) else addToken(TokenType.MINUS)
            '?' -> if (match('?')) addToken(TokenType.NULL_COALESCING) else addToken(TokenType.QUESTION)
            '.' -> addToken(TokenType.DOT)
            '\n' -> {
                // Column restarts at 0, so after the next advance a one-character token gets start
                // column 1 - 1 = 0.
                line++
                column = 0
            }
            '\r' -> Unit
            ' ' -> Unit
            '\t' -> Unit
            else -> {
                when {
                    // Reads digits, then at most one '.' with any digits after it: '1.25' is one
                    // token and '3.' keeps its trailing dot. '1.2.3' splits into '1.2', DOT and
                    // '3', and a leading '-' is a separate MINUS token.
                    isDigit(ch) -> {
                        val text = buildString {
                            append(ch)
                            while (isDigit(peek())) {
                                append(advance())
                            }
                            if (peek() == '.') {
                                append(advance())
                                while (isDigit(peek())) {
                                    append(advance())
                                }
                            }
                        }
                        addToken(TokenType.NUMBER, text)
                    }

                    // An identifier must start with an ASCII letter, and later characters may be
                    // letters, digits or '_'. '_x' therefore gives an error for '_' followed by
                    // the identifier x.
                    isAlpha(ch) -> {
                        val text = buildString {
                            append(ch)
                            while (isAlpha(peek()) || isDigit(peek()) || peek() == '_') {
                                append(advance())
                            }
                        }
                        // Words found in KEYWORDS take the keyword's type and its fixed value
                        // instead of the scanned text.
                        val keyword = TokenType.KEYWORDS[text]
                        if (keyword != null) {
                            addToken(keyword)
                        } else addToken(TokenType.IDENTIFIER, text)
                    }

                    else -> error("Unexpected character: $ch")
                }
            }
        }
    }

    private fun isDigit(ch: Char) = ch in '0'..'9'

    private fun isAlpha(ch: Char) = ch in 'a'..'z' || ch in 'A'..'Z'

    /**
     * Consumes the next character only when it equals ch, moving column along with pos.
     */
    private fun match(ch: Char): Boolean {
        if (exhausted() || ch != peek()) return false
        pos++
        column++
        return true
    }

    /**
     * Callers check exhausted first, because indexing past the end throws.
     */
    private fun advance(): Char = source[pos++].also { column++ }

    /**
     * Past the end this returns NUL, which is neither a digit nor a letter, so the scanning loops
     * stop at end of input.
     */
    private fun peek(): Char = if (exhausted()) '\u0000' else source[pos]

    private fun exhausted() = pos >= source.length

    private fun addToken(type: TokenType) {
        // Only for types with fixed text; a type whose value is null throws here.
        addToken(type, type.value!!)
    }

    private fun addToken(type: TokenType, value: String) {
        // column already points past the token: 'ab' read from column 0 leaves column at 2, so the
        // stored start is 2 - 2 = 0.
        tokens.add(Token(type, value, line, column - value.length))
    }

    private fun error(message: String) {
        // The column is taken after the offending character was consumed, so a lone '&' at column
        // 0 is reported at column 1.
        errors.add(LexerError(line, column, message))
    }
}
