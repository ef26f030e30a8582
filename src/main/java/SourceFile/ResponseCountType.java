/*
 * Kinds of questionnaire return counts. Each carries a database id, a long German display name and
 * a short label, and getDbId and getDisplayName fulfil the Identifiable contract.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Different counts of returned questionnaires for evaluations
 */
public enum ResponseCountType implements Identifiable {
	ALL("total", "Gesamtzahl", "Gesamtzahl Bewertungen"),
	/**
	 * ONLINE, PAPER and EXTERN are the only sources that CourseStateCache and StateSnapshot
	 * assign.
	 */
	ONLINE("online_complete", "Vollständige Onlinefragebögen", "Online"),
	PAPER("paper_complete", "Vollständige Papierfragebögen", "Papier"),
	STRAY_PAPER("stray_paper", "Als Einzelseiten erfasst", "Einzelseiten"),
	PARKED_PAPER("paper_parked", "Eingang des Papierfragebogens erfasst", "Eingang erfasst"),
	PENDING("online_incomplete", "Angefangene Onlinefragebögen", "Online angefangen"),
	ONLINE_QUEST_SHOWN("online_quest_shown", "Onlinefragebogen aufgerufen", "Online aufgerufen"),
	EXTERN("extern", "Extern erhobene und importierte Daten", "Extern erhoben");

	/**
	 * getDbId exposes this string as the key, so changing one constant's value changes the key it
	 * is known by.
	 */
	private final String dbId;
	private final String displayName;
	private final String shortLabel;

	ResponseCountType(String dbId, String displayName, String shortLabel) {
		this.dbId = dbId;
		this.displayName = displayName;
		this.shortLabel = shortLabel;
	}

	/**
	 * getLabel returns the same string as getDisplayName.
	 */
	public String getLabel() { return displayName; }
	public String getShortLabel() { return shortLabel; }
	
	@NotNull
	@Override
	public String getDbId() {
		return dbId;
	}

	@NotNull
	@Override
	public String getDisplayName() {
		return displayName;
	}
}
