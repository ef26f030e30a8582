/*
 * Checks that LatexEscaper.escapeNonAscii turns known non-ASCII code points into LaTeX commands,
 * including one made of a surrogate pair, and passes everything else through.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LatexEscaperTest {

    @Test
    void replacesKnownSymbolsKeepsAsciiAndUnknownCharacters() {
        // Greek zeta, then mathematical italic zeta (a surrogate pair), then a character without
        // a LaTeX command, which passes through.
        assertEquals("x = \\zeta\\zeta\u00A7", LatexEscaper.escapeNonAscii("x = \u03B6\uD835\uDF01\u00A7"));
    }
}
