/*
 * Three choices for opening new browser tabs, each with a stored id, a label and a help text.
 * buildDescription turns them into the HTML help used by the newTabs EnumSetting2 in
 * ProctorioSettings.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

enum NewTabsOption implements Identifiable {
	/**
	 * NONE means new tabs stay allowed; its empty id means no token is emitted for it in the
	 * settings string.
	 */
	NONE("", "nein", //$NON-NLS-1$ //$NON-NLS-2$
			"Erlaubt das \u00d6ffnen neuer Tabs oder Fenster w\u00e4hrend der Pr\u00fcfung durch den Pr\u00fcfungsteilnehmenden."), //$NON-NLS-1$
	NO("notabs", "keine neuen Tabs", //$NON-NLS-1$ //$NON-NLS-2$
			"Deaktiviert das \u00d6ffnen neuer Tabs oder Fenster w\u00e4hrend der Pr\u00fcfung durch den Pr\u00fcfungsteilnehmenden."), //$NON-NLS-1$
	LINKS("linksonly", "nur Links", //$NON-NLS-1$ //$NON-NLS-2$
			"Deaktiviert das \u00d6ffnen neuer Tabs oder Fenster w\u00e4hrend der Pr\u00fcfung durch den Pr\u00fcfungsteilnehmenden mit Ausnahme von Links die auf der Pr\u00fcfungsseite eingebettet sind."); //$NON-NLS-1$

	private final String dbId;
	private final String displayName;
	private String description;

	NewTabsOption(String dbId, String displayName, String description) {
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
	 * Bold label followed by the unchanged description.
	 */
	public String toHtml() {
		return "<b>" + displayName + "</b> " + description; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Intro sentence, then one bullet per constant in declaration order, wrapped once by
	 * HtmlTags.wrapHtml.
	 */
	static String buildDescription() {
		List<String> entries = new ArrayList<>();
		StringBuilder desc = new StringBuilder();
		desc.append("Mit dieser Option k\u00f6nnen Pr\u00fcfungsteilnehmende keine neuen Tabs im Browser \u00f6ffnen. Somit wird z.B. die Suche nach Pr\u00fcfungsfragen unterbunden."); //$NON-NLS-1$
		for (NewTabsOption option : values())
			entries.add(option.toHtml());
		desc.append(HtmlTags.bulletList("Neue Tabs Deaktivieren", entries)); //$NON-NLS-1$
		return HtmlTags.wrapHtml(desc.toString());
	}
}
