/*
 * Mutable state that the token wizard steps fill in and TokenWizard.getAction reads.
 */
package SourceFile;

import java.io.File;

public class TokenWizardData implements WizardModel {
	TokenType type;
	File file;
	int count;
	String titleTemplate;
	String textTemplate;
	String footerTemplate;
	String headerTemplate;
	boolean withLinks;
	int maxResults;
}
