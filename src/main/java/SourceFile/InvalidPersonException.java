/*
 * Checked exception that only carries a message, handed straight to Exception.
 */
package SourceFile;

class InvalidPersonException extends Exception {
    InvalidPersonException(String message) {
        super(message);
    }
}
