/*
 * Defines four permutation settings: three yes/no switches that default to false and an integer
 * position for the neutral answer. The static block creates the one instance after the settings
 * exist, and getParams returns them in the order of the fields array. The description and short
 * title are fixed German strings marked @NonNls instead of message lookups.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public class PermutationParamGroup extends ParamGroup2 {
	/**
	 * Permutationen berücksichtigen
	 */
	public final static YesNoSetting2 permuteAnswers = new YesNoSetting2("permAns",
			Messages.getString("klauspermutation.permute.answers"), false);

	public final static YesNoSetting2 permuteExamParts = new YesNoSetting2("permExPa",
			Messages.getString("klauspermutation.permute.within.examparts"), false);

	public final static YesNoSetting2 permuteVignettes = new YesNoSetting2("permVig",
			Messages.getString("klauspermutation.permute.within.vignettes"), false);

	/**
	 * Stores the placement as PermutationPlacement's int code, with TOP's code as the default.
	 */
	public final static IntSetting2 neutralPosition = new IntSetting2("permNAPos",
			Messages.getString("klauspermutation.neutral.position"), PermutationPlacement.TOP.getCode());

	/**
	 * getParams returns this array itself, so this order is the display and iteration order.
	 */
	private final static Setting2[] fields = { permuteAnswers, permuteExamParts, permuteVignettes, neutralPosition };

	static {
		new PermutationParamGroup();
	}

	private PermutationParamGroup() {
	}

	@Override
	public Setting2[] getParams() {
		return fields;
	}

	@Override
	@NonNls
	public String getDescription() {
		return "Optionen für Permutations-Generierung";
	}

	@Override
	@NonNls
	public String shortTitle() {
		return "Permutations-Optionen";
	}

}
