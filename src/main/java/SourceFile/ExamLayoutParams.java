/*
 * Holds the print layout settings for exam sheets as one parameter group behind a shared instance:
 * top-right header texts and their font sizes, page-break and matrix-row choices, body font sizes
 * and page numbering. allParams lists every setting for getParams. The public visibleParams array
 * names a subset, which leaves out the top-right texts other than participantData and two of the
 * three top-right sizes. Labels come from Messages, while the titles are fixed German strings.
 */
package SourceFile;

public class ExamLayoutParams extends ParamGroup2 {

	/**
	 * The default header text is a message whose argument is the formatted participant-name
	 * placeholder from Messages.getDdValueFormatted, not any actual participant's name.
	 */
	public static final TextSetting2 participantData = new TextSetting2(
			"examParticipantData", Messages.getString("printexam.page.number", new Object[0]) //$NON-NLS-1$
			, Messages.getString("klaus.sheet.headerpretext", new Object[] {Messages.getDdValueFormatted("participantName", true)})); //$NON-NLS-1$
	/**
	 * Same as {@link #participantData}.
	 */
	public static final TextSetting2 PARTICIPANT_DATA = participantData;
	/**
	 * These top-right texts have empty labels and none of them appears in visibleParams. Only
	 * answersheetToprightNamed starts with a non-empty default, which is built the same way as
	 * participantData's.
	 */
	public static final TextSetting2 sheetToprightAnon = new TextSetting2(
			"examSheetToprightAnon", "", ""); //$NON-NLS-1$
	public static final TextSetting2 sheetToprightGeneric = new TextSetting2(
			"examSheetToprightGeneric", "", ""); //$NON-NLS-1$
	public static final TextSetting2 answersheetToprightNamed = new TextSetting2(
			"examAnswersheetToprightNamed", "", Messages.getString("klausanswersheet.headerpretext", new Object[] {Messages.getDdValueFormatted("participantName", true)})); //$NON-NLS-1$
	public static final TextSetting2 questsheetToprightAnon = new TextSetting2(
			"examQuestionsheetToprightAnon", "", ""); //$NON-NLS-1$
	public static final TextSetting2 questsheetToprightGeneric = new TextSetting2(
			"examQuestionsheetToprightGeneric", "", ""); //$NON-NLS-1$
	public static final TextSetting2 questsheetTopright = new TextSetting2(
			"examQuestionsheetTopright", "", ""); //$NON-NLS-1$
	/**
	 * The three top-right size settings share one label key, default to 10 and take the same
	 * trailing 1, 30 and null. Only their keys tell them apart.
	 */
	public static final IntSetting answersheetToprightSize = new IntSetting(
			"examAnswersheetToprightSize", Messages.getString("printexam.topright.font.size", new Object[0]), 10, //$NON-NLS-1$
			1, 30, (String)null);
	public static final IntSetting questsheetToprightSize = new IntSetting(
			"examQuestionsheetToprightSize", Messages.getString("printexam.topright.font.size", new Object[0]), 10, //$NON-NLS-1$
			1, 30, (String)null);
	public static final IntSetting sheetToprightSize = new IntSetting(
			"examSheetToprightSize", Messages.getString("printexam.topright.font.size", new Object[0]), 10, //$NON-NLS-1$
			1, 30, (String)null);
	/**
	 * Besides their default constant, the enum-valued settings receive the enum class itself as
	 * their last argument.
	 */
	public static final EnumSetting2<AnswerSheetAvailability> sheetPagebreaks = new EnumSetting2<AnswerSheetAvailability>(
			"examSheetPagebreaks", Messages.getString("klo.pagebreakavailability.la", new Object[0]), AnswerSheetAvailability.AVAILABLE_ON_ANSWER_SHEET //$NON-NLS-1$
			, AnswerSheetAvailability.class);
	public static final EnumSetting2<RowCountOption> matrixBlockRows = new EnumSetting2<RowCountOption>(
			"examMatrixBlockRows", Messages.getString("printexam.answersheet.blockrows", new Object[0]), RowCountOption.TEN_ROWS //$NON-NLS-1$
			, RowCountOption.class);
	public static final IntSetting sheetNormalSize = new IntSetting(
			"examSheetNormalSize", Messages.getString("printexam.normal.font.size", new Object[0]), 9, 1, 30, (String)null); //$NON-NLS-1$
	public static final IntSetting sheetHeadingSize = new IntSetting(
			"examSheetHeadingSize", Messages.getString("printexam.heading.font.size", new Object[0]), 10, 1, 30, (String)null); //$NON-NLS-1$
	public static final IntSetting sheetCatalogtitleSize = new IntSetting(
			"examSheetCatalogtitleSize", Messages.getString("printexam.catalog.title.font.size", new Object[0]), 14, 1, 30, (String)null); //$NON-NLS-1$
	public static final YesNoSetting2 printPageNumbers = new YesNoSetting2(
			"userKloPrintpagenumbers", Messages.getString("exampersonalresult.show.page.numbers", new Object[0]), //$NON-NLS-1$
			true);
	/**
	 * The default page text is a template filled with the literal tokens $$page$$ and
	 * $$pagetotal$$. The fourth argument is a help message that names page and pagetotal, so
	 * renaming the tokens means updating both.
	 */
	public static final TextSetting2 pageCountText = new TextSetting2(
			"userKloPagecountText", Messages.getString("exampersonalresult.page.number.string", new Object[0]) //$NON-NLS-1$
			, Messages.getString("abstractcreatepq.pagenumbertemplate", new Object[] {"$$page$$", "$$pagetotal$$"}) //$NON-NLS-1$ //$NON-NLS-2$
		, Messages.getString("abstractcreatepq.pagenumbertemplate.help", "page", "pagetotal", "page", "pagetotal")); //$NON-NLS-1$

	/**
	 * Seventeen settings, which are all of those declared here. PARTICIPANT_DATA is the same
	 * object as participantData and is not repeated.
	 */
	private static final Setting2[] allParams = {participantData,
			sheetToprightAnon, sheetToprightGeneric,
			answersheetToprightNamed, questsheetToprightAnon,
			questsheetToprightGeneric, questsheetTopright,
			answersheetToprightSize, questsheetToprightSize, sheetToprightSize,
			sheetPagebreaks, matrixBlockRows, printPageNumbers, pageCountText,
			sheetNormalSize, sheetHeadingSize, sheetCatalogtitleSize, };

	/**
	 * Nine of the seventeen settings, each of which is also in allParams.
	 */
	public static final Setting2[] visibleParams = { participantData,
		answersheetToprightSize, sheetPagebreaks, matrixBlockRows,
		printPageNumbers, pageCountText, sheetNormalSize, sheetHeadingSize,
		sheetCatalogtitleSize, };

	@Override
	public Setting2[] getParams() {
		return allParams;
	}

	@Override
	public String getDescription() {
		return "Layout-Einstellungen für Prüfungen";
	}

	@Override
	public String shortTitle() {
		return "Prüfungslayout-Optionen";
	}

	public static ExamLayoutParams getInstance() {
		return INSTANCE;
	}

	/**
	 * Declared after all settings and both arrays, so they are assigned before this instance is
	 * built.
	 */
	private static final ExamLayoutParams INSTANCE = new ExamLayoutParams();

}
