/*
 * Groups the aaClause settings (validity, activation, name, two percentages, rounding), the
 * minimum pass points and the grading schema into one parameter group, reached through a single
 * shared instance. Each setting pairs a storage key with a label looked up through Messages and a
 * default. getParams hands the whole set to whoever reads or writes the group. Both title methods
 * return fixed German text rather than a Messages lookup.
 */
package SourceFile;

public class AAClauseParams extends ParamGroup2 {

	public static final YesNoSetting2 aaClauseValid = new YesNoSetting2(
			"examAaclauseValid", Messages.getString("examparams.import.param.aaclause.valid", new Object[0]) //$NON-NLS-1$
			, false);
	public static final YesNoSetting2 aaClauseActivated = new YesNoSetting2(
			"examAaclauseActivated", Messages.getString("aagradingclausecomponent.lb.useaac", new Object[0]) //$NON-NLS-1$
			, false);
	public static final TextSetting2 aaClauseName = new TextSetting2(
			"examAaclauseName", Messages.getString("aagradingclausecomponent.lb.nameofaac", new Object[0]) //$NON-NLS-1$
			, Messages.getString("aagradingclausecomponent.he.ti", new Object[0])); //$NON-NLS-1$
	public static final IntSetting aaClausePercentage = new IntSetting(
			"examAaclausePercentage", Messages.getString("aagradingclausecomponent.lb.percentageunder", new Object[0]) //$NON-NLS-1$
			, 10, 0, 100, (String) null);
	public static final IntSetting aaClauseMinPercentage = new IntSetting(
			"examAaclauseMinpercentage", Messages.getString("aagradingclausecomponent.lb.minimumpoints", new Object[0]) //$NON-NLS-1$
			, 50, 0, 100, (String) null);
	/**
	 * The default is the numeric value of RoundMethod.NORMAL, not the enum itself, so the stored
	 * integer only keeps its meaning as long as RoundMethod keeps its values.
	 */
	public static final IntSetting aaClauseRoundMethod = new IntSetting(
			"examAaclauseRoundmethod", Messages.getString("aagradingclausecomponent.lb.roundingtype", new Object[0]) //$NON-NLS-1$
			, RoundMethod.NORMAL.getValue());
	/**
	 * Unlike the two percentage settings above, this one is given only a default of -1 and no
	 * further numbers.
	 */
	public static final IntSetting minPassPoints = new IntSetting("minPassPoints" //$NON-NLS-1$
			, Messages.getString("examparams.import.param.minpasspoints", new Object[0]), -1); //$NON-NLS-1$
	public static final StringSetting2 gradingSchemaCsv = new StringSetting2(
			"examGradingSchemaCsv", Messages.getString("examparams.import.param.gradingschema", new Object[0]) //$NON-NLS-1$
			, ""); //$NON-NLS-1$
	/**
	 * The grading schema in its stored form, the same setting as {@link #gradingSchemaCsv}.
	 */
	public static final StringSetting2 GRADING_SCHEMA = gradingSchemaCsv;
	public static final TextSetting2 activeGradingSchema = new TextSetting2(
			"activeGradingSchema", Messages.getString("examparams.import.param.activegradingschema", new Object[0]) //$NON-NLS-1$
			, ""); //$NON-NLS-1$

	/**
	 * Holds all nine settings declared above, in the order getParams returns them. GRADING_SCHEMA
	 * is not listed again because it is the same object as gradingSchemaCsv.
	 */
	private static final Setting2[] allParams = {aaClauseValid,
			aaClauseActivated, aaClauseName, aaClausePercentage,
			aaClauseMinPercentage, aaClauseRoundMethod, minPassPoints,
			gradingSchemaCsv, activeGradingSchema};

	@Override
	public Setting2[] getParams() {
		// Returns the shared static array itself, not a copy.
		return allParams;
	}

	@Override
	public String getDescription() {
		return "Einstellungen für die Gleitklausel";
	}

	@Override
	public String shortTitle() {
		return "Gleitklauseleinstellungen";
	}

	public static AAClauseParams getInstance() {
		return INSTANCE;
	}

	/**
	 * Declared after every setting and allParams, so static initialization has assigned them all
	 * before this instance is constructed.
	 */
	private static final AAClauseParams INSTANCE = new AAClauseParams();

}
