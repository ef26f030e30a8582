/*
 * Builds the settings tab for the integrated exam layout and turns its choices into a print job.
 * createContent creates the page's Setting objects, registers them in optionList, which
 * getSections returns, and places a subset of them in a two-column scrolling panel. Which settings
 * are shown depends on the variant, the feature flags and the integrated switch. createGenerator
 * later copies each current value into the single PrintJobSettings made in the constructor and
 * returns that object as the exporter. getErrorMessage and getDisabledReason both lead to
 * getValidationError.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class IntegratedSettingsPage extends ResultPrintTab {

	/**
	 * Created once per page and refilled by each createGenerator call. A field that a call does
	 * not set keeps its earlier value; for example, fileBase is only set in integrated mode.
	 */
	final PrintJobSettings printSettings;
	Setting<Integer> dividerPosition;
	Setting<Boolean> questionInfo;
	Setting<String> pointsLabel;
	Setting<String> textLabel;
	Setting<String> scoreLabel;
	Setting<String> noteLabel;
	Setting<Boolean> showNotes;
	Setting<Boolean> showPoints;
	Setting<String> extraText;
	Setting<String> formName;
	FilenamePatternSetting filenamePattern;
	Setting<String> courseName;
	private ExtraDocumentSetting extraDocumentSetting;
	Setting<Boolean> showFooter;
	Setting<String> headerText;
	Setting<Integer> sheetSize;
	Setting<Integer> leftOffset;
	Setting<Integer> topOffset;
	Setting<Integer> lineSpacing;
	Setting<Boolean> showHeader;
	private Setting<Integer> conceptPages;
	private Setting<String> conceptPageLabel;
	/**
	 * Null until createContent runs, and stays null whenever the ONLINE_PORTAL feature is allowed,
	 * which is why later code checks it before use.
	 */
	private Setting<Integer> inkSpreading;
	/**
	 * Holds every Setting the page owns, in a fixed order. It includes settings that createContent
	 * never places on the panel, such as courseName when ONLINE_PORTAL is allowed, so
	 * getValidationError still checks their pattern errors.
	 */
	List<Setting<?>> optionList;
	/**
	 * In this class's createContent it decides which one of filenamePattern and duplexSetting is
	 * created; the other stays null.
	 */
	private boolean integrated;
	PreviewMode variant;
	private Setting<Boolean> logoCover;
	private Setting<DuplexAdjustment> duplexSetting;

	/**
	 * The print settings object is built before initView so that createContent and later
	 * createGenerator reuse one PrintJobSettings for the page's lifetime.
	 */
	IntegratedSettingsPage(final boolean integrated, final PrintCondition enableCondition,
			final PrintCondition clearCondition, final PreviewMode variant) {
		super(enableCondition, clearCondition);
		this.integrated = integrated;
		this.variant = variant;
		// SAMPLE_SOLUTION gives the print settings a KlausLayout printer and the solution-sample
		// finish dialog; every other variant gets a BesideLayout.
		this.printSettings = new PrintJobSettings(variant == PreviewMode.SAMPLE_SOLUTION);
		// integrated and variant are assigned first because createContent reads both to choose
		// which settings to create and show.
		initView();
	}

	@Override
	List<Setting<?>> getSections() {
		return optionList;
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	public void refresh() {
		// filenamePattern is null on a non-integrated page of this class, so only pages that
		// created it refresh its modes. getPrintParam lets a subclass choose the parameter, as
		// PdfFormSettingsPage does.
		if (filenamePattern != null) {
			filenamePattern.refreshModes(getPrintParam());
		}
		super.refresh();
	}

	/**
	 * Parameter handed to the filename pattern setting on refresh; subclasses override it to use
	 * their own pattern parameter.
	 */
	protected TextSetting2 getPrintParam() {
		return RecoParams.answersheetFilepatternIntegrated;
	}

	@Override
	protected JComponent createContent() {
		// Each Setting is created here, not in the constructor, because initView in the super
		// constructor path calls createContent before subclass fields would be assigned.
		conceptPages = Setting.createOnePageSpinnerSetting();
		conceptPageLabel = Setting.createOnePageTextSetting();
		if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
			inkSpreading = Setting.createInkSpreadSetting();
		}
		showHeader = Setting.createRepeatHeaderSetting();
		questionInfo = Setting.createQuestionNumbersSetting();
		pointsLabel = Setting.createPointsSingularSetting();
		textLabel = Setting.createPointsPluralSetting();
		scoreLabel = Setting.createKPrimYesSetting();
		noteLabel = Setting.createKPrimNoSetting();
		showNotes = Setting.createTrueOptionCountSetting();
		showFooter = Setting.createPageNumbersSetting();
		headerText = Setting.createPageCountTextSetting();
		showPoints = Setting.createQuestionPointsSetting();
		extraText = Setting.createTrueOptionCountTextSetting();
		dividerPosition = Setting.createDividerPositionSetting();
		formName = Setting.createTextSetting(ExamLayoutParams.participantData, ExamLayoutParams.sheetToprightAnon,
				ExamLayoutParams.sheetToprightGeneric, true);
		sheetSize = Setting.createIntegerSetting(ExamLayoutParams.sheetToprightSize);
		leftOffset = Setting.createNormalSizeSetting();
		topOffset = Setting.createHeadingSizeSetting();
		lineSpacing = Setting.createCatalogTitleSizeSetting();
		final Setting<String> headingSetting = Setting
				.createHeadingSetting(Application.getDatabase().getSettingsFor(QuestionnaireKind.NORMAL));
		courseName = Setting.createCourseNameSetting(Application.getDatabase().getSettingsFor(QuestionnaireKind.NORMAL));
		// The same integrated test is repeated when listing and placing settings, so only the one
		// created here is ever added or read.
		if (integrated) {
			filenamePattern = Setting.createFilenamePattern();
		} else {
			duplexSetting = Setting.createCustomSetting();
		}
		logoCover = Setting.createFridaCoverSetting();
		// Receives null when the page is not integrated, because filenamePattern was not created
		// in that case.
		extraDocumentSetting = new ExtraDocumentSetting(filenamePattern);
		optionList = new ArrayList<>();
		optionList.add(questionInfo);
		optionList.add(pointsLabel);
		optionList.add(textLabel);
		optionList.add(scoreLabel);
		optionList.add(noteLabel);
		optionList.add(showNotes);
		optionList.add(showFooter);
		if (conceptPages != null) {
			optionList.add(conceptPages);
			optionList.add(conceptPageLabel);
		}
		optionList.add(headerText);
		optionList.add(showPoints);
		optionList.add(extraText);
		optionList.add(dividerPosition);
		optionList.add(formName);
		optionList.add(sheetSize);
		optionList.add(lineSpacing);
		optionList.add(leftOffset);
		optionList.add(topOffset);
		if (inkSpreading != null) {
			optionList.add(inkSpreading);
		}

		optionList.add(headingSetting);
		optionList.add(courseName);
		if (integrated) {
			optionList.add(filenamePattern);
		} else {
			optionList.add(duplexSetting);
		}
		optionList.add(extraDocumentSetting);

		optionList.add(showHeader);
		optionList.add(logoCover);

		// Two-column grid: labels prefer 200 and stop at 300, values prefer 400 and stop at 750.
		// wrapAfter(2) starts a new row after each label and value pair, and spanX headings take a
		// whole row.
		final ScrollablePanel panel = new ScrollablePanel(new LC().fill().wrapAfter(2),
				new AC().size(":200:300").gap().size(":400:750"));
		panel.setBackground(Application.getConfig().getPanelColor());

		if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
			// The page title is the print type's text from getFinishError, and it is shown only
			// when ONLINE_PORTAL is not allowed.
			panel.add(GuiFactory.createLabel(getFinishError(), UiConstants.TITLE_FONT), new CC().spanX().gapBottom("unrel"));
		}
		panel.add(
				GuiFactory.createLabel(Messages.getString("printexamintegrated.ti.first.page.head"),
						UiConstants.BODY_BOLD_FONT),
				new CC().spanX());
		headingSetting.addTo(panel);
		if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
			courseName.addTo(panel);
		}
		lineSpacing.addTo(panel);
		// The logo cover option is only shown when a logo cover PDF exists, but its value is still
		// read in createGenerator.
		if (KlausApplication.hasLogoCoverPdf()) {
			logoCover.addTo(panel);
		}
		panel.add(
				GuiFactory.createLabel(Messages.getString("printexamintegrated.ti.on.every.page"),
						UiConstants.BODY_BOLD_FONT),
				new CC().spanX().gapY("10", "0"));
		leftOffset.addTo(panel);
		topOffset.addTo(panel);
		showPoints.addTo(panel);
		extraText.addTo(panel);
		// formName and sheetSize appear only in the REGULAR variant, yet createGenerator reads
		// both in every variant.
		if (variant == PreviewMode.REGULAR) {
			formName.addTo(panel);
			if (KlausMain.isExtendedVersion()) {
				sheetSize.addTo(panel);
			}
		}
		showHeader.addTo(panel);
		panel.add(
				GuiFactory.createLabel(Messages.getString("printexamintegrated.ti.information.per.question"),
						UiConstants.BODY_BOLD_FONT),
				new CC().spanX().gapY("10", "0"));
		questionInfo.addTo(panel);
		pointsLabel.addTo(panel);
		textLabel.addTo(panel);
		scoreLabel.addTo(panel);
		noteLabel.addTo(panel);
		showNotes.addTo(panel);
		showFooter.addTo(panel);
		headerText.addTo(panel);
		panel.add(
				GuiFactory.createLabel(Messages.getString("printexamintegrated.ti.divider.position"),
						UiConstants.BODY_BOLD_FONT),
				new CC().spanX().gapY("10", "0"));
		dividerPosition.addTo(panel);
		if (inkSpreading != null) {
			panel.add(
					GuiFactory.createLabel(Messages.getString("printexamintegrated.ti.ink.spreading"),
							UiConstants.BODY_BOLD_FONT),
					new CC().spanX().gapY("10", "0"));
			inkSpreading.addTo(panel);
		}
		if (variant == PreviewMode.REGULAR && conceptPages != null && conceptPageLabel != null) {
			panel.add(GuiFactory.createLabel(Messages.getString("printexam.ti.concept.pages"),
					UiConstants.BODY_BOLD_FONT), new CC().spanX().gapTop("10"));
			conceptPages.addTo(panel);
			conceptPageLabel.addTo(panel);
		}
		panel.add(Setting.createGenerationInfoLabel(), new CC().spanX().gapY("10", "0"));
		// Same branch as at creation time, so the setting added here is never null.
		if (integrated) {
			filenamePattern.addTo(panel);
		} else {
			duplexSetting.addTo(panel);
		}
		// The extra document choice is only shown for REGULAR, but createGenerator reads it in
		// every variant.
		if (variant == PreviewMode.REGULAR) {
			panel.add(Setting.createCalibrationLabel(), new CC().spanX().gapY("10", "0"));
			extraDocumentSetting.addTo(panel);
		}
		final JScrollPane scrollPane = GuiFactory.createScrollPane(panel,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		// The outer panel has no insets and lets the scroll pane grow and push to fill the tab;
		// the inner panel scrolls vertically only.
		final ScrollablePanel tabPanel = new ScrollablePanel(new LC().fill().insetsAll("0"));
		tabPanel.add(scrollPane, new CC().grow().push());

		return tabPanel;
	}

	@Override
	public String getFinishError() {
		return getPrintType().toString();
	}

	@Override
	protected String isShowErrorDialog() {
		return getFinishError();
	}

	@Override
	public String getTitleKey() {
		return null;
	}

	private String getCourseNameText() {
		return courseName.getValue();
	}

	private String getFormNameText() {
		return formName.getValue();
	}

	@Override
	public String getIconName() {
		return "verwalten";
	}

	@Override
	public String getAction() {
		return getFinishError();
	}

	@Override
	String getWarning() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return getValidationError();
	}

	@Override
	String getDisabledReason() {
		return getErrorMessage();
	}

	/**
	 * Returns the first pattern error in getSections order. Only when no setting has one does it
	 * check the participant variables, and it finally defers to the superclass message.
	 */
	public String getValidationError() {
		for (final Setting<?> setting : getSections()) {
			final String error = setting.getPatternError();
			if (error != null) {
				return error;
			}
		}
		// In two-sheet printing, the course name and form name texts are checked against the four
		// listed participant variables, and the messages go into one builder.
		if (KlausApplication.isTwoSheetPrint()) {
			final StringBuilder builder = new StringBuilder();
			boolean error = Stuff.checkVariables(false, getCourseNameText(),
					Messages.getString("printexam.er.wrong.instruction.variable"), builder,
					Arrays.asList(new String[] { "participantName", "participantForeName", "participantLastName",
							"participantIdNumber" }));
			// The single | does not short-circuit, so the form name check runs even when the
			// course name check already failed. The earlier result is passed in as its first
			// argument.
			error = error | Stuff.checkVariables(error, getFormNameText(),
					Messages.getString("printexam.er.wrong.above.question.variable"), builder,
					Arrays.asList(new String[] { "participantName", "participantForeName", "participantLastName",
							"participantIdNumber" }));
			if (error) {
				return builder.toString();
			}
		}
		// This calls super.getErrorMessage, not this class's version, because getErrorMessage here
		// calls back into getValidationError and would recurse without end.
		return super.getErrorMessage();
	}

	@Override
	SheetExporter createGenerator() {
		// Nothing is copied before this runs, so later edits in the panel reach the printout only
		// through the next call.
		printSettings.setFormType(getPrintType());
		printSettings.setDividerPosition(dividerPosition.getValue());
		printSettings.setQuestionInfo(questionInfo.getValue());
		printSettings.setShowNotes(showNotes.getValue());
		printSettings.setShowPoints(showPoints.getValue());
		printSettings.setFormName(formName.getValue());
		// When integrated, the composition mode, duplex and base name come from the filename
		// setting. Otherwise the output is one merged PDF, so PrintJobSettings.generate writes to
		// the chosen file path and fileBase is left as it was.
		if (integrated) {
			printSettings.setMode(filenamePattern.getSelectedMode());
			// In integrated mode the duplex choice is the filename setting's sub-setting.
			printSettings.setDuplexMode(filenamePattern.getSubSettingValue());
			printSettings.setFileBase(filenamePattern.getPatternText());
		} else {
			printSettings.setMode(PdfCompositionMode.ONE_MERGED);
			printSettings.setDuplexMode(duplexSetting.getValue());
		}
		printSettings.setExtraText(extraDocumentSetting.getExtraText());
		printSettings.setDocumentType(extraDocumentSetting.getSelectedMode());
		printSettings.setShowFooter(showFooter.getValue());
		printSettings.setHeaderText(headerText.getValue());
		printSettings.setSheetSize(sheetSize.getValue());
		printSettings.setLeftOffset(leftOffset.getValue());
		printSettings.setTopOffset(topOffset.getValue());
		printSettings.setLineSpacing(lineSpacing.getValue());
		// The logo cover choice is passed on as the sample flag, which puts the cover in front.
		printSettings.setSampleFlag(logoCover.getValue());
		printSettings.setShowHeader(showHeader.getValue());
		// Without the ink spreading setting the scale stays null, which generate replaces with 50.
		if (inkSpreading != null) {
			printSettings.setScale(inkSpreading.getValue());
		}
		return printSettings;
	}

	@Override
	public ExamLayout getPrintType() {
		return ExamLayout.INTEGRATED;
	}

}
