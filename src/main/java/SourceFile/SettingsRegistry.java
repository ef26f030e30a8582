/*
 * Gathers the paper print settings of PaperPrintSettings as constants under one name: the margin,
 * the layout flag, the font, the print order, the logo flag and the file name patterns of
 * previews, cover letters and questionnaires. The class holds no state and cannot be instantiated.
 * getCurrentScope names the open evaluation as the one the settings are read for.
 */
package SourceFile;

/**
 * The print settings of the paper questionnaires and cover letters, kept by
 * {@link PaperPrintSettings}, under the names the print tasks use.
 */
public final class SettingsRegistry {

	/**
	 * Each constant refers to the same setting object that PaperPrintSettings holds when this
	 * class is initialized, so both names see the same value.
	 */
	public static final IntegerSetting2 coverLetterTopMargin = PaperPrintSettings.coverLetterTopMargin;
	public static final YesNoSetting2 twoPagesOnOneSheet = PaperPrintSettings.twoPagesOnOneSheet;
	/**
	 * Typed only as AbstractSetting, so code reading it through this class gets no more specific
	 * type.
	 */
	public static final AbstractSetting coverLetterFont = PaperPrintSettings.coverLetterFont;
	/**
	 * Preview patterns for categories and for the survey; the cover letter and questionnaire
	 * patterns below cover categories, participants, participant groups and the survey.
	 */
	public static final AbstractSetting cpqPreviewCategoryFilenamePattern = PaperPrintSettings.cpqPreviewCategoryFilenamePattern;
	public static final AbstractSetting cpqPreviewSurveyFilenamePattern = PaperPrintSettings.cpqPreviewSurveyFilenamePattern;
	public static final AbstractSetting printOrder = PaperPrintSettings.printOrder;
	public static final AbstractSetting coverLetterCategoryFileNamePattern = PaperPrintSettings.coverLetterCategoryFileNamePattern;
	public static final AbstractSetting coverLetterParticipantGroupsCategoryFileNamePattern = PaperPrintSettings.coverLetterParticipantGroupsCategoryFileNamePattern;
	public static final AbstractSetting coverLetterParticipantsCategoryFileNamePattern = PaperPrintSettings.coverLetterParticipantsCategoryFileNamePattern;
	public static final AbstractSetting coverLetterParticipantsFileNamePattern = PaperPrintSettings.coverLetterParticipantsFileNamePattern;
	public static final AbstractSetting coverLetterSurveyFilenamePattern = PaperPrintSettings.coverLetterSurveyFilenamePattern;
	public static final YesNoSetting2 coverLetterUseLogo = PaperPrintSettings.coverLetterUseLogo;
	public static final AbstractSetting cpqCategoryFilenamePattern = PaperPrintSettings.cpqCategoryFilenamePattern;
	public static final AbstractSetting cpqCoverLetterParticipantGroupsFileNamePattern = PaperPrintSettings.cpqCoverLetterParticipantGroupsFileNamePattern;
	public static final AbstractSetting cpqFileNamePatternParticipant = PaperPrintSettings.cpqFileNamePatternParticipant;
	public static final AbstractSetting cpqParticipantGroupsCategoryFilenamePattern = PaperPrintSettings.cpqParticipantGroupsCategoryFilenamePattern;
	public static final AbstractSetting cpqParticipantGroupsFileNamePattern = PaperPrintSettings.cpqParticipantGroupsFileNamePattern;
	public static final AbstractSetting cpqParticipantsCategoryFilenamePattern = PaperPrintSettings.cpqParticipantsCategoryFilenamePattern;
	public static final AbstractSetting cpqSurveyFilenamePattern = PaperPrintSettings.cpqSurveyFilenamePattern;

	/**
	 * Private, so no instance can be created outside this class.
	 */
	private SettingsRegistry() {
	}

	/**
	 * @return the evaluation the settings are read for: the one open now
	 */
	public static Evaluation getCurrentScope() {
		// Looked up on every call, so the result follows whichever evaluation is open at that
		// moment.
		return Evaluation.getCurrent();
	}
}
