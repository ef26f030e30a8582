package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;

/**
 * Result types offered by the evaluation wizards; the four flags are read by callers through
 * isFlagOne..isFlagFour, e.g. isFlagOne decides whether IndicatorOverviewWizard shows the language
 * page.
 */
public enum EvalResultType {

	EVALRESULT_QM("Indikatorüberblick", false, true, true, false), //$NON-NLS-1$
	EVALRESULT_RANKING("Rangliste", true, true, false, false), //$NON-NLS-1$
	EVALRESULT_FREETEXTS_BY_VA("Freitextreport", true, false, false, false), //$NON-NLS-1$
	EVALRESULT_DETAIL_ALL("Gesamtdetails", true, false, false, true); //$NON-NLS-1$

	private String label;

	private final boolean flagOne;

	private final boolean flagTwo;

	private final boolean flagThree;

	private final boolean flagFour;

	EvalResultType(String label, boolean flagOne, boolean flagTwo, boolean flagThree,
			boolean flagFour) {
		this.label = label;
		this.flagOne = flagOne;
		this.flagTwo = flagTwo;
		this.flagThree = flagThree;
		this.flagFour = flagFour;
	}

	@Override
	public String toString() {
		return label;
	}

	public boolean isFlagOne() {
		return flagOne;
	}

	public boolean isFlagTwo() {
		return flagTwo;
	}

	public boolean isFlagThree() {
		return flagThree;
	}

	public boolean isFlagFour() {
		return flagFour;
	}

	/**
	 * Whether the result can be written as PDF, see {@link #isFlagOne()}.
	 */
	public boolean supportsPdf() {
		return flagOne;
	}

	/**
	 * Whether the result can be written as CSV, see {@link #isFlagTwo()}.
	 */
	public boolean supportsCsv() {
		return flagTwo;
	}

	/**
	 * Whether the result can be written as Excel workbook, see {@link #isFlagThree()}.
	 */
	public boolean supportsExcel() {
		return flagThree;
	}

	/**
	 * Whether the result can be written as Word document, see {@link #isFlagFour()}.
	 */
	public boolean supportsWord() {
		return flagFour;
	}

	/**
	 * Built once at class load, so feature checks and extension adjustments made later are not
	 * reflected.
	 */
	private static ArrayList<EvalResultType> availableTypes;
	static {
		availableTypes = new ArrayList<>(5);
		availableTypes.add(EVALRESULT_QM);
		// Ranking is only listed when the feature is allowed; the remaining types keep their
		// relative order.
		if (Initializer.isFeatureAllowed(Feature.RANKING)) {
			availableTypes.add(EVALRESULT_RANKING);
		}
		availableTypes.add(EVALRESULT_FREETEXTS_BY_VA);
		availableTypes.add(EVALRESULT_DETAIL_ALL);
		// Extensions get the finished list last and may add or remove entries.
		Initializer.getExtensions().adjustResultTypes(availableTypes);
	}
}
