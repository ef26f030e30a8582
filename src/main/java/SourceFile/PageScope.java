/*
 * Lists the scopes a text page can have, in the order in which pages are sorted, each with a
 * lookup key, display wording and a one-letter code. fromKey maps a page.type token to a constant.
 * getScopeUnit picks the evaluation object whose stored texts a page of that scope reads.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Geltungsbereich einer Seite mit Texten, samt Schreibweisen für die Anzeige.
 */
public enum PageScope {
	// Reihenfolge der Konstanten bestimmt die Sortierung der Seiten
	INTERNAL("internal", "interne", "interne Texte", "I", "Interne Texte"),
	GLOBAL("global", "globale", "global gültige Texte", "G", "Global"),
	AREA("area", "teilbereichsweite", "teilbereichsweit gültige Texte", "F", "Teilbereichsweit gültige Texte"),
	/**
	 * EVAL's wording is fixed once, at class initialisation, by whether the project or portal
	 * edition is running.
	 */
	EVAL("eval", Initializer.isProjectEdition() ? "projektweite" : Initializer.isPortalEdition() ? "portalweite" : "evaluationsweite",
			Initializer.isProjectEdition() ? "projektweit gültige Texte" : Initializer.isPortalEdition() ? "portalweit gültige Texte" : "evaluationsweit gültige Texte",
			"E", Initializer.isProjectEdition() ? "Projektweit gültige Texte" : Initializer.isPortalEdition() ? "Portalweit gültige Texte" : "Evaluationsweit gültige Texte");

	@NonNls
	private String key;
	private String adjective;
	private String description;
	private String code;
	private String title;

	PageScope(@NonNls String s, String adj, String description, String code, String title) {
		this.key = s;
		this.adjective = adj;
		this.description = description;
		this.code = code;
		this.title = title;
	}

	/**
	 * Returns null for an unknown key; PageDescriptor then falls back to EVAL.
	 */
	public static PageScope fromKey(String s) {
		for (PageScope t : PageScope.values()) {
			if (t.key.equals(s))
				return t;
		}
		return null;
	}

	public String getAdjective() {
		return adjective;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * AREA and EVAL report GLOBAL's code 'G' for the root area; null or any other area gets the
	 * scope's own code.
	 */
	public String getCodeFor(Area2 participationUnit) {
		if ((this == AREA || this == EVAL) && Area2.getRoot().equals(participationUnit))
			return GLOBAL.code;
		else
			return code;
	}

	/**
	 * GLOBAL, INTERNAL and the root area use the no-evaluation object. AREA, or any scope without
	 * a unit, uses the area's unpublished-evaluations object, and otherwise EVAL returns unit
	 * itself. participationUnit must not be null.
	 */
	public Evaluation getScopeUnit(@NotNull Area2 participationUnit, Evaluation unit) {
		if (this == GLOBAL || this == INTERNAL || participationUnit.equals(Area2.getRoot()))
			return Evaluation.getNoEvaluation();
		else if (this == AREA || unit == null)
			return participationUnit.getUnpublishedEvaluations();
		else
			return unit;
	}

	/**
	 * Returns the same unit as getScopeUnit.
	 */
	public Evaluation getScopeUnitAlias(@NotNull Area2 participationUnit, Evaluation unit) {
		return getScopeUnit(participationUnit, unit);
	}

}
