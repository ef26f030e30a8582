/*
 * Read-only email template dialog around the given template, which may be null; it shows no help
 * text and accepts any input.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

public class SimpleDialogPanel extends EmailTemplateDialog {

	protected SimpleDialogPanel(@Nullable MailTemplate emptyTemplate) {
		super(emptyTemplate);
	}

	@Nullable
	@Override
	protected String getHelpText() {
		return null;
	}

	@Override
	public boolean validateInput() {
		return true;
	}

	@Override
	protected boolean isReadOnly() {
		return true;
	}

}
