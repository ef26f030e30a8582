package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

/**
 * Template editor with the validation code to verify the token-specific placeholders
 * {{token}} and {{tokenlink}}
 */
class TokenTemplateEditor extends EmailPanel {

	/**
	 * Validates the body for the token placeholders
	 */
	@Override
	public String getExtraError() {
		// Checks only the body, not the subject, for both token placeholders.
		return Stuff.checkPlaceholders(getBody(), List.of("token", "tokenlink"));
	}
}
