/*
 * Unchecked exception tied to a SaveQcAction whose toString gives only the message, or "" if null.
 */
package SourceFile;

class LoadTestException extends RuntimeException {
    final SaveQcAction action;

    LoadTestException(SaveQcAction saveQcAction, String message) {
        super(message);
        this.action = saveQcAction;
    }

    @Override
    public String toString() {
        String message = getMessage();
        return message != null ? message : "";
    }
}
