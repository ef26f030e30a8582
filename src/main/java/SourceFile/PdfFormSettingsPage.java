/*
 * Settings tab for the PDF form layout, reusing the integrated page's fields and print settings
 * but with its own panel and fixed output choices. It passes false for integrated to the parent,
 * yet createContent replaces the parent's content entirely and always builds a SwitchablePanel as
 * filenamePattern. As a result, the inherited refresh updates that setting's modes with the forms
 * parameter from getPrintParam. createGenerator always asks for one file per course without
 * duplex.
 */
package SourceFile;

import de.talvano.zensus.gui.KlausMain;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class PdfFormSettingsPage extends IntegratedSettingsPage {

	public static final String FORM_TITLE_PREFIX = RecoParams.answersheetFilepattern + ".integratedform";

	PdfFormSettingsPage(final PrintCondition enableCondition, final PrintCondition clearCondition,
			final PreviewMode variant) {
		// The false flag only matters for the parent's own createContent and createGenerator, and
		// this class overrides both.
		super(false, enableCondition, clearCondition, variant);
	}

	@Override
	protected JComponent createContent() {
		// The duplex, extra document, logo cover, ink spreading and concept page settings are not
		// created here and stay null. For that reason the parent's createGenerator, which reads
		// several of them, must not be used for this page.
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
		// Created regardless of the integrated flag, and listed first so its pattern error comes
		// first in getValidationError.
		filenamePattern = createSwitchablePanel();
		optionList = new ArrayList<>();
		optionList.add(filenamePattern);
		optionList.add(questionInfo);
		optionList.add(pointsLabel);
		optionList.add(textLabel);
		optionList.add(scoreLabel);
		optionList.add(noteLabel);
		optionList.add(showNotes);
		optionList.add(showFooter);
		optionList.add(headerText);
		optionList.add(showPoints);
		optionList.add(extraText);
		optionList.add(dividerPosition);
		optionList.add(formName);
		optionList.add(sheetSize);
		optionList.add(lineSpacing);
		optionList.add(leftOffset);
		optionList.add(topOffset);

		optionList.add(headingSetting);
		optionList.add(courseName);

		optionList.add(showHeader);

		final ScrollablePanel panel = new ScrollablePanel(new LC().fill().wrapAfter(2),
				new AC().size(":200:300").gap().size(":400:750"));
		panel.setBackground(Application.getConfig().getPanelColor());

		// The title is shown unconditionally, unlike the parent, which hides it when ONLINE_PORTAL
		// is allowed.
		panel.add(GuiFactory.createLabel(getFinishError(), UiConstants.TITLE_FONT), new CC().spanX().gapBottom("unrel"));
		panel.add(
				GuiFactory.createLabel(Messages.getString("printexamintegrated.ti.first.page.head"),
						UiConstants.BODY_BOLD_FONT),
				new CC().spanX());
		headingSetting.addTo(panel);
		courseName.addTo(panel);
		lineSpacing.addTo(panel);
		panel.add(
				GuiFactory.createLabel(Messages.getString("printexamintegrated.ti.on.every.page"),
						UiConstants.BODY_BOLD_FONT),
				new CC().spanX().gapY("10", "0"));
		leftOffset.addTo(panel);
		topOffset.addTo(panel);
		showPoints.addTo(panel);
		extraText.addTo(panel);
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
		panel.add(Setting.createGenerationInfoLabel(), new CC().spanX().gapY("10", "0"));
		filenamePattern.addTo(panel);
		final JScrollPane scrollPane = GuiFactory.createScrollPane(panel,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		final ScrollablePanel tabPanel = new ScrollablePanel(new LC().fill().insetsAll("0"));
		tabPanel.add(scrollPane, new CC().grow().push());

		return tabPanel;
	}

	@Override
	public ExamLayout getPrintType() {
		return ExamLayout.PDF_FORM;
	}

	@Override
	SheetExporter createGenerator() {
		printSettings.setFormType(getPrintType());
		printSettings.setDividerPosition(dividerPosition.getValue());
		printSettings.setQuestionInfo(questionInfo.getValue());
		printSettings.setShowNotes(showNotes.getValue());
		printSettings.setShowPoints(showPoints.getValue());
		printSettings.setFormName(formName.getValue());
		printSettings.setFileBase(filenamePattern.getPatternText());
		printSettings.setMode(PdfCompositionMode.INDIVIDUAL);
		printSettings.setDuplexMode(DuplexAdjustment.NO_DUPLEX);
		printSettings.setExtraText((String) null);
		printSettings.setDocumentType(CalibrationPosition.EXTRA_DOCUMENT);
		printSettings.setShowFooter(showFooter.getValue());
		printSettings.setHeaderText(headerText.getValue());
		printSettings.setSheetSize(sheetSize.getValue());
		printSettings.setLeftOffset(leftOffset.getValue());
		printSettings.setTopOffset(topOffset.getValue());
		printSettings.setLineSpacing(lineSpacing.getValue());
		printSettings.setShowHeader(showHeader.getValue());
		return printSettings;
	}

	private static FilenamePatternSetting createSwitchablePanel() {
		return new SwitchablePanel();
	}

	@Override
	public String getErrorMessage() {
		if (KlausApplication.isTwoSheetPrint()) {
			return Messages.getString("printexamintegrated.er.forms.wrong.participants");
		}
		return null;
	}

	@Override
	String getWarning() {
		return getErrorMessage();
	}

	@Override
	protected TextSetting2 getPrintParam() {
		return RecoParams.answersheetFilepatternForms;
	}
}
