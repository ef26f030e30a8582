/*
 * Base class for one control of the print settings dialogs, typed by the value it edits. A caller
 * adds the components to a panel with addTo, copies the stored value into them with load, reads
 * the current choice with getValue and writes it back with save; setEnabledState greys the control
 * out and getPatternError reports invalid input, by default none. Static factories build the
 * concrete settings and headings for the dialogs, and participantFieldNames decides which
 * participant variables a text setting may offer.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class Setting<T>
{
	/**
	 * One button shared by all settings; each check box setting with a usage text replaces it in
	 * addTo, so it holds the most recently created one.
	 */
	static JButton sharedButton;

	/**
	 * Returns what the control currently shows, which may differ from the stored value until save
	 * runs.
	 */
	public abstract T getValue();
	/**
	 * If there's no error, should return null. If there is an error, should
	 * return a human-readable error message to show.
	 */
	public String getPatternError() {
		return null;
	}
	/**
	 * Enables or disables the input components of the setting; some subclasses keep parts disabled
	 * that the current choice does not use.
	 */
	public abstract void setEnabledState(boolean vb);
	public static FilenamePatternSetting createFilenamePattern() {
		return new FilenamePatternSetting();
	}
	public static PdfSplitPanel createSettingsPanel() {
		return new PdfSplitPanel();
	}
	/**
	 * Returns the split panel for the two-merged layout under the common panel type.
	 */
	public static PdfSplitPanel createAltPatternSetting() {
		return new TwoMergedSplitPanel();
	}
	/**
	 * Method for {@link DuplexAdjustment}
	 */
	public static Setting<DuplexAdjustment> createCustomSetting() {
		// Returns the duplex option panel on its own, outside a merge-mode setting.
		return new DuplexOptionPanel();
	}
	public static JLabel createGenerationInfoLabel() {
		return GuiFactory.createLabel(Messages.getString("klauspdfcomposition.generation.information"),
				UiConstants.BODY_BOLD_FONT);
	}
	public static JLabel createCalibrationLabel() {
		return GuiFactory.createLabel(Messages.getString("klauspdfcomposition.calibration"),
				UiConstants.BODY_BOLD_FONT);
	}
	/**
	 * Check box factories use the parameter's name as caption unless, as for page numbers, a
	 * caption is passed in.
	 */
	public static Setting<Boolean> createQuestionNumbersSetting() {
		return new CheckBoxSetting(RecoParams.printQuestionNumbers);
	}
	public static Setting<Boolean> createTrueOptionCountSetting() {
		return new CheckBoxSetting(KlausApplicationParams.trueOptionCountParam);
	}
	/**
	 * Text factories bind a text editor to one stored text parameter.
	 */
	public static Setting<String> createTrueOptionCountTextSetting() {
		return new TextSettingEditor(KlausApplicationParams.trueOptionCountTextParam);
	}
	public static Setting<Integer> createQuestSpaceSetting() {
		return new IntegerFieldPanel(KlausApplicationParams.questSpaceParam);
	}
	public static Setting<Integer> createOnePageSpinnerSetting() {
		return new OnePageSpinnerPanel();
	}
	public static Setting<String> createOnePageTextSetting() {
		return new OnePageTextPanel();
	}
	public static Setting<Boolean> createQuestionPointsSetting() {
		return new CheckBoxSetting(RecoParams.printQuestionPoints);
	}
	public static Setting<Boolean> createFridaCoverSetting() {
		return new CheckBoxSetting(RecoParams.printFridaCover);
	}
	public static Setting<String> createPointsSingularSetting() {
		return new TextSettingEditor(KlausApplicationParams.pointsSingularTextParam);
	}
	public static Setting<String> createPointsPluralSetting() {
		return new TextSettingEditor(KlausApplicationParams.pointsPluralTextParam);
	}
	public static Setting<String> createKPrimYesSetting() {
		return new TextSettingEditor(KlausApplicationParams.kPrimYesTextParam);
	}
	public static Setting<String> createKPrimNoSetting() {
		return new TextSettingEditor(KlausApplicationParams.kPrimNoTextParam);
	}
	public static Setting<Boolean> createPageNumbersSetting() {
		return new CheckBoxSetting(ExamLayoutParams.printPageNumbers,
				Messages.getString("printexam.page.number"));
	}
	public static Setting<String> createPageCountTextSetting() {
		return new TextSettingEditor(ExamLayoutParams.pageCountText);
	}
	public static Setting<Boolean> createAnswerSheetSubheadSetting() {
		return new CheckBoxSetting(KlausApplicationParams.answerSheetSubheadParam);
	}
	public static Setting<Boolean> createAnswerSheetInstrSetting() {
		return new CheckBoxSetting(KlausApplicationParams.answerSheetInstrParam);
	}
	public static Setting<Boolean> createAnswerSheetIntroSetting() {
		return new CheckBoxSetting(KlausApplicationParams.answerSheetIntroParam);
	}
	public static Setting<Boolean> createVignetteTogetherSetting() {
		return new CheckBoxSetting(KlausApplicationParams.vignetteTogetherParam);
	}
	public static Setting<Boolean> createRepeatHeaderSetting() {
		return new CheckBoxSetting(KlausApplicationParams.repeatHeaderParam);
	}
	/**
	 * The text field of the participant information: setting is used for named participants,
	 * altSetting for two-sheet print without participant ids, fallBackSettings for online two-sheet
	 * print (the callers pass the named, anonymous and generic texts in this order).
	 */
	public static Setting<String> createTextSetting(TextSetting2 setting, TextSetting2 altSetting,
			TextSetting2 fallBackSettings, boolean acceptEmpty) {
		return new ParticipantInfoSetting(setting, altSetting, fallBackSettings, acceptEmpty);
	}
	/**
	 * Integer factories bind a number field to one stored integer parameter.
	 */
	public static Setting<Integer> createIntegerSetting(IntSetting setting) {
		return new IntegerFieldPanel(setting);
	}
	public static Setting<Integer> createNormalSizeSetting() {
		return new IntegerFieldPanel(ExamLayoutParams.sheetNormalSize);
	}

	public static Setting<Integer> createHeadingSizeSetting() {
		return new IntegerFieldPanel(ExamLayoutParams.sheetHeadingSize);
	}

	public static Setting<Integer> createCatalogTitleSizeSetting() {
		return new IntegerFieldPanel(ExamLayoutParams.sheetCatalogtitleSize);
	}

	public static Setting<String> createKeyAnswerSheetEpilogSetting() {
		return new TextAreaPanel(RecoParams.keyAnswerSheetEpilog, true);
	}
	public static Setting<String> createKeyAnswerSheetPrologSetting() {
		return new TextAreaPanel(RecoParams.keyAnswerSheetProlog, true);
	}
	/**
	 * Heading and course-name settings are built from the given paper settings.
	 */
	public static Setting<String> createHeadingSetting(PaperSettings2 paths) {
		return new LogoPanel(paths);
	}
	public static Setting<String> createCourseNameSetting(PaperSettings2 paths) {
		return new InstructionTextPanel(paths);
	}
	public static Setting<Integer> createDividerPositionSetting() {
		// The divider slider runs from 10 to 80 percent starting at 50, with the given title, help
		// text and captions for its low and high ends, and is stored in the exam model.
		return new DividerPositionSetting(Messages.getString("printexam.he.divider.position.title"), 10,
				80, 50, Messages.getString("printexam.he.divider.position"),
				Messages.getString("printexam.sl.ti.left"), Messages.getString("printexam.sl.ti.right"));
	}
	public static Setting<Integer> createInkSpreadSetting() {
		return new PercentageSliderPanel(KlausApplicationParams.inkSpreadParam, 20, 80, 50,
				Messages.getString("printexam.sl.ti.ink.spread.left"),
				Messages.getString("printexam.sl.ti.ink.spread.right"));
	}
	public static Setting<AnswerSheetAvailability> createAnswerSheetAvailabilitySetting() {
		// Options are offered in this order: both sheets, answer sheet only, question sheet only.
		return new EnumSetting<>(Messages.getString("klo.pagebreakavailability.la"),
				ExamLayoutParams.sheetPagebreaks,
				new AnswerSheetAvailability[] { AnswerSheetAvailability.AVAILABLE_ON_BOTH,
						AnswerSheetAvailability.AVAILABLE_ON_ANSWER_SHEET,
						AnswerSheetAvailability.AVAILABLE_ON_QUESTION_SHEET });
	}
	public static Setting<RowCountOption> createRowCountSetting() {
		// Ten rows are listed before five rows.
		return new EnumSetting<>(Messages.getString("klo.table.block.rows.la"),
				ExamLayoutParams.matrixBlockRows,
				new RowCountOption[] { RowCountOption.TEN_ROWS, RowCountOption.FIVE_ROWS });
	}
	/**
	 * Create a help button to document the participant fields available for a
	 * text setting.
	 */
	public static JButton createHelpButton(TextSetting2 setting) {
		return KlausApplication.createParticipantFieldHelpButton(setting);
	}
	/**
	 * Participant field names to show for some setting.
	 *
	 * @param keyAnnotation
	 *            if set, the list is built for any setting outside online mode.
	 * @param setting
	 *            the text setting the fields are shown for
	 * @returns a list of participant fields to show, or null.
	 */
	public static List<String> participantFieldNames(boolean keyAnnotation, TextSetting2 setting) {
		// The key annotation field skips both checks below and always gets a list, even in online
		// mode.
		if (!setting.equals(RecoParams.keyAnnotationField)) {
			if (KlausApplication.isOnlineMode()) {
				// in online mode there is no list
				return null;
			}
			// Outside online mode, only the three top-right sheet texts or a true keyAnnotation
			// flag get a list; any other setting gets null.
			if (setting.equals(ExamLayoutParams.answersheetToprightNamed)
					|| setting.equals(ExamLayoutParams.questsheetToprightAnon)
					|| setting.equals(ExamLayoutParams.questsheetToprightGeneric) || keyAnnotation) {
				// these settings get the list below
			}
			else {
				return null;
			}
		}
		List<String> names = new LinkedList<>();
		// Two-sheet print offers only the alias, except for the key annotation field, which gets
		// the five fixed names but no free fields.
		if (KlausApplication.isTwoSheetPrint() && !setting.equals(RecoParams.keyAnnotationField)) {
			// in two-sheet print only the alias is offered
			names.add("participantAlias");
		}
		else {
			// otherwise add the special fields
			names.add("participantName");
			names.add("participantForeName");
			names.add("participantLastName");
			names.add("participantAlias");
			names.add("participantIdNumber");
			if (!KlausApplication.isTwoSheetPrint()) {
				final Evaluation evaluation = Application.getDatabase();
				// Up to ten free fields follow and blank ones are skipped, so with only one field
				// named "Room Nr" the list ends with RoomNr.
				for (int i = 1; i <= 10; ++i) {
					// free participant field names without whitespace
					final String p_id = ParticipantForm.getFreeDbParam(i).getString(evaluation).replaceAll("\\s+",
							"");
					if (!Stuff.isBlank(p_id)) {
						names.add(p_id);
					}
				}
			}
		}
		// Example: offline, one-sheet print, the named answer sheet text and no free fields give
		// participantName, participantForeName, participantLastName, participantAlias and
		// participantIdNumber.
		return names;
	}
	/**
	 * save and load move the value between the controls and the stored parameters in opposite
	 * directions, while addTo only places the components.
	 */
	public abstract void save();
	public abstract void load();
	public abstract void addTo(JPanel controlPanel);
} // End Class Setting
