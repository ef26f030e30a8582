/*
 * Lists the ways an evaluation can be split into separate reports, each with a parameter key, a
 * long label, a short label and a default value provider. Three constructors fill these fields.
 * The fixed modes get literal texts, the ten free modes build theirs from
 * Initializer.getFormatPattern(index), and the custom modes use the name of EventScope's result
 * provider. isAvailable combines each mode with Initializer's mode and feature checks, and the
 * static block keeps the modes that pass, once, when the enum is initialised.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;

import org.jetbrains.annotations.NonNls;

/**
 * Diese Enumeration wird verwendet, um die Art der Gruppenauswertung
 * auszuwaehlen.
 */
public enum GroupMode {
	GROUP_COMPLETE_EVAL("eval", "Eine Gesamtauswertung für diese Evaluation", //$NON-NLS-1$ //$NON-NLS-2$
			new LocalizedDefaultProvider("groupingtype.evaluation"), //$NON-NLS-1$
			"Komplette Evaluation"), //$NON-NLS-1$
	GROUP_BY_CATEGORY("cat", "Eine Auswertung pro Kategorie", //$NON-NLS-1$ //$NON-NLS-2$
			new LocalizedDefaultProvider("groupingtype.category"), //$NON-NLS-1$
			"Kategorie"), //$NON-NLS-1$
	GROUP_BY_TYPE("type", "Eine Auswertung pro Veranstaltungstyp", //$NON-NLS-1$ //$NON-NLS-2$
			new LocalizedDefaultProvider("groupingtype.type"), "Veranstaltungstyp"), //$NON-NLS-1$ //$NON-NLS-2$
	GROUP_BY_DEGREE("degree", "Eine Auswertung pro Studiengang", //$NON-NLS-1$ //$NON-NLS-2$
			new LocalizedDefaultProvider("groupingtype.degree"), "Studiengang"), //$NON-NLS-1$ //$NON-NLS-2$
	GROUP_BY_ITERDOZ("doz", "Eine Auswertung pro wiederholender Lehrperson", //$NON-NLS-1$ //$NON-NLS-2$
			new LocalizedDefaultProvider("groupingtype.lecturer"), //$NON-NLS-1$
			"Lehrperson"), //$NON-NLS-1$

	/**
	 * Label, short label and default all come from getFormatPattern with this index, and the key
	 * is grp.gt.free plus the index, so GROUP_BY_FREE3 uses grp.gt.free3.
	 */
	GROUP_BY_FREE1(1), //
	GROUP_BY_FREE2(2), //
	GROUP_BY_FREE3(3), //
	GROUP_BY_FREE4(4), //
	GROUP_BY_FREE5(5), //
	GROUP_BY_FREE6(6), //
	GROUP_BY_FREE7(7), //
	GROUP_BY_FREE8(8), //
	GROUP_BY_FREE9(9), //
	GROUP_BY_FREE10(10), //

	/**
	 * The provider is read once, during enum initialisation; if it is null, this mode keeps a null
	 * key, null labels and a null default.
	 */
	GROUP_BY_CUSTOM1("c1", EventScope.CUSTOM1.getResultProvider()), //$NON-NLS-1$
	GROUP_BY_CUSTOM2("c2", EventScope.CUSTOM2.getResultProvider()), //$NON-NLS-1$
	GROUP_BY_CUSTOM3("c3", EventScope.CUSTOM3.getResultProvider()), //$NON-NLS-1$

	/**
	 * A null key leaves paramKey null, and the default provider is null as well.
	 */
	GROUP_CHOOSE_SPECIFIC(
			null,
			"Eine Auswertung für bestimmte Veranstaltungen", null, "Spezifische Auswertung"); //$NON-NLS-1$ //$NON-NLS-2$

	@NonNls
	private String paramKey;

	private String shortLabel;

	private String label;

	private DefaultValueProvider defaultProvider;

	GroupMode(int index) {
		paramKey = "grp.gt.free" + index; //$NON-NLS-1$
		label = "Eine Auswertung pro " //$NON-NLS-1$
				+ Initializer.getFormatPattern(index);
		defaultProvider = new ConstantDefaultProvider(
				Initializer.getFormatPattern(index));
		shortLabel = Initializer.getFormatPattern(index);
	}

	GroupMode(@NonNls String key, String label,
			DefaultValueProvider defaultProvider, String shortLabel) {
		if (key != null) {
			this.paramKey = "grp.gt." + key; //$NON-NLS-1$
		}
		this.label = label;
		this.defaultProvider = defaultProvider;
		this.shortLabel = shortLabel;
	}

	GroupMode(@NonNls String key, ResultProvider provider) {
		// The early return leaves every field null, so toString and getParamKey give null for an
		// unconfigured custom mode.
		if (provider == null) {
			return;
		}
		paramKey = "grp.gt." + key; //$NON-NLS-1$
		label = "Eine Auswertung pro " + provider.getName(); //$NON-NLS-1$
		defaultProvider = new ConstantDefaultProvider(provider.getName());
		shortLabel = provider.getName();
	}

	@Override
	public String toString() {
		return label;
	}

	/**
	 * liefert den Parameterschluessel dieser Gruppierungsoption
	 */
	public String getParamKey() {
		return paramKey;
	}

	/** Same as {@link #getParamKey()}. */
	public String getPropertyKey() {
		return paramKey;
	}

	/**
	 * liefert eine Bedingung, um die Gruppierungsoption behandeln zu
	 * koennen.
	 * <p>
	 * Die zurueckgelieferte Bedingung ist <code>true</code>, wenn die
	 * Gruppierungsoption nicht verfuegbar ist.
	 */
	public RowCondition createCondition() {
		// The condition ignores the evaluation it gets and reflects isAvailable at the moment it
		// is checked.
		return new GroupModeCondition(this);
	}

	public boolean isAvailable() {
		// The complete evaluation is offered everywhere. Every other mode, including the specific
		// selection, is off outside Unizensus mode. Inside it, a mode depends on a feature, on the
		// active free item with the same number, or on a configured custom provider.
		if (this == GROUP_COMPLETE_EVAL) {
			return true; // always
		} else if (!Initializer.isUnizensusMode()) {
			return false;
		}
		switch (this) {
		case GROUP_BY_DEGREE:
			return Initializer.isFeatureAllowed(Feature.STUDIENGAENGE);
		case GROUP_BY_ITERDOZ:
			return Initializer
					.isFeatureAllowed(Feature.PARALLELE_VERANSTALTUNGEN);
		case GROUP_BY_FREE1:
			return Initializer.isActiveItem(1);
		case GROUP_BY_FREE2:
			return Initializer.isActiveItem(2);
		case GROUP_BY_FREE3:
			return Initializer.isActiveItem(3);
		case GROUP_BY_FREE4:
			return Initializer.isActiveItem(4);
		case GROUP_BY_FREE5:
			return Initializer.isActiveItem(5);
		case GROUP_BY_FREE6:
			return Initializer.isActiveItem(6);
		case GROUP_BY_FREE7:
			return Initializer.isActiveItem(7);
		case GROUP_BY_FREE8:
			return Initializer.isActiveItem(8);
		case GROUP_BY_FREE9:
			return Initializer.isActiveItem(9);
		case GROUP_BY_FREE10:
			return Initializer.isActiveItem(10);
		case GROUP_BY_CUSTOM1:
			return EventScope.CUSTOM1.getResultProvider() != null;
		case GROUP_BY_CUSTOM2:
			return EventScope.CUSTOM2.getResultProvider() != null;
		case GROUP_BY_CUSTOM3:
			return EventScope.CUSTOM3.getResultProvider() != null;
		case GROUP_BY_CATEGORY:
		case GROUP_BY_TYPE:
		case GROUP_COMPLETE_EVAL:
		case GROUP_CHOOSE_SPECIFIC:
		default:
			return true;
		}
	}

	public DefaultValueProvider getDefaultProvider() {
		return defaultProvider;
	}

	/** Same as {@link #getDefaultProvider()}. */
	public DefaultValueProvider getDefaultValue() {
		return defaultProvider;
	}

	public String getShortLabel() {
		return shortLabel;
	}

	/**
	 * Filled once by the static block below, in declaration order; nothing in this enum refreshes
	 * it later.
	 */
	private static ArrayList<GroupMode> availableModes = new ArrayList<>();
	static {
		for (GroupMode mode : GroupMode.values()) {
			if (mode.isAvailable()) {
				availableModes.add(mode);
			}
		}
	}
}
