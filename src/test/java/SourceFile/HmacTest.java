/*
 * Checks Hmac.hmac against one fixed key, message and expected lowercase hex digest.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HmacTest {

    /** RFC 2104's second HMAC-MD5 example. */
    @Test
    void hmacMatchesTheRfcExample() {
        assertEquals("750c783e6ab0b503eaa86e310a5db738", Hmac.hmac("Jefe", "what do ya want for nothing?"));
    }
}
