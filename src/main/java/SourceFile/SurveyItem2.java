package SourceFile;

/**
 * Base of survey items; every type query returns false unless a subclass overrides it.
 */
public abstract class SurveyItem2 {

	private String renderedHtml;

	private boolean hidden;

	/** the index of the item among the items of the data file */
	private int position;

	public SurveyItem2() {

	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Whether the item is a text of the data file, see {@link TextItem}.
	 */
	public boolean isTextItem() {
		return this instanceof TextItem;
	}

	/**
	 * Whether the item is a question of the data file, see {@link Question2}.
	 */
	public boolean isQuestion() {
		return this instanceof Question2;
	}

	public boolean isSelectable() {
		return false;
	}

	public boolean isChoice() {
		return false;
	}

	public boolean isMatrix() {
		return false;
	}

	public boolean isRating() {
		return false;
	}

	public boolean isFreeText() {
		return false;
	}

	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public final boolean isHidden() {
		return hidden;
	}

	public abstract String getRawText();

	public abstract String getTypeName();

	public final String toHtml(int previewWidth) {
		// HTML is built once and cached, so text changed later through setText does not reach
		// toHtml.
		if (renderedHtml == null) {
			renderedHtml = MarkupFormatter.removeHyphenTags(getRawText());
			renderedHtml = MarkupFormatter.toHtmlWithRules(renderedHtml, false);
			renderedHtml = MarkupFormatter.toSwingText(renderedHtml);
			renderedHtml = renderedHtml.replaceAll("<[Bb][Rr]/>", "<br>");
		}
		// Zero or a negative width gives a div with no fixed width.
		if (previewWidth > 0) {
			return HtmlTags.wrapDivWidth(previewWidth + "px", renderedHtml);
		} else {
			return HtmlTags.wrapDiv(renderedHtml);
		}
	}

}
