/*
 * Lists the comparison operators a filter offers. Each operator has a display label, which
 * toString also returns, and a key that fromKey maps back to the operator. applyWildcards turns a
 * user value into a LIKE pattern for the three partial-match operators. Static helpers pick, from
 * an evaluation's participant type, which participant column labels are offered.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import one.util.streamex.StreamEx;

/**
 * Die im Filter auswählbaren Vergleichsoperatoren.
 */
//@formatter:off
public enum FilterOperator {
	EQUALS     (   "ist gleich"     , "equals"      ),
	NOT_EQUALS ( "ist nicht gleich"  , "not_equals" ),
	CONTAINS   (   "enthält"        , "contains"   ),
	BEGINS_WITH(  "beginnt mit"     , "begins_with"),
	ENDS_WITH  (  "endet mit"       , "ends_with"  );
	//@formatter:on

	private String label;

	private final String key;

	FilterOperator(String label, String key) {
		this.label = label;
		this.key = key;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return label;
	}

	/**
	 * Fügt je nach Vergleichsoperator '%' an die richtige Stelle des übergebenen Wertes
	 */
	public String applyWildcards(SqlDialect dialect, String value) {
		// CONTAINS, BEGINS_WITH and ENDS_WITH pass the value through dialect.escapeLike before
		// adding '%'. For example, BEGINS_WITH on "ab" gives the escaped "ab" followed by "%".
		// EQUALS and NOT_EQUALS return the value unchanged and unescaped.
		switch (this) {
			case CONTAINS:
				value = "%" + dialect.escapeLike(value) + "%";
				break;
			case BEGINS_WITH:
				value = dialect.escapeLike(value) + "%";
				break;
			case ENDS_WITH:
				value = "%" + dialect.escapeLike(value);
				break;
			case EQUALS:
			case NOT_EQUALS:
				break;
		}
		return value;
	}

	/**
	 * Returns true for exactly four participant types; buildColumns offers columns only for these.
	 */
	public static boolean isMappingKnown(ParticipantType participantType) {
		return participantType == ParticipantType.KNOWN_W_MAPPING || participantType == ParticipantType.KNOWN_INVISIBLE_MAPPING
				|| participantType == ParticipantType.PSEUDONYMOUS || participantType == ParticipantType.ANONYMOUS_GROUPS;
	}

	/**
	 * Any other participant type gives an empty list.
	 */
	public static List<String> buildColumns(Evaluation eval, final boolean withToken) {
		ParticipantType participantType = eval.getParticipantType();
		List<String> ret = new ArrayList<>();
		if (isMappingKnown(participantType)) // Deanonymisiert oder pseudonymisiert
		{
			// Order of columns: the group name for ANONYMOUS_GROUPS, then up to five free labels
			// (slots 1 to 5, null ones skipped), then the pseudonym label if withToken, then, for
			// known subtypes, every field that is a DB column and enabled.
			if (participantType == ParticipantType.ANONYMOUS_GROUPS) {
				ret.add(ParticipantField.GROUPNAME.getLabel(eval));
			}
			for (int i = 1; i <= 5; i++) {
				final String label = Participant.getFreeLabel(i, eval);
				if (label != null) {
					ret.add(label);
				}
			}
			if (withToken) {
				ret.add(ParticipantField.pseudonymLabel);
			}
			if (participantType.isKnownSubtype()) {
				for (ParticipantField field : ParticipantField.values()) {
					if (field.isDbColumn() && field.isEnabled()) {
						ret.add(field.getLabel(eval));
					}
				}
			}
		}
		return ret;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key der gesuchte Schlüssel
	 * @return den Operator mit diesem Schlüssel
	 */
	public static FilterOperator fromKey(String key) {
		// Throws NoSuchElementException when no operator has the key, because orElseThrow does so
		// on an empty Optional.
		return StreamEx.of(FilterOperator.values()).filterBy(FilterOperator::getKey, key).findFirst().orElseThrow();
	}

}
