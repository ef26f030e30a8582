/*
 * Three calculator choices, each carrying a stored id, a display label and a help text, plus a
 * static builder that turns all choices into one HTML help text. ProctorioSettings passes that
 * text to its calculator EnumSetting2, and NONE's empty stored id means choosing it adds nothing
 * to the settings string.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

enum CalculatorOption implements Identifiable {
	NONE("", "nein", //$NON-NLS-1$ //$NON-NLS-2$
			"Verbietet dem Pr\u00fcfungsteilnehmenden die Durchf\u00fchrung von Berechnungen mit einem Bildschirmtaschenrechner."), //$NON-NLS-1$
	BASIC("calculatorbasic", "Rechner mit Grundfunktionen", //$NON-NLS-1$ //$NON-NLS-2$
			"Erm\u00f6glicht dem Pr\u00fcfungsteilnehmenden die Durchf\u00fchrung von Berechnungen mit einem Bildschirmtaschenrechner mit Grundfunktionen."), //$NON-NLS-1$
	SCIENTIFIC("calculatorsci", "Rechner mit wissenschaftlichen Funktionen", //$NON-NLS-1$ //$NON-NLS-2$
			"Erm\u00f6glicht dem Pr\u00fcfungsteilnehmenden die Durchf\u00fchrung von Berechnungen mit einem Bildschirmtaschenrechner mit wissenschaftlichen Funktionen."); //$NON-NLS-1$

	private final String dbId;
	private final String displayName;
	private String description;

	CalculatorOption(String dbId, String displayName, String description) {
		this.dbId = dbId;
		this.displayName = displayName;
		this.description = description;
	}

	@Override
	public String getDbId() {
		return dbId;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Bold display label followed by the description, both inserted unchanged.
	 */
	public String toHtml() {
		return "<b>" + displayName + "</b> " + description; //$NON-NLS-1$ //$NON-NLS-2$
	}

	static String buildDescription() {
		List<String> entries = new ArrayList<>();
		StringBuilder desc = new StringBuilder();
		desc.append("Mit dieser Option wird die Nutzung von Bildschirmtaschenrechnern geregelt."); //$NON-NLS-1$
		// values() follows declaration order, so reordering the constants reorders the bullet list
		// in the help text.
		for (CalculatorOption option : values())
			entries.add(option.toHtml());
		desc.append(HtmlTags.bulletList("Bildschirmtaschenrechner erlauben", entries)); //$NON-NLS-1$
		return HtmlTags.wrapHtml(desc.toString());
	}
}
