/*
 * A check box whose getText returns the question text formatted for its kind and abbreviated with
 * a limit of 100, while getSourceText returns the text exactly as passed in.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

class QuestionTextItem extends ListenedCheckBox {

	private String text;
	private String sourceText;

	public QuestionTextItem(String text, boolean isFreetext) {
		super(null);

		final int maxLength = 100;

		this.sourceText = text;
		this.text =
				Stuff
						.abbreviate(Frage.formatKindText(isFreetext, text, true), maxLength);
	}

	String getSourceText() {
		return sourceText;
	}

	@Override
	public String getText() {
		return text;
	}

}
