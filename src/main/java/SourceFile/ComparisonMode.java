/*
 * Four comparison modes, each with a stored id, a label and two flags saying whether the value,
 * the reference value, both or neither take part.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum ComparisonMode implements Identifiable {

	NONE("none", "Keine", false, false),   //$NON-NLS-1$ //$NON-NLS-2$
	BOTH("both", "Beide", true, true),     //$NON-NLS-1$ //$NON-NLS-2$
	REF("ref", "Vergleichswert", false, true), //$NON-NLS-1$ //$NON-NLS-2$
	VAL("val", "Wert", true, false);       //$NON-NLS-1$ //$NON-NLS-2$

	private String dbId;
	private String displayName;
	private final boolean valueFlag;
	private final boolean referenceFlag;


	/**
	 * NONE clears both flags, BOTH sets both, VAL sets only the value flag and REF only the
	 * reference flag.
	 */
	ComparisonMode(String dbId, String displayName, boolean value, boolean reference) {
		this.dbId = dbId;
		this.displayName = displayName;
		this.valueFlag = value;
		this.referenceFlag = reference;
	}

	@Override
	@NotNull
	public String getDbId() {
		return dbId;
	}

	@Override
	@NotNull
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Gives the German label, not the constant name, wherever a mode is turned into text.
	 */
	@Override
	public String toString() {
		return getDisplayName();
	}

	public boolean usesValue() {
		return valueFlag;
	}

	public boolean usesReference() {
		return referenceFlag;
	}

}
