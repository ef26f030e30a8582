/*
 * Groups the distractor analysis settings (the share of best and weakest participants and three
 * band colors) together with three text settings that have empty labels and defaults into one
 * parameter group. Colors are stored as hex text produced by Stuff.colorToHexString. The group's
 * description and short title are both the fixed string "FachParams".
 */
package SourceFile;

import de.talvano.common.Stuff;

public class SubjectParams extends ParamGroup2 {

	/**
	 * Both percentages default to the text "27" and are held as strings, not as IntSetting values.
	 */
	public static final TextSetting2 distractorBestPercent = new TextSetting2(
			"distractorBestPercent", "", "27"); //$NON-NLS-1$ 
	public static final TextSetting2 distractorWeakestPercent = new TextSetting2(
			"distractorWeakestPercent", "", "27"); //$NON-NLS-1$ 
	/**
	 * The defaults come from the colors of DistractorAnalysisTab, passed through Stuff.colorToHexString, so
	 * changing those constants changes the default here.
	 */
	public static final TextSetting2 distractorBestColor = new TextSetting2(
			"distractorBestColor", "", Stuff.colorToHexString(DistractorAnalysisTab.lightColor)); //$NON-NLS-1$ 
	public static final TextSetting2 distractorMiddleColor = new TextSetting2(
			"distractorMiddleColor", "", Stuff.colorToHexString(DistractorAnalysisTab.mediumColor)); //$NON-NLS-1$ 
	public static final TextSetting2 distractorWeakestColor = new TextSetting2(
			"distractorWeakestColor", "", Stuff.colorToHexString(DistractorAnalysisTab.darkColor)); //$NON-NLS-1$ 
	public static final TextSetting2 saveDistractorAnalysis = new TextSetting2(
			"saveDistractorAnalysisFile", "", ""); //$NON-NLS-1$
	public static final TextSetting2 saveScheinliste = new TextSetting2(
			"saveScheinliste", "", ""); //$NON-NLS-1$
	public static final TextSetting2 saveAushangliste = new TextSetting2(
			"saveAushangliste", "", ""); //$NON-NLS-1$

	/**
	 * All eight settings, in the order getParams returns them.
	 */
	private static final Setting2[] allParams = {distractorBestPercent,
		distractorWeakestPercent, distractorBestColor,
		distractorMiddleColor, distractorWeakestColor,
		saveDistractorAnalysis, saveScheinliste, saveAushangliste};

	@Override
	public Setting2[] getParams() {
		return allParams;
	}

	@Override
	public String getDescription() {
		return "FachParams";
	}

	@Override
	public String shortTitle() {
		return getDescription();
	}
	
	/**
	 * Declared last, so every setting and allParams is assigned before this instance is built.
	 */
	private static final SubjectParams INSTANCE = new SubjectParams();

}
