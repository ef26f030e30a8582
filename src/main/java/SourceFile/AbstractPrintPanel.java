/*
 * Builds the scrollable form of print settings for exam sheets, checks the entered values and
 * copies them into a PrintConfig. createContent must run first: it creates every Setting,
 * registers each in fields and places it under a headed group. applySettings, getErrorMessage and
 * the getters read those settings afterwards. Which controls exist depends on getPrintType()
 * (SPLIT adds column and option settings, MATRIX or FIXED adds a row-count choice), on
 * integratedMode (settings panel or template selector) and on printMode (REGULAR shows extra
 * fields). Groups a subclass registers with addSection are appended at the end of the form.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.KlausMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public abstract class AbstractPrintPanel extends ResultPrintTab {
	private Setting<Integer> pageLimit;
	private ColumnCountSetting splitLayout;
	private Setting<Boolean> splitOption1;
	private Setting<Boolean> showHeader;
	private Setting<Boolean> splitOption2;
	private Setting<Boolean> splitOption3;
	private Setting<Boolean> showNumbers;
	private Setting<Boolean> showTitle;
	private Setting<String> titleText;
	private Setting<Boolean> showAnswers;
	private Setting<String> instructionsLabel;
	private Setting<String> upperLabel;
	private Setting<String> middleLabel;
	private Setting<String> lowerLabel;
	private Setting<Boolean> showStudentInfo;
	private Setting<String> noteText;
	private Setting<String> questionLabel;
	private Setting<Integer> questionCount;
	private Setting<String> instructionText;
	private Setting<Integer> questionSpacing;
	private Setting<String> answerText;
	private Setting<String> answerLabel;
	private Setting<String> instructionVariable;
	/**
	 * Built around the settings panel in createContent; applySettings reads the output title and
	 * the renderer choice from it.
	 */
	private ExtraDocumentSetting printerGroup;
	private PdfSplitPanel settings;
	/**
	 * Every setting the panel holds, in registration order; getSections returns this live list and
	 * getErrorMessage checks each entry for a pattern error.
	 */
	private List<Setting<?>> fields;
	private Setting<Integer> sheetNumber;
	/**
	 * Extra captioned groups from addSection, keyed by caption; as a HashMap, the order in which
	 * groups appear on the form is not defined.
	 */
	private HashMap<String, Setting<?>[]> sections;
	private Setting<Integer> leftOffset;
	private Setting<Integer> topOffset;
	private Setting<Integer> lineSpacing;
	private Setting<RowCountOption> layoutChoice;
	private Setting<Boolean> inkSpread;
	/**
	 * Created only when integratedMode is false; while it is null, applySettings falls back to the
	 * settings panel's default template.
	 */
	private Setting<DuplexAdjustment> templateSelector;
	private boolean integratedMode;
	private PreviewMode printMode;

	protected AbstractPrintPanel(boolean integratedMode, PrintCondition printCondition,
			PrintCondition condition, PreviewMode previewMode) {
		super(printCondition, condition);
		this.integratedMode = integratedMode;
		this.printMode = previewMode;
		// Created here and not in createContent, so a subclass can call addSection before the
		// content is built.
		sections = new HashMap<String, Setting<?>[]>();
	}

	/**
	 * Copies the current value of each setting into job, so createContent must have run first.
	 * Layout-specific values are copied only for the print types that created them: the split
	 * settings for SPLIT and the row count for MATRIX or FIXED.
	 */
	protected void applySettings(PrintConfig job) {
		job.setLayout(getPrintType());
		job.setCopies(pageLimit.getValue());
		job.setShowFooter(showHeader.getValue());
		if (getPrintType() == ExamLayout.SPLIT) {
			job.setColumnLayout(splitLayout.getColumnCount());
			job.setShowHeader(splitOption1.getValue());
			job.setBordered(splitOption2.getValue());
			job.setNumbered(splitOption3.getValue());
		}

		if (getPrintType() == ExamLayout.MATRIX || getPrintType() == ExamLayout.FIXED) {
			// The row count of the chosen option becomes the job's sheet count.
			job.setSheetCount(layoutChoice.getValue().getRowCount());
		}

		job.setDoubleSided(showNumbers.getValue());
		job.setShuffled(showTitle.getValue());
		job.setIncludeAnswers(showAnswers.getValue());
		job.setUseLabel(showStudentInfo.getValue());

		job.setLabelText(noteText.getValue());
		job.setFontName(questionLabel.getValue());
		job.setFontSize(questionCount.getValue());
		job.setPaperSize(instructionText.getValue());
		job.setMargin(questionSpacing.getValue());
		job.setPrintNow(inkSpread.getValue().booleanValue());

		job.setHeaderText(answerText.getValue());
		job.setFooterText(answerLabel.getValue());

		job.setMode(settings.getSelectedMode());
		job.setOutputTitle(printerGroup.getExtraText());

		// The same value that isCombinedLayout returns decides whether the job is an individual
		// run.
		job.setIndividualRun(settings.availableVariables());

		job.setVariantFile(settings.getVariantFilename());
		job.setAnswerFile(settings.getAnswerSheetFilename());
		job.setQuestionFile(settings.getQuestionnaireFilename());

		// In integrated mode there is no template selector, so the settings panel supplies the
		// template.
		job.setTemplate(templateSelector != null ? templateSelector.getValue() : settings.getDefaultTemplate());

		job.setRenderer(printerGroup.getSelectedMode());

		job.setPageLimit(sheetNumber.getValue());
		job.setLeftMargin(leftOffset.getValue());
		job.setRightMargin(topOffset.getValue());
		job.setTopMargin(lineSpacing.getValue());
	}

	@Override
	protected String isShowErrorDialog() {
		return null;
	}

	/**
	 * Gives the print type's string form, which also becomes the form title in createContent and
	 * the value of getAction.
	 */
	@Override
	public String getFinishError() {
		return getPrintType().toString();
	}

	public String getAboveQuestionText() {
		return instructionText.getValue();
	}

	public boolean isCombinedLayout() {
		return settings.availableVariables();
	}

	/**
	 * Returns the first problem found, or the superclass message if there is none. The first
	 * pattern error among the registered settings wins, in registration order; after that the two
	 * instruction texts are checked for variables.
	 */
	@Override
	public String getErrorMessage() {
		for (Setting<?> entry : getSections()) {
			final String patternError = entry.getPatternError();
			if (patternError != null) {
				return patternError;
			}
		}

		// For two merged PDFs, or when the layout is not combined, neither instruction text may
		// contain any of the five participant-identifying variables.
		if (createGenerator().getPdfMode() == PdfCompositionMode.TWO_MERGED || !isCombinedLayout()) {
			final StringBuilder invalid = new StringBuilder();
			boolean errorDetected = false;

			errorDetected |= Stuff.checkForbiddenVariables(false, getInstructionText(), Messages.getString("printexam.er.wrong.instruction.variable"),
					invalid, Arrays.asList(
							"participantName", "participantForeName", "participantLastName", "participantAlias", "participantIdNumber"));

			// The non-short-circuit |= runs both checks, so invalid can collect messages for both
			// texts while the flag stays set once either check reports a hit.
			errorDetected |= Stuff.checkForbiddenVariables(errorDetected, getAboveQuestionText(), Messages.getString("printexam.er.wrong.above.question.variable"),
					invalid, Arrays.asList(
							"participantName", "participantForeName", "participantLastName", "participantAlias", "participantIdNumber"));

			if (errorDetected) {
				return invalid.toString();
			}

		} else {
			// Otherwise only two-sheet printing runs the application's own instruction check; when
			// it returns false, the text it collected is returned.
			if (KlausApplication.isTwoSheetPrint()) {
				final StringBuilder invalid = new StringBuilder();

				if (!KlausApplication.validateInstructions(invalid, getInstructionText(), getAboveQuestionText())) {
					return invalid.toString();
				}
			}
		}

		return super.getErrorMessage();
	}

	/**
	 * Creates all settings, registers them in fields, and then lays them out in a two-column
	 * MigLayout panel that wraps after two cells: label column preferred 200 and at most 300,
	 * control column preferred 400 and at most 750. The panel sits in a scroll pane that scrolls
	 * only vertically.
	 */
	@Override
	protected JComponent createContent() {
		sheetNumber = Setting.createInkSpreadSetting();
		showAnswers = Setting.createQuestionPointsSetting();
		instructionsLabel = Setting.createPointsSingularSetting();
		upperLabel = Setting.createPointsPluralSetting();
		middleLabel = Setting.createKPrimYesSetting();
		lowerLabel = Setting.createKPrimNoSetting();
		showStudentInfo = Setting.createTrueOptionCountSetting();
		noteText = Setting.createTrueOptionCountTextSetting();
		Setting<Integer> conceptPageA = null;
		Setting<String> conceptPageB = null;
		conceptPageA = Setting.createOnePageSpinnerSetting();
		conceptPageB = Setting.createOnePageTextSetting();
		showTitle = Setting.createPageNumbersSetting();
		titleText = Setting.createPageCountTextSetting();
		showNumbers = Setting.createQuestionNumbersSetting();
		showHeader = Setting.createRepeatHeaderSetting();

		// The split settings are created only for SPLIT; every later step tests them for null
		// before registering or showing them.
		if (getPrintType() == ExamLayout.SPLIT) {
			splitLayout = new ColumnCountSetting();
			splitOption1 = Setting.createAnswerSheetSubheadSetting();
			splitOption2 = Setting.createAnswerSheetInstrSetting();
			splitOption3 = Setting.createAnswerSheetIntroSetting();
		}

		if (getPrintType() == ExamLayout.MATRIX || getPrintType() == ExamLayout.FIXED) {
			layoutChoice = Setting.createRowCountSetting();
		}

		inkSpread = Setting.createFridaCoverSetting();
		questionLabel = Setting.createTextSetting(ExamLayoutParams.answersheetToprightNamed, ExamLayoutParams.questsheetToprightAnon,
				ExamLayoutParams.questsheetToprightGeneric, true);
		instructionText = Setting.createTextSetting(ExamLayoutParams.questsheetTopright, ExamLayoutParams.questsheetTopright,
				ExamLayoutParams.questsheetTopright, true);
		questionCount = Setting.createIntegerSetting(ExamLayoutParams.questsheetToprightSize);
		questionSpacing = Setting.createIntegerSetting(ExamLayoutParams.answersheetToprightSize);
		leftOffset = Setting.createNormalSizeSetting();
		topOffset = Setting.createHeadingSizeSetting();
		lineSpacing = Setting.createCatalogTitleSizeSetting();

		answerText = Setting.createKeyAnswerSheetEpilogSetting();
		answerLabel = Setting.createKeyAnswerSheetPrologSetting();
		// Both settings are built from the database's NORMAL questionnaire;
		// questionnaireTypeSetting is local, so it is reachable afterwards only through fields.
		final Setting<String> questionnaireTypeSetting = Setting.createHeadingSetting(Application.getDatabase().findByKind(QuestionnaireKind.NORMAL));
		instructionVariable = Setting.createCourseNameSetting(Application.getDatabase().findByKind(QuestionnaireKind.NORMAL));
		pageLimit = Setting.createQuestSpaceSetting();
		// createSettings can be overridden; printerGroup wraps its result, so it must be created
		// after this line.
		settings = createSettings();

		if (!integratedMode) {
			templateSelector = Setting.createCustomSetting();
		}

		printerGroup = new ExtraDocumentSetting(settings);

		// This registration order sets the order in which getErrorMessage reports pattern errors;
		// it is separate from the on-screen order further down.
		fields = new ArrayList<>();
		fields.add(lineSpacing);
		fields.add(leftOffset);
		fields.add(topOffset);
		fields.add(showAnswers);
		fields.add(instructionsLabel);
		fields.add(upperLabel);
		fields.add(middleLabel);
		fields.add(lowerLabel);
		fields.add(showStudentInfo);
		fields.add(noteText);
		if (conceptPageA != null) {
			fields.add(conceptPageA);
			fields.add(conceptPageB);
		}
		fields.add(showTitle);
		fields.add(titleText);
		fields.add(questionLabel);
		fields.add(questionCount);
		fields.add(instructionText);
		fields.add(questionSpacing);
		fields.add(inkSpread);
		if (showHeader != null) {
			fields.add(showHeader);
		}
		// The answer-sheet prolog and epilog settings are registered only when extended answers
		// are enabled, matching the condition under which they are shown.
		if (KlausMain.isExtendedAnswers()) {
			fields.add(answerLabel);
			fields.add(answerText);
		}
		fields.add(questionnaireTypeSetting);
		fields.add(sheetNumber);
		fields.add(instructionVariable);
		fields.add(pageLimit);
		// Only one of the settings panel and the template selector is registered, matching the one
		// that integratedMode caused to be created.
		if (integratedMode) {
			fields.add(settings);
		} else {
			fields.add(templateSelector);
		}
		fields.add(printerGroup);
		if (splitLayout != null) {
			fields.add(splitLayout);
		}
		if (splitOption1 != null) {
			fields.add(splitOption1);
		}
		if (splitOption2 != null) {
			fields.add(splitOption2);
		}
		if (layoutChoice != null) {
			fields.add(layoutChoice);
		}
		if (splitOption3 != null) {
			fields.add(splitOption3);
		}
		fields.add(showNumbers);
		final ScrollablePanel scrollable = new ScrollablePanel(new LC().fill().wrapAfter(2), new AC().size(":200:300").gap().size(":400:750"));
		scrollable.setBackground(Application.getConfig().getBackground());

		// The title label shows the print type name via getFinishError.
		scrollable.add(GuiFactory.createLabel(getFinishError(), UiConstants.TITLE_FONT), new CC().spanX().gapBottom("unrel"));
		scrollable.add(GuiFactory.createLabel(Messages.getString("printexam.ti.all.sheets"), UiConstants.BODY_BOLD_FONT), new CC().spanX());
		showTitle.addTo(scrollable);
		titleText.addTo(scrollable);
		lineSpacing.addTo(scrollable);
		leftOffset.addTo(scrollable);
		topOffset.addTo(scrollable);
		if (splitOption3 != null) {
			splitOption3.addTo(scrollable);
		}

		scrollable.add(GuiFactory.createLabel(Messages.getString("printexam.ti.question.sheets"), UiConstants.BODY_BOLD_FONT), new CC().spanX().gapTop("10"));
		// In modes other than REGULAR these two settings stay registered and are still read by
		// applySettings, but they are not shown.
		if (printMode == PreviewMode.REGULAR) {
			instructionText.addTo(scrollable);
			questionSpacing.addTo(scrollable);
		}
		questionnaireTypeSetting.addTo(scrollable);
		instructionVariable.addTo(scrollable);
		// The cover option is shown only when a logo cover PDF exists.
		if (KlausApplication.hasLogoCoverPdf()) {
			inkSpread.addTo(scrollable);
		}
		showNumbers.addTo(scrollable);
		pageLimit.addTo(scrollable);

		scrollable.add(GuiFactory.createLabel(Messages.getString("printexamintegrated.ti.information.per.question"), UiConstants.BODY_BOLD_FONT), new CC().spanX()
				.gapY("10", "0"));
		showAnswers.addTo(scrollable);
		instructionsLabel.addTo(scrollable);
		upperLabel.addTo(scrollable);
		middleLabel.addTo(scrollable);
		lowerLabel.addTo(scrollable);
		showStudentInfo.addTo(scrollable);
		noteText.addTo(scrollable);

		scrollable.add(GuiFactory.createLabel(Messages.getString("printexam.ti.answer.sheets"), UiConstants.BODY_BOLD_FONT), new CC().spanX()
				.gapTop("10"));
		if (printMode == PreviewMode.REGULAR) {
			questionLabel.addTo(scrollable);
			questionCount.addTo(scrollable);
		}
		if (showHeader != null) {
			showHeader.addTo(scrollable);
		}
		if (splitLayout != null) {
			splitLayout.addTo(scrollable);
		}
		if (splitOption1 != null) {
			splitOption1.addTo(scrollable);
		}
		if (splitOption2 != null) {
			splitOption2.addTo(scrollable);
		}
		if (layoutChoice != null) {
			layoutChoice.addTo(scrollable);
		}
		// Extended answer fields and the concept-page group appear only in REGULAR mode.
		if (printMode == PreviewMode.REGULAR) {
			if (KlausMain.isExtendedAnswers()) {
				answerLabel.addTo(scrollable);
				answerText.addTo(scrollable);
			}

			if (conceptPageA != null) {
				scrollable.add(GuiFactory.createLabel(Messages.getString("printexam.ti.concept.pages"), UiConstants.BODY_BOLD_FONT), new CC().spanX()
						.gapTop("10"));
				conceptPageA.addTo(scrollable);
				conceptPageB.addTo(scrollable);
			}
		}

		scrollable.add(Setting.createGenerationInfoLabel(), new CC().spanX().gapTop("10"));

		if (integratedMode) {
			settings.addTo(scrollable);
		} else {
			templateSelector.addTo(scrollable);
		}
		// The calibration label and printerGroup are shown only in REGULAR mode.
		if (printMode == PreviewMode.REGULAR) {
			scrollable.add(Setting.createCalibrationLabel(), new CC().spanX().gapTop("10"));
			printerGroup.addTo(scrollable);
		}
		scrollable.add(GuiFactory.createLabel(Messages.getString("printexamintegrated.ti.ink.spreading"), UiConstants.BODY_BOLD_FONT), new CC().spanX().gapY(
				"10",
				"0"));
		sheetNumber.addTo(scrollable);
		// Subclass sections come last and are also appended to fields, so they take part in
		// validation.
		addFieldsTo(scrollable);

		final JScrollPane pane = GuiFactory.createScrollPane(scrollable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// The zero-inset outer panel lets the scroll pane grow to fill the whole tab.
		final ScrollablePanel result = new ScrollablePanel(new LC().fill().insetsAll("0"));
		result.add(pane, new CC().grow().push());
		return result;
	}

	/**
	 * Registers a captioned group shown at the end of the form. It must be called before
	 * createContent to appear, and reusing a caption replaces the earlier array.
	 */
	protected void addSection(String caption, Setting<?>[] settings) {
		sections.put(caption, settings);
	}

	protected void applyLayout(TextSetting2 textSetting2) {
		settings.applyLayout(textSetting2);
	}

	protected PdfSplitPanel createSettings() {
		return Setting.createSettingsPanel();
	}

	/**
	 * For each section, adds its bold caption and then each of its settings, appending them to
	 * fields; fields must already exist, which createContent ensures before calling this.
	 */
	protected void addFieldsTo(JPanel scrollable) {
		for (String entry : sections.keySet()) {
			scrollable.add(GuiFactory.createLabel(entry, UiConstants.BODY_BOLD_FONT), new CC().spanX().gapY("10", ""));

			for (Setting<?> setting : sections.get(entry)) {
				fields.add(setting);
				setting.addTo(scrollable);
			}
		}
	}

	@Override
	public String getTitleKey() {
		return null;
	}

	@Override
	public String getIconName() {
		return "verwalten";
	}

	@Override
	public String getAction() {
		return getFinishError();
	}

	/**
	 * Reads instructionVariable rather than instructionText; getErrorMessage checks this value as
	 * the instruction text.
	 */
	public String getInstructionText() {
		return instructionVariable.getValue();
	}

	@Override
	List<Setting<?>> getSections() {
		return fields;
	}
}
