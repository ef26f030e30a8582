/*
 * Collects project-wide settings into one parameter group, so that getParams always hands out the
 * same six settings. getMinVotes reads the minimum-votes threshold from the published evaluations
 * rather than from the current project.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.List;

public class ProjectSettings extends ParamGroup2 {
	public static final TextSetting2 mailTemplate = new TextSetting2("qpSelMailTemplate", "das zuletzt gewählte Mail-Template",
			(String) null, (String) null, AcceptAllFilter.INSTANCE);
	
	public static final EnumSetting2<PaperPartMode> paperParts = new EnumSetting2<PaperPartMode>("qpPaperqPartis", "", PaperPartMode.ALL, 
			List.of(PaperPartMode.SELECTED, PaperPartMode.NONE), PaperPartMode.class, null, null);
	public static final EnumSetting2<PracticeTokenMode> tokenPractice = new EnumSetting2<PracticeTokenMode>("qpTokenPractice", "", 
			PracticeTokenMode.GLOBAL_TOKEN, PracticeTokenMode.class);
	public static final TextSetting2 knownSubtype = new TextSetting2("qpDefaultKnownSubtype", "", "");
	public static final TextSetting2 exportDestilleFile = new TextSetting2("qpExportDestilleFile", "", "");

	/**
	 * A MinVotesSetting with default 5 and range 3 to 20; for an unsupported respondent type it
	 * reads as 0, and it refuses changes once the project has answers.
	 */
	public static final IntSetting2 minVotes = new MinVotesSetting("results_min_votes", "Mindestbewertungen für eine Auswertung", 5, 3, 20, 
			"Dies gibt an wie viele Bewertungen mindestens vorliegen müssen, "
			+ "um eine Auswertung zu erstellen oder Rohdaten exportieren zu können.");
	
	private static final Setting2[] settings = new Setting2[] { mailTemplate, paperParts, tokenPractice, knownSubtype, 
		exportDestilleFile, minVotes };
	private static final ProjectSettings instance = new ProjectSettings();
		
	protected ProjectSettings() {		
		
	}
	
	@Override
	public Setting2[] getParams() {
		return settings;
	}

	@Override
	public String getDescription() {
		return "projektweite Einstellungen";
	}
	
	@Override
	public String shortTitle() {
		return "projektweite Einstellungen";
	}
	
	/**
	 * Indicates how many votings are required before evaluations and raw data should be shown in the results.
	 * 
	 * @param pub The published results with their language profiles
	 * @return the minimum number of votes needed
	 */
	public static int getMinVotes(Area2 pub) {
		try {
			// Reads the stored text for the published evaluations in the default language, or the
			// setting's default text, and parses it; a value such as "7" gives 7.
			return Integer.parseInt(minVotes.getTextOrDefault(pub.getPublishedEvaluations(), Language.getDefaultLanguage()));
		} catch (NumberFormatException ex) {
			// If the text is not a plain integer, the value comes from the setting's own integer
			// read with no text store instead.
			return minVotes.getInt2((TextStore) null);
		}
	}	
}
