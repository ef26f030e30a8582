/*
 * An unchecked exception that carries only a message, so methods that throw it need not declare
 * it.
 */
package SourceFile;

public class AppException extends RuntimeException {

    public AppException(String msg) {
        super(msg);
    }
}
