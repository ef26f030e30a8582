/*
 * Stores item text HTML-escaped: setText escapes it, getText unescapes it again, and getRawText
 * hands the escaped form to SurveyItem2.toHtml.
 */
package SourceFile;

import org.apache.commons.text.StringEscapeUtils;

public abstract class TextualItem extends SurveyItem2 {
	protected String text;

	protected int position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	final public void setText(String text) {
		this.text = StringEscapeUtils.escapeHtml4(text);
	}

	final public String getText() {
		return StringEscapeUtils.unescapeHtml4(text);
	}

	@Override
	final public String getRawText() {
		return text;
	}
}
