/*
 * Pairs a validity flag with a message.
 */
package SourceFile;

public class ValidationResult {
    private boolean valid;
    private String message;

    ValidationResult(boolean valid, String message) {
        this.valid = valid;
        this.message = message;
    }

    /**
     * Drops the message for a valid result: of(true, "x") carries null, while of(false, "x")
     * carries "x".
     */
    public static ValidationResult of(boolean valid, String msg) {
        return new ValidationResult(valid, valid ? null : msg);
    }

    public boolean isValid() {
        return valid;
    }

    public String getMessage() {
        return message;
    }
}
