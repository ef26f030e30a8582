package SourceFile;

import de.talvano.common.Language;

import java.util.List;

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

	/**
	 * Offers the languages, with the empty item when nullOption is set, see
	 * {@link #setItemsList(java.util.Collection, boolean)}.
	 */
	public void setLanguages(List<Language> languages, boolean nullOption) {
		setItemsList(languages, nullOption);
	}

	/**
	 * Same as {@link #getSelectedValue()}.
	 */
	public Language getSelectedLanguage() {
		return getSelectedValue();
	}
}
