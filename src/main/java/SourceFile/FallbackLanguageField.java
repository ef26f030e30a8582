package SourceFile;

import de.talvano.common.Language;

public class FallbackLanguageField
		extends EmptyAwareComboBox<Language> {

	/**
	 * Hint text for the fallback field, wrapped as HTML so the line breaks show.
	 */
	public final static String HINT = HtmlTags
			.wrapHtml("Wenn keine gemeinsame Sprache vorhanden ist, werden die Fragen<br/>in der Hauptsprache des jeweiligen Fragenkatalogs<br/>und die sonstigen Texte auf deutsch erzeugt.");

	/**
	 * constructor
	 */
	public FallbackLanguageField(ValueChangeListener listener, String emptyItem, String tooltip) {
		super(listener, emptyItem, tooltip);
	}
}
