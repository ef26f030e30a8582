/*
 * Maps each token type to a fixed integer code from 1 to 3, with a lookup from code to type.
 */
package SourceFile;

/**
 * Lists available Token types.
 */
public enum TokenType2 {
    STANDARD(1), EXTERNAL(2), UNIVERSALTOKEN(3);

    private int code;

    TokenType2(int code) {
        this.code = code;
    }

    /**
     * Scans the three constants in order; any other code, such as 0, throws
     * IllegalArgumentException.
     */
    static public TokenType2 fromCode(int code) {
        for (TokenType2 type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown TokenType id: " + code);
    }

    public Integer getCode() {
        return code;
    }

    public boolean isExternal() {
        return this==EXTERNAL;
    }
}
