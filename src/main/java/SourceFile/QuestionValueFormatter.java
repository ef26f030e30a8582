/*
 * Turns one answer value of a question into the text written for it.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

interface QuestionValueFormatter {
	
	String genResult(Frage question, String value);

}
