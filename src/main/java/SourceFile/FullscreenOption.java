/*
 * Four fullscreen enforcement levels, from none to immediate removal, each with a stored id, a
 * label and a help text. buildDescription assembles all of them into one HTML help text for the
 * fullscreen EnumSetting2 in ProctorioSettings. NONE's empty id keeps it out of the settings
 * string.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

enum FullscreenOption implements Identifiable {
	/**
	 * The 30 and 15 seconds named in the texts below exist only as text; this enum holds no timing
	 * value of its own.
	 */
	NONE("", "nein", //$NON-NLS-1$ //$NON-NLS-2$
			"Der Pr\u00fcfungsteilnehmende darf den Vollbildschirmmodus verlassen."), //$NON-NLS-1$
	LENIENT("fullscreenlenient", "nachsichtig", //$NON-NLS-1$ //$NON-NLS-2$
			"Verl\u00e4sst der Pr\u00fcfungsteilnehmende den Vollbildschirmmodus, erh\u00e4lt dieser einen Hinweis und 30 Sekunden Zeit, um zum Vollbildschirmmodus zur\u00fcckzukehren."), //$NON-NLS-1$
	MODERATE("fullscreenmoderate", "moderat", //$NON-NLS-1$ //$NON-NLS-2$
			"Verl\u00e4sst der Pr\u00fcfungsteilnehmende den Vollbildschirmmodus, erh\u00e4lt dieser einen Hinweis und 15 Sekunden Zeit, um zum Vollbildschirmmodus zur\u00fcckzukehren."), //$NON-NLS-1$
	SEVERE("fullscreensevere", "streng", //$NON-NLS-1$ //$NON-NLS-2$
			"Verl\u00e4sst der Pr\u00fcfungsteilnehmende den Vollbildschirmmodus, wird dieser sofort aus der Pr\u00fcfung entfernt."); //$NON-NLS-1$

	private final String dbId;
	private final String displayName;
	private final String description;

	FullscreenOption(String dbId, String displayName, String description) {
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
	 * Result layout: an intro sentence, a bullet list of every level in declaration order, then
	 * the recommendation paragraph.
	 */
	static String buildDescription() {
		List<String> entries = new ArrayList<>();
		StringBuilder desc = new StringBuilder();
		desc.append("Diese Option erzwingt den Vollbildschirm-Modus. Eine Standard-Sperreinstellung, die verhindert, dass Pr\u00fcfungsteilnehmende die Pr\u00fcfungsseite verlassen, um Webseiten oder andere Programme zu verwenden."); //$NON-NLS-1$
		for (FullscreenOption option : values())
			entries.add(option.toHtml());
		desc.append(HtmlTags.bulletList("Vollbildschirm erzwingen", entries)); //$NON-NLS-1$

		// add recommendation
		desc.append("<b>Unsere Empfehlung:</b> Sofern m\u00f6glich, w\u00e4hlen Sie die Option \u201enachsichtig\u201c oder \u201emoderat\u201c aus. Grund: Auftauchende Pop-Ups k\u00f6nnen w\u00e4hrend der Pr\u00fcfung den Vollbildschirmmodus automatisch beenden. Mit der Option \u201estreng\u201c w\u00fcrde der Pr\u00fcfungsteilnehmende in diesem Szenario automatisch und ohne eigenes Verschulden aus der Pr\u00fcfung entfernt werden. Mit den Optionen \u201enachsichtig\u201c oder \u201emoderat\u201c hat der Pr\u00fcfungsteilnehmende die M\u00f6glichkeit zu der Pr\u00fcfung zur\u00fcckzukehren."); //$NON-NLS-1$

		// Wrapping comes last, so the recommendation appended after the list sits inside the same
		// HTML wrapper as the intro and list.
		return HtmlTags.wrapHtml(desc.toString());
	}
}
