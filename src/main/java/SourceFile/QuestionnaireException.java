/*
 * Unchecked exception that carries only a message.
 */
package SourceFile;

public class QuestionnaireException extends RuntimeException {

	public QuestionnaireException(final String paramString) {
		super(paramString);
	}

}
