/*
 * Immutable bundle of the settings a summary writer needs. All nine fields are final and are set
 * once by the constructor, which checks nothing, so null values are kept as given.
 */
package SourceFile;

import java.util.function.Function;

import de.talvano.common.Language;

/**
 * How the summary of a participant's answers is written: language, output form and the
 * formatters of answers, texts, images and page headings.
 */
class SummaryOptions {
	final Language language;
	/** Whether the summary is for the online portal (else for the program's own views). */
	final boolean web;
	/** Whether the vote is pending or shown, so several pages get their own headings. */
	final boolean pendingOrShown;
	final boolean html;
	/** Whether the column of the person (real name) is shown. */
	final boolean showPerson;
	/**
	 * The three functions below are only held here and are never called in this class.
	 */
	final SummaryFormatter formatter;
	final Function<String, String> textWrapper;
	/**
	 * Turns an image comment into its output string.
	 */
	final Function<ImageComment, String> imageFormatter;
	/**
	 * Maps an Integer, such as a page number, to the label for that page's heading.
	 */
	final Function<Integer, String> pageLabel;

	SummaryOptions(Language language, boolean web, boolean pendingOrShown, boolean html, boolean showPerson,
			SummaryFormatter formatter, Function<String, String> textWrapper,
			Function<ImageComment, String> imageFormatter, Function<Integer, String> pageLabel) {
		this.language = language;
		this.web = web;
		this.pendingOrShown = pendingOrShown;
		this.html = html;
		this.showPerson = showPerson;
		this.formatter = formatter;
		this.textWrapper = textWrapper;
		this.imageFormatter = imageFormatter;
		this.pageLabel = pageLabel;
	}
}
