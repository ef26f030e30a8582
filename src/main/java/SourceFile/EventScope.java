/*
 * Enumerates the comparison scopes, each with a numeric id and one of three label sources: fixed
 * text, the configured name of a free field (FREE1 to FREE10 are fields 1 to 10), or the name of
 * an extension ResultProvider found by position (CUSTOM1 to CUSTOM3 are positions 0 to 2).
 * getLabel picks among these, and every string conversion and string lookup goes through it, while
 * fromId uses the number. matches decides whether two courses share a group, and isApplicableTo
 * extends this to a whole set. Provider lookups are cached per constant until reset.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Bezugsgruppe eines Vergleichswerts: legt fest, welche Veranstaltungen zusammen mit einer
 * Veranstaltung ausgewertet werden. Einstellungen speichern die Bezeichnung, die Einstellung
 * einer Veranstaltung die Nummer.
 */
public enum EventScope {
	NONE(0, "Kein Vergleichswert"),
	EVAL(1, "Gesamte Evaluation"),
	FACH(2, "Gleiches Fach"),
	UNIVERSITY(3, "Gesamte Hochschule"),
	TYPE(4, "Gleicher Veranstaltungstyp"),
	CATEGORY(5, "Gleiche Kategorie"),
	DEGREE(6, "Gleicher Studiengang"),
	FREE1(7, 1),
	FREE2(8, 2),
	FREE3(9, 3),
	FREE4(10, 4),
	FREE5(11, 5),
	FREE6(12, 6),
	FREE7(13, 7),
	FREE8(14, 8),
	FREE9(15, 9),
	FREE10(16, 10),
	CUSTOM1(17, 0, "Eigene Gruppierung 1"),
	CUSTOM2(18, 1, "Eigene Gruppierung 2"),
	CUSTOM3(19, 2, "Eigene Gruppierung 3"),
	OTHER_EVAL(20, "Andere Evaluation"),
	GROUPING(21, "Gleiche Gruppierung"),
	SAME_VERANSTALTUNG(22, "Gleiche Veranstaltung"),
	SELECTED_VERANSTALTUNGEN(23, "Ausgew\u00e4hlte Veranstaltungen"),
	ONE_DEGREE(24, "Ein Studiengang"),
	INDICATOR_REFERENCE(25, "Referenzwert des Indikators");

	/**
	 * fromId searches by this number, and selectableScopes compares it against OTHER_EVAL's 20.
	 */
	private final int id;
	private final String label;
	/** Nummer des freien Felds (1 bis 10), sonst 0 */
	private final int freeField;
	/** Position in der Liste der ResultProvider der Erweiterung, sonst -1 */
	private final int customIndex;

	/** ResultProvider der Erweiterung, geladen beim ersten Zugriff, bis reset */
	private ResultProvider provider;
	/**
	 * Set once a lookup has run, even if it found nothing, so a missing provider is not looked up
	 * again until reset.
	 */
	private boolean providerLoaded;

	EventScope(int id, String label) {
		this(id, label, 0, -1);
	}

	EventScope(int id, int freeField) {
		this(id, null, freeField, -1);
	}

	EventScope(int id, int customIndex, String label) {
		this(id, label, 0, customIndex);
	}

	/**
	 * Free-field constants pass a null label; for custom constants the label shows only while no
	 * provider is found.
	 */
	EventScope(int id, String label, int freeField, int customIndex) {
		this.id = id;
		this.label = label;
		this.freeField = freeField;
		this.customIndex = customIndex;
	}

	/**
	 * Bezeichnung; freie Felder tragen den Namen des Felds, eigene Gruppierungen den Namen ihres
	 * ResultProviders.
	 */
	public String getLabel() {
		// A free field's name is read from Initializer on every call, so the label follows
		// whatever it currently returns.
		if (freeField > 0) {
			return Initializer.getFormatPattern(freeField);
		}
		ResultProvider dim = getResultProvider();
		if (dim != null) {
			return dim.getName();
		}
		return label;
	}

	public String getTitle() {
		return getLabel();
	}

	public String getDescription() {
		return getLabel();
	}

	public String getKey() {
		return getLabel();
	}

	/**
	 * The stored value is the current label, so fromDbValue finds the scope again only while that
	 * label stays unchanged.
	 */
	public String toDbValue() {
		return getLabel();
	}

	/**
	 * Der ResultProvider einer eigenen Gruppierung aus den Erweiterungen, null wenn die
	 * Erweiterungen keinen an dieser Stelle liefern oder der Bereich keine eigene Gruppierung ist.
	 */
	public synchronized ResultProvider getResultProvider() {
		if (customIndex < 0) {
			return null;
		}
		if (!providerLoaded) {
			List<ResultProvider> providers = Initializer.getExtensions().getResultProviders();
			// An index past the end yields null rather than an exception: with two providers,
			// CUSTOM3 (index 2) gets null.
			provider = customIndex < providers.size() ? providers.get(customIndex) : null;
			providerLoaded = true;
		}
		return provider;
	}

	/** Vergisst die ResultProvider, damit sie nach einem Projektwechsel neu geladen werden. */
	public static void reset() {
		for (EventScope scope : values()) {
			// Locks each constant as getResultProvider does, so a concurrent lookup never sees the
			// provider and the flag out of step.
			synchronized (scope) {
				scope.provider = null;
				scope.providerLoaded = false;
			}
		}
	}

	/**
	 * Prüft, ob zwei Veranstaltungen in diesem Bereich zur selben Gruppe gehören.
	 */
	public boolean matches(Course first, Course second) {
		// Two nulls match and a single null does not; only non-null courses reach the checks
		// below.
		if (first == null || second == null) {
			return first == second;
		}
		// Free fields compare the field's value with Messages.equalsCollated, and only inside one
		// evaluation.
		if (freeField > 0) {
			return first.getEvaluation().equals(second.getEvaluation())
					&& Messages.equalsCollated(first.getFreeAttribute(freeField), second.getFreeAttribute(freeField));
		}
		switch (this) {
		case UNIVERSITY:
			return true;
		case EVAL:
			return first.getEvaluation().equals(second.getEvaluation());
		case FACH:
			return Objects.equals(first.getEvaluation().getArea(), second.getEvaluation().getArea());
		case TYPE:
			return first.getEvaluation().equals(second.getEvaluation())
					&& Objects.equals(first.getType(), second.getType());
		case CATEGORY:
			return first.getEvaluation().equals(second.getEvaluation())
					&& Objects.equals(first.getCategory(), second.getCategory());
		case DEGREE:
			// Study programs need only overlap, and evaluations are not compared: {A, B} and {B}
			// match.
			return !Collections.disjoint(first.getStudyPrograms(), second.getStudyPrograms());
		case CUSTOM1:
		case CUSTOM2:
		case CUSTOM3:
			ResultProvider dim = getResultProvider();
			return dim != null && dim.isSameGroup(first, second);
		// NONE, OTHER_EVAL and GROUPING onwards fall through to equality of the two courses
		// themselves.
		default:
			return first.equals(second);
		}
	}

	/**
	 * Ein Vergleich in diesem Bereich ist für eine Auswahl möglich, wenn alle Veranstaltungen der
	 * Auswahl zur selben Gruppe gehören.
	 */
	public boolean isApplicableTo(CourseSet set) {
		// These two hold for every set, even an empty one, without looking at its courses.
		if (this == NONE || this == UNIVERSITY) {
			return true;
		}
		List<Course> courses = set.getCourses();
		if (courses.isEmpty()) {
			return false;
		}
		// Each course is matched against the first only; for DEGREE, {A, B}, {A} and {B} pass
		// though the last two share nothing.
		Course first = courses.get(0);
		for (Course c : courses) {
			if (!matches(first, c)) {
				return false;
			}
		}
		return true;
	}

	/** Der Standardbereich für den Vergleichsmittelwert */
	public static EventScope getDefault() {
		return EVAL;
	}

	/**
	 * Die Bereiche, die als Vergleichswert gewählt werden können: freie Felder nur, wenn sie
	 * aktiv sind, eigene Gruppierungen nur mit ResultProvider; die Erweiterungen filtern die
	 * Liste zuletzt.
	 */
	private static List<EventScope> selectableScopes() {
		List<EventScope> scopes = new ArrayList<>();
		for (EventScope scope : values()) {
			// Branch order matters: free and custom ids are at most 20 too and would otherwise
			// always pass the last branch.
			if (scope.freeField > 0) {
				if (Initializer.isActiveItem(scope.freeField)) {
					scopes.add(scope);
				}
			} else if (scope.customIndex >= 0) {
				if (scope.getResultProvider() != null) {
					scopes.add(scope);
				}
			} else if (scope.id <= OTHER_EVAL.id) {
				scopes.add(scope);
			}
		}
		return Initializer.getExtensions().filterScopes(scopes);
	}

	/** Bezeichnungen der wählbaren Bereiche */
	public static String[] getChoices() {
		List<String> labels = new ArrayList<>();
		for (EventScope scope : selectableScopes()) {
			labels.add(scope.getLabel());
		}
		return labels.toArray(new String[0]);
	}

	/**
	 * Bezeichnungen der wählbaren Bereiche, angeführt von der übergebenen Bezeichnung.
	 */
	public static String[] getChoices(String first) {
		List<String> labels = new ArrayList<>();
		// The given label comes first even when it is not selectable, and an equal label later on
		// is skipped so it appears once.
		labels.add(first);
		for (String label : getChoices()) {
			if (!label.equals(first)) {
				labels.add(label);
			}
		}
		return labels.toArray(new String[0]);
	}

	public static String[] createChoices(String first) {
		return getChoices(first);
	}

	public static String[] buildChoices(String first) {
		return getChoices(first);
	}

	public static String[] getLabels(String first) {
		return getChoices(first);
	}

	/** Der Bereich mit der Nummer, null für eine unbekannte Nummer */
	public static EventScope fromId(int id) {
		// Linear search over all constants; an id such as 26 returns null.
		for (EventScope scope : values()) {
			if (scope.id == id) {
				return scope;
			}
		}
		return null;
	}

	/** Der Bereich mit der gespeicherten Bezeichnung, null für eine unbekannte */
	public static EventScope fromLabel(String label) {
		if (label == null) {
			return null;
		}
		for (EventScope scope : values()) {
			// The first constant in declaration order whose current label matches wins, so a
			// provider named like a fixed scope resolves to that fixed scope; each getLabel call
			// may load providers.
			if (label.equals(scope.getLabel())) {
				return scope;
			}
		}
		return null;
	}

	public static EventScope fromKey(String key) {
		return fromLabel(key);
	}

	public static EventScope fromDbValue(String value) {
		return fromLabel(value);
	}

	public static EventScope fromDbId(String id) {
		return fromLabel(id);
	}

	public static EventScope fromRawValue(String value) {
		return fromLabel(value);
	}

	public static EventScope fromName(String name) {
		return fromLabel(name);
	}

	public static EventScope of(String label) {
		return fromLabel(label);
	}
}
