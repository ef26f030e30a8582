/*
 * Three choices for what happens when a removed participant tries to return to the exam, each with
 * a stored id, a label and a help text. buildDescription builds the HTML help used by the reentry
 * EnumSetting2 in ProctorioSettings. NONE's empty id means choosing it adds no token to the
 * settings string.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

enum ReentryOption implements Identifiable {
	/**
	 * NONE lets the participant redo the pre-checks and continue where they stopped; the other two
	 * constants emit their stored ids as tokens.
	 */
	NONE("", "nein", //$NON-NLS-1$ //$NON-NLS-2$
			"Der Pr\u00fcfungsteilnehmende muss die Pre-Checks erneut durchf\u00fchren und kann seine Pr\u00fcfung anschlie\u00dfend an der abgebrochenen Stelle fortsetzen."), //$NON-NLS-1$
	NOREENTRY("noreentry", "kein Wiedereintritt", //$NON-NLS-1$ //$NON-NLS-2$
			"Der Wiedereintritt ist nicht m\u00f6glich. Der Pr\u00fcfungsteilnehmende muss sich im Nachgang mit dem Pr\u00fcfenden in Verbindung setzen."), //$NON-NLS-1$
	AGENTREENTRY("angentreentry", "Wiedereintritt mit Operator", //$NON-NLS-1$ //$NON-NLS-2$
			"Der Pr\u00fcfungsteilnehmende wird aufgefordert sich mit einem unserer Support-Mitarbeiter in Verbindung zu setzen. Diesem muss er erkl\u00e4ren was vorgefallen ist, damit er ihn f\u00fcr die Pr\u00fcfung wieder freischaltet. Hierbei handelt es sich um ein rein psychologisches Verfahren."); //$NON-NLS-1$

	private final String dbId;
	private final String displayName;
	private String description;

	ReentryOption(String dbId, String displayName, String description) {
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
	 * Result layout: intro text, a bullet list of all constants in declaration order, then a bold
	 * warning paragraph, all wrapped once at the end by HtmlTags.wrapHtml.
	 */
	static String buildDescription() {
		List<String> entries = new ArrayList<>();
		StringBuilder desc = new StringBuilder();
		desc.append(" Mit dieser Option wird der Wiedereintritt zur Pr\u00fcfung geregelt. Es stehen verschiedene Optionen zur Verf\u00fcgung."); //$NON-NLS-1$
		for (ReentryOption option : values())
			entries.add(option.toHtml());
		desc.append(HtmlTags.bulletList("Wiedereintritt verhindern", entries)); //$NON-NLS-1$

		// add more info
		desc.append("<b>Wichtig! Der Wiedereintritt in die Pr\u00fcfung muss immer durchdacht werden.</b> Es besteht immer die Gefahr, dass Pr\u00fcfungsteilnehmende aus der Pr\u00fcfung entfernt werden (aus Eigenverschulden oder aus Fremdverschulen\u2013 z. B. Abbruch der Internet-Verbindung\u2026). Deshalb sollte die Auswahl zwischen den verschiedenen M\u00f6glichkeiten mit Bedacht gew\u00e4hlt werden."); //$NON-NLS-1$

		return HtmlTags.wrapHtml(desc.toString());
	}
}
