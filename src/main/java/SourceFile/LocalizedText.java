/*
 * Stores a message key with format arguments and resolves it for the requested language on each
 * getDefault call through PageMessages.getMessage; the evaluation argument is ignored.
 */
package SourceFile;

import de.talvano.common.Language;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

class LocalizedText implements DefaultValueProvider {
	private String text;
	private Object[] args;

	LocalizedText(@NonNls String text, Object... args) {
		this.text = text;
		this.args = args;
	}

	@Override
	public String getDefault(@Nullable Evaluation evaluation, Language l) {
		return PageMessages.getMessage(l, text, args);
	}
}
