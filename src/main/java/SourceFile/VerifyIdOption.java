/*
 * Three identity-check choices, each with a stored id, a label and a help text. buildDescription
 * turns them into the HTML help passed to the verifyId EnumSetting2 in ProctorioSettings. A
 * selected non-NONE constant contributes its stored id to the settings string; NONE contributes
 * nothing because its id is empty.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

enum VerifyIdOption implements Identifiable {
	NONE("", "nein", //$NON-NLS-1$ //$NON-NLS-2$
			"Der Pr\u00fcfungsteilnehmende wird zu Beginn der Pr\u00fcfung nicht dazu aufgefordert ein Foto seines Ausweisdokuments mit der Webcam aufzunehmen."), //$NON-NLS-1$
	AUTO("verifyidauto", "automatisch", //$NON-NLS-1$ //$NON-NLS-2$
			"Der Pr\u00fcfungsteilnehmende wird zu Beginn der Pr\u00fcfung dazu aufgefordert ein Foto seines Ausweisdokuments mit der Webcam aufzunehmen, welches automatisch gescannt wird."), //$NON-NLS-1$
	/**
	 * Per the texts, LIVE differs from AUTO in that a staff member checks the photographed
	 * document before admission, instead of an automatic scan.
	 */
	LIVE("verifiidlive", "live", //$NON-NLS-1$ //$NON-NLS-2$
			"Der Pr\u00fcfungsteilnehmende wird zu Beginn der Pr\u00fcfung dazu aufgefordert ein Foto seines Ausweisdokuments mit der Webcam aufzunehmen. Das Ausweisdokument wird dann durch einen Proctorio-Mitarbeiter \u00fcberpr\u00fcft und verifiziert, bevor der Pr\u00fcfungsteilnehmende zur Pr\u00fcfung zugelassen wird"); //$NON-NLS-1$

	private final String dbId;
	private final String displayName;
	private String description;

	VerifyIdOption(String dbId, String displayName, String description) {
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
		desc.append("Mit dieser Option werden Pr\u00fcfungsteilnehmende zu Beginn der Pr\u00fcfung dazu aufgefordert ein Foto ihres Ausweisdokumentes mit der Webcam aufzunehmen, um die Identit\u00e4t zu \u00fcberpr\u00fcfen. Die \u00dcberpr\u00fcfung kann live (\u00fcber einen Proctorio-Mitarbeiter) oder manuell (\u00fcber die Institution im Nachgang) erfolgen."); //$NON-NLS-1$
		for (VerifyIdOption option : values())
			entries.add(option.toHtml());
		desc.append(HtmlTags.bulletList("ID verifizieren", entries)); //$NON-NLS-1$
		return HtmlTags.wrapHtml(desc.toString());
	}
}
