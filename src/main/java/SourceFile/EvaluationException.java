/*
 * Checked exception for evaluation failures; its only constructor takes a message and sets no
 * cause.
 */
package SourceFile;

import java.util.logging.Logger;

public class EvaluationException extends Exception {
    private static final Logger LOGGER = Logger.getLogger(EvaluationException.class.getName());

    public EvaluationException(String message) {
        super(message);
    }
}
