/*
 * Unchecked exception whose message is marked as not localized.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public class QuestionException extends RuntimeException {
    public QuestionException(@NonNls String message){
        super(message);
    }
}
