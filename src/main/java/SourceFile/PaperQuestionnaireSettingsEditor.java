/*
 * Edits one PaperSettings2 object through a Swing form with three tabs (first page, every page,
 * last page), a name field and, when questionnaire translation is allowed, a language picker. Each
 * translatable text is held in a TextSettingField buffer keyed by language, while the visible
 * fields show only currentLanguage. valueChanged copies the fields into the buffers, and
 * updateLanguageFields copies the buffers back into the fields. applyValue loads the model into
 * buffers and widgets, saveToQuestionnaire writes them back, and getErrorMessage checks the
 * placeholder variables of every text in every language. Programmatic updates are wrapped in
 * setEnabledFlag(false)/(true), and the listeners return early when isEnabled() is false.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Editor of the paper questionnaire settings.
 */
public class PaperQuestionnaireSettingsEditor extends
		AbstractModelEditor<PaperSettings2> {
	/** Logger */
	private static final Logger LOGGER = Logger
			.getLogger(PaperQuestionnaireSettingsEditor.class.getName());

	/** Icon for language-independent settings */
	private static final ImageIcon LANGUAGE_INDEPENDENT_ICON = ImageLoader
			.loadIconSized("tb_language_independent", SwingHelpers.TINY_ICON_SIZE);

	/* GUI elements */
	private JTabbedPane tabs;
	/**
	 * Model being edited. It is null before the first applyValue with a value and again after
	 * onHide. The logo handlers, applyLogoSizes, getErrorMessage and saveToQuestionnaire check for
	 * null before using it. Default settings are shown read-only and are neither validated nor
	 * saved.
	 */
	private PaperSettings2 settings;
	/**
	 * Opens the language selection dialog. It is only enabled while editing is in progress.
	 */
	private ActionButton languagesButton;
	/**
	 * Picks which language the text fields show. Its action listener flushes the old language's
	 * fields before currentLanguage changes, and getErrorMessage validates every language it
	 * holds.
	 */
	private LanguageComboBox languageBox;
	/**
	 * Languages of the edited settings. It is null until the first load;
	 * updateIncompleteTranslationsWarning and applyValue check for that. After
	 * loadFromQuestionnaire it is never empty, because the default language is added as a
	 * fallback. The language dialog refills this same list object in place instead of replacing
	 * it.
	 */
	private List<Language> languages;
	/**
	 * Language whose texts the visible fields show and into which valueChanged writes. It is null
	 * until applyValue picks the first language. While it is null, valueChanged, the language box
	 * and the logo handlers do nothing.
	 */
	private Language currentLanguage;
	/**
	 * Red label that lists the languages with incomplete translations. It is hidden while no
	 * language is incomplete.
	 */
	private JLabel translationWarningLabel;
	/**
	 * Reused set that is cleared and refilled on each warning update. Being a TreeSet, it lists
	 * the languages in a stable sorted order.
	 */
	private SortedSet<Language> incompleteLanguages = new TreeSet<>();
	private GenericTextField nameField;

	/**
	 * Fixed at construction. It decides which heading and header settings are used, whether the
	 * lecturer and tutor rows appear (NORMAL only), which variable lists apply, and which default
	 * evaluation the validation and the default texts resolve against.
	 */
	private QuestionnaireKind questionnaireType;
	/**
	 * Chooser and preview for the back logo, which is cleared through clearBackLogo. Unlike the
	 * left panel, it is created without a constructor argument.
	 */
	private PaperSettingsPanel rightLogoPanel;
	private JLabel rightLogoLabel;
	/**
	 * Size slider of the back logo. saveLogoSize stores its values as text in the logo's resource
	 * store, and loadLogoSize reads them back.
	 */
	private ImageSizeSlider rightLogoSlider;
	private ActionButton deleteRightLogoButton;
	private PaperSettingsPanel leftLogoPanel;
	private JLabel leftLogoLabel;
	private ImageSizeSlider leftLogoSlider;
	private ActionButton deleteLeftLogoButton;
	/**
	 * When selected, logos are kept per language instead of once under the canonical language.
	 * Only in this mode does updateIncompleteTranslationsWarning check the logos per language.
	 */
	private ListenedCheckBox perLanguageLogoBox;
	/**
	 * Each translatable text has a pair: an editing widget that holds only the current language's
	 * text, and a TextSettingField buffer that holds all languages and also supplies the row
	 * label.
	 */
	private TextArea introArea;
	private TextSettingField introTexts;
	private SpinnerField introFontSizeSpinner;
	private GenericTextField headingField;
	private TextSettingField headingTexts;
	private SpinnerField headingFontSizeSpinner;
	private AutoSizeComboBox headingAlignmentBox;
	private GenericTextField lecturerChoiceField;
	private TextSettingField lecturerChoiceTexts;
	private GenericTextField tutorChoiceField;
	private TextSettingField tutorChoiceTexts;
	private GenericTextField tutorField;
	private TextSettingField tutorTexts;
	private GenericTextField headerField;
	private TextSettingField headerTexts;
	/**
	 * Its row is shown only when headerLinesSetting does not match the database's condition, but
	 * its value is always saved.
	 */
	private SpinnerField pageCountSpinner;
	private GenericTextField footerField;
	private TextSettingField footerTexts;
	private SpinnerField headerFooterFontSizeSpinner;
	private SpinnerField catalogHeadingSizeSpinner;
	private SpinnerField subheadingSizeSpinner;
	private SpinnerField scaledHeadFootFontSizeSpinner;
	private SpinnerField explanationFontSizeSpinner;
	private SpinnerField normalFontSizeSpinner;
	private SpinnerField numberPatternFontSizeSpinner;
	private ListenedCheckBox printBordersBox;
	private ListenedCheckBox noBordersBelowMcBox;
	private ListenedCheckBox dashOtherAnswersBox;
	private ListenedCheckBox helpLinesBox;
	/**
	 * Enabled only while helpLinesBox is selected. Its value is stored as the line width only in
	 * that case; otherwise 0 is stored.
	 */
	private SpinnerField lineWidthSpinner;
	private AutoSizeComboBox questionAlignmentBox;
	private AutoSizeComboBox checkboxClearanceBox;
	/**
	 * Edits the value that saveToQuestionnaire stores with setColumnDividerPosition and that
	 * loadFromQuestionnaire restores from getColumnDividerPosition.
	 */
	private CheckboxPaddingEditor checkboxPaddingEditor;
	/**
	 * Created only when Initializer.isQuestorPro() returns true and null otherwise. Every use
	 * checks for null first. Its value is stored as the marking size.
	 */
	private InheritSelector hasBarcode;
	private GenericTextField multipleSelectionField;
	private TextSettingField multipleSelectionTexts;
	private TextSettingField dateQuestionTexts;
	private GenericTextField dateQuestionField;
	private TextSettingField dateMinTexts;
	private GenericTextField dateMinField;
	private TextSettingField dateMaxTexts;
	private GenericTextField dateMaxField;
	private TextSettingField dateMinMaxTexts;
	private GenericTextField dateMinMaxField;
	private GenericTextField numberQuestionField;
	private TextSettingField numberQuestionTexts;
	private GenericTextField numberRowLabelField;
	private TextSettingField numberRowLabelTexts;
	private GenericTextField numberRecoField;
	private TextSettingField numberRecoTexts;
	private GenericTextField numberRecoFormatField;
	private TextSettingField freetextSpecialTexts;
	private GenericTextField freetextSpecialField;
	private TextSettingField numberRecoFormatTexts;
	private GenericTextField freetextPublicField;
	private TextSettingField freetextPublicTexts;
	private GenericTextField pageNumberField;
	private TextSettingField pageNumberTexts;
	private TextArea rankingAllArea;
	private TextSettingField rankingAllTexts;
	private TextArea rankingExactArea;
	private TextSettingField rankingExactTexts;
	private TextArea rankingMinArea;
	private TextSettingField rankingMinTexts;
	private TextArea rankingOnlyOneArea;
	private TextSettingField rankingOnlyOneTexts;
	private TextArea rankingRangeArea;
	private TextSettingField rankingRangeTexts;
	private TextArea closingArea;
	private TextSettingField closingTexts;
	private SpinnerField closingFontSizeSpinner;

	/**
	 * Creates a new instance.
	 *
	 * @param type
	 *            Questionnaire type to edit
	 */
	public PaperQuestionnaireSettingsEditor(final QuestionnaireKind type) {
		// init creates every component that buildContent places. questionnaireType is assigned
		// before init because init reads it to choose the heading and header settings.
		super(false);
		this.questionnaireType = type;
		init();
		rebuild();
	}

	@Override
	protected MigLayout createLayout() {
		// One column filling the editor, at least 500px wide. The name row, the language row and
		// the tab pane each take a full row.
		return new MigLayout(new LC().fill().wrapAfter(1).minWidth("500px"));
	}

	/**
	 * Lays out the three tabs and the rows above them. A tab row is a label followed by a control,
	 * an info label and often a help or usage button, sharing one split cell. Settings whose
	 * condition matches the current database get no row at all. The split counts include the info
	 * labels from createInfoLabel, so those labels are added even when they show nothing.
	 */
	@Override
	protected void buildContent(final JPanel panel) {
		// First page
		ScrollablePanel firstPage = new ScrollablePanel(new LC().wrapAfter(2).fill(),
				new AC().align("right").gap().align("left"));

		// Both logo panels share one row: spanX with split(2) puts them side by side across both
		// columns.
		JPanel logoPanel = buildLogoPanel(leftLogoLabel, leftLogoPanel, leftLogoSlider, deleteLeftLogoButton);
		JPanel backLogoPanel = buildLogoPanel(rightLogoLabel, rightLogoPanel, rightLogoSlider, deleteRightLogoButton);
		firstPage.add(logoPanel, new CC().spanX().split(2));
		firstPage.add(backLogoPanel);
		if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
			// skip(1) leaves the label column empty so the checkbox lines up with the controls.
			// The box exists only when questionnaire translation is allowed.
			firstPage.add(perLanguageLogoBox, new CC().skip(1));
		}
		firstPage.add(headingTexts.label);
		// The heading field and its usage button share one cell. buildHelpText lists the keysFor
		// variables and returns null when there are none.
		addFieldRow(firstPage, headingField, "Hilfe zur Überschrift", evaluation -> buildHelpText(
				"Variablen in der Überschrift",
				"Das Programm ersetzt folgende Spezialvariablen in der "
						+ "Überschrift durch die jeweils aktuellen Werte:",
				""));

		firstPage.add(GuiFactory.createLabel2(PaperQuestionnaireSettings.headingFontSizeSetting.getLabel()));
		firstPage.add(headingFontSizeSpinner.getSpinner(), new CC().split(2));
		firstPage.add(createInfoLabel());
		firstPage.add(GuiFactory.createLabel2(PaperQuestionnaireSettings.headingAlignmentSetting.getLabel()));
		firstPage.add(headingAlignmentBox, new CC().split(2));
		firstPage.add(createInfoLabel());

		// flowY with split(2) stacks the usage button under the intro label in the label column.
		firstPage.add(introTexts.label, new CC().alignY("top").flowY().split(2));
		addLabelWithUsage(firstPage, "Hilfe zur Formatierung der Ausfüllanleitung",
				evaluation -> {
					// Conditions listed in the intro help. isQuestorPro() gives 'pseudonym'.
					// Otherwise, non-generic types get 'htg' (only with Feature.UEBUNGSGRUPPEN)
					// and 'hatUniversalToken'. A generic type outside that mode gets an empty
					// list.
					List<String> conditions = new ArrayList<String>();
					if (Initializer.isQuestorPro()) {
						conditions.add("pseudonym");

					} else if (questionnaireType != QuestionnaireKind.GENERIC) {
						if (Initializer.isFeatureAllowed(Feature.UEBUNGSGRUPPEN)) {
							conditions.add("htg");
						}
						conditions.add("hatUniversalToken");
					}
					// The respondent-variable note is added only when the evaluation has
					// respondent variables; otherwise it stays empty and adds nothing to the list.
					String respondentNote = "";
					if (evaluation.hasRespondentVariables()) {
						respondentNote = "<li>Befragtenvariablen</li>" + HtmlTags.wrapBold("Hinweis: ")
								+ "Befragtenvariablen werden in der Ausfüllanleitung "
								+ "nur dann ersetzt, wenn auch mindestens eine "
								+ "Befragtenvariable im Fragenkatalog verwendet wird.";
					}

					return HtmlTags.wrapHtml(HtmlTags.wrapH2("Ausfüllanleitung")
							+ "Dieser Text wird oben auf dem erzeugten Bogen "
							+ "abgedruckt, bevor die eigentlichen Fragenkataloge beginnen."
							+ "<br/><br/>" + PdfDocumentUtils.followingRulesNoteWithParagraph
							+ "<br/>" + "Folgende Variablen werden beim Erzeugen des Fragebogens "
							+ "automatisch ersetzt:<ul>"
							+ SettingSupport.buildHtml(getHeaderVariables()) + respondentNote + "</ul><br/>"
							+ "Verwendung von Bedingungen:" + SettingSupport.buildConditionHtml(conditions));
				});

		// The intro area is wrapped in a scroll pane that grows and pushes, so it takes the
		// remaining space of the first page.
		firstPage.add(
				GuiFactory.createScrollPane((Component) introArea),
				new CC().alignX("left").grow().push().minWidth("100"));

		firstPage.add(GuiFactory.createLabel2(PaperQuestionnaireSettings.introFontSizeSetting.getLabel()));
		firstPage.add(introFontSizeSpinner.getSpinner(), new CC().split(2));
		firstPage.add(createInfoLabel());

		// The lecturer choice, tutor choice and single tutor rows exist only for NORMAL
		// questionnaires. Even then, addSettingRow drops any of them whose condition matches the
		// database.
		if (questionnaireType == QuestionnaireKind.NORMAL) {
			addSettingRow(firstPage, PaperQuestionnaireSettings.lecturerChoiceTextSetting, lecturerChoiceField,
					lecturerChoiceTexts, null);
			addSettingRow(firstPage, PaperQuestionnaireSettings.tutorChoiceTextSetting, tutorChoiceField,
					tutorChoiceTexts, null);
			addSettingRow(firstPage, PaperQuestionnaireSettings.singleTutorTextSetting, tutorField, tutorTexts,
					null);
		}

		JScrollPane firstPageTab = GuiFactory.createScrollPane((Component) firstPage);
		firstPageTab.setBorder(BorderFactory.createEmptyBorder());
		tabs.addTab("Erste Seite", firstPageTab);

		// Each page
		ScrollablePanel eachPage = new ScrollablePanel(new LC().wrapAfter(1).fill());
		ScrollablePanel head = new ScrollablePanel(new LC().wrapAfter(2).fill(),
				new AC().align("right").gap().align("left"));
		head.add(headerTexts.label);
		// Header help lists respondent variables only when isQuestorPro() is true and the
		// participant type is a known subtype or pseudonymous. Otherwise the extra part stays
		// empty.
		addFieldRow(head, headerField, "Hilfe zur Kopfzeile", evaluation -> {
			String respondentHelp = "";
			if (Initializer.isQuestorPro()) {
				ParticipantType participantType = evaluation.getParticipantType();
				if (participantType.isKnownSubtype() || participantType == ParticipantType.PSEUDONYMOUS) {
					respondentHelp = "Es können zudem folgende befragtenspezifische "
							+ "Variablen verwendet werden:"
							+ HtmlTags.wrapUnorderedList(joinVariables(getRespondentVariables()));
				}
			}

			return buildHelpText("Variablen in der Kopfzeile",
					"Das Programm ersetzt folgende Spezialvariablen in der "
							+ "Kopfzeile durch die jeweils aktuellen Werte:",
					respondentHelp);
		});

		// Same rule as addSettingRow: the row is left out when headerLinesSetting matches the
		// current database's condition.
		if (!PaperQuestionnaireSettings.headerLinesSetting.matchesCondition(Application.getDatabase())) {
			head.add(GuiFactory.createLabel2(PaperQuestionnaireSettings.headerLinesSetting.getLabel()));
			head.add(pageCountSpinner.getSpinner(), new CC().split(2));
			head.add(createInfoLabel());
		}

		head.add(footerTexts.label);
		addFieldRow(head, footerField, "Hilfe zur Fußzeile", evaluation -> buildHelpText("Variablen in der Fußzeile",
				"Das Programm ersetzt folgende Spezialvariablen in der "
						+ "Fußzeile durch die jeweils aktuellen Werte:",
				""));

		head.add(GuiFactory.createLabel2(PaperQuestionnaireSettings.headerFooterFontSizeSetting.getLabel()));
		head.add(headerFooterFontSizeSpinner.getSpinner(), new CC().split(2));
		head.add(createInfoLabel());

		head.add(GuiFactory.createLabel2(PaperQuestionnaireSettings.catalogTitleFontSizeSetting.getLabel()));
		head.add(catalogHeadingSizeSpinner.getSpinner(), new CC().split(2));
		head.add(createInfoLabel());

		head.add(GuiFactory.createLabel2(PaperQuestionnaireSettings.sectionHeadingFontSizeSetting.getLabel()));
		head.add(subheadingSizeSpinner.getSpinner(), new CC().split(2));
		head.add(createInfoLabel());

		head.add(GuiFactory.createLabel2(PaperQuestionnaireSettings.scaleHeadingFontSizeSetting.getLabel()));
		head.add(scaledHeadFootFontSizeSpinner.getSpinner(), new CC().split(2));
		head.add(createInfoLabel());

		head.add(GuiFactory.createLabel2(PaperQuestionnaireSettings.explanationFontSizeSetting.getLabel()));
		head.add(explanationFontSizeSpinner.getSpinner(), new CC().split(2));
		head.add(createInfoLabel());

		head.add(GuiFactory.createLabel2(PaperQuestionnaireSettings.normalFontSizeSetting.getLabel()));
		head.add(normalFontSizeSpinner.getSpinner(), new CC().split(2));
		head.add(createInfoLabel());

		// The handwritten number font size row follows the same condition rule; the spinner value
		// is still saved when the row is hidden.
		if (!PaperQuestionnaireSettings.handwrittenNumberFontSizeSetting.matchesCondition(Application.getDatabase())) {
			head.add(GuiFactory.createLabel2(PaperQuestionnaireSettings.handwrittenNumberFontSizeSetting.getLabel()));
			head.add(numberPatternFontSizeSpinner.getSpinner(), new CC().split(2));
			head.add(createInfoLabel());
		}

		// All header, footer and font size rows sit in their own two-column panel so their labels
		// align, while the option rows below span the single column of eachPage.
		eachPage.add(head, new CC().grow());

		eachPage.add(printBordersBox, new CC().split(2));
		eachPage.add(createInfoLabel());
		// split(3) keeps the checkbox, its info label and its help button on one line.
		eachPage.add(noBordersBelowMcBox, new CC().split(3));
		eachPage.add(createInfoLabel());
		eachPage.add(GuiFactory.createHelpButton(PaperQuestionnaireSettings.noBorderMcSetting.getLabel(),
				PaperQuestionnaireSettings.noBorderMcSetting.getHelp()), new CC()
						.tag("right"));
		eachPage.add(dashOtherAnswersBox, new CC().split(3));
		eachPage.add(createInfoLabel());
		eachPage.add(GuiFactory.createHelpButton(PaperQuestionnaireSettings.dashedOtherBorderSetting
				.getLabel(), PaperQuestionnaireSettings.dashedOtherBorderSetting.getHelp()), new CC()
						.tag("right"));
		// split(5) keeps the checkbox, line count label, spinner, info label and help button on
		// one line. The help button reuses the checkbox text as its title.
		eachPage.add(helpLinesBox, new CC().split(5));
		eachPage.add(GuiFactory.createLabel2(PaperQuestionnaireSettings.dashLineCountSetting
				.getLabel()));
		eachPage.add(lineWidthSpinner.getSpinner());
		eachPage.add(createInfoLabel());
		eachPage.add(GuiFactory.createHelpButton(helpLinesBox.getText(), PaperQuestionnaireSettings
				.dashLineCountSetting.getHelp()), new CC().tag("right"));

		eachPage.add(GuiFactory.createLabel2(PaperQuestionnaireSettings.checkboxPaddingSetting
				.getLabel()), new CC().split(4));
		eachPage.add(checkboxClearanceBox);
		eachPage.add(createInfoLabel());
		eachPage.add(GuiFactory.createHelpButton(
				PaperQuestionnaireSettings.checkboxPaddingSetting.getLabel(),
				PaperQuestionnaireSettings.checkboxPaddingSetting.getHelp()), new CC()
						.tag("right"));
		// The marking size row appears only when init created hasBarcode.
		if (hasBarcode != null) {
			eachPage.add(GuiFactory.createLabel2(PaperQuestionnaireSettings.checkboxSizeSetting
					.getLabel()), new CC().split(4));
			eachPage.add(hasBarcode.getComboBox());
			eachPage.add(createInfoLabel());
			eachPage.add(GuiFactory.createHelpButton(
					PaperQuestionnaireSettings.checkboxSizeSetting.getLabel(),
					PaperQuestionnaireSettings.checkboxSizeSetting.getHelp()), new CC()
							.tag("right"));
		}

		eachPage.add(GuiFactory.createLabel2(PaperQuestionnaireSettings.questionAlignmentSetting
				.getLabel()), new CC().split(4));
		eachPage.add(questionAlignmentBox);
		eachPage.add(createInfoLabel());
		eachPage.add(GuiFactory.createHelpButton(
				PaperQuestionnaireSettings.questionAlignmentSetting.getLabel(),
				PaperQuestionnaireSettings.questionAlignmentSetting.getHelp()), new CC()
						.tag("right"));
		// This split(3) line holds only a label, an info label and a help button.
		// checkboxPaddingEditor is added to eachPage right after it.
		eachPage.add(GuiFactory.createLabel2(PaperQuestionnaireSettings.columnRatioSetting.getLabel()), new CC().split(3));
		eachPage.add(createInfoLabel());
		eachPage.add(GuiFactory.createHelpButton(
				PaperQuestionnaireSettings.columnRatioSetting.getLabel(),
				PaperQuestionnaireSettings.columnRatioSetting.getHelp()), new CC()
						.tag("right"));
		this.checkboxPaddingEditor.addTo(eachPage, 0);

		// With one column, addSettingRow puts each label on its own line and the field plus its
		// button on the next line.
		ScrollablePanel eachPageEditor = new ScrollablePanel(new LC().wrapAfter(1).fill(),
				new AC().fill());

		addSettingRow(eachPageEditor, PaperQuestionnaireSettings.multipleSelectionTextSetting, multipleSelectionField,
				multipleSelectionTexts, null);
		addSettingRow(eachPageEditor, PaperQuestionnaireSettings.dateQuestionTextSetting, dateQuestionField,
				dateQuestionTexts, null);
		addSettingRow(eachPageEditor, PaperQuestionnaireSettings.dateQuestionMinTextSetting, dateMinField,
				dateMinTexts, null);
		addSettingRow(eachPageEditor, PaperQuestionnaireSettings.dateQuestionMaxTextSetting, dateMaxField,
				dateMaxTexts, null);
		addSettingRow(eachPageEditor, PaperQuestionnaireSettings.dateQuestionMinMaxTextSetting, dateMinMaxField,
				dateMinMaxTexts, null);
		addSettingRow(eachPageEditor, PaperQuestionnaireSettings.numberQuestionTextSetting, numberQuestionField,
				numberQuestionTexts, null);
		addSettingRow(eachPageEditor, PaperQuestionnaireSettings.numberRowLabelSetting, numberRowLabelField,
				numberRowLabelTexts, null);
		addSettingRow(eachPageEditor, PaperQuestionnaireSettings.handwrittenNumberNoFormatTextSetting,
				numberRecoField, numberRecoTexts, null);
		addSettingRow(eachPageEditor, PaperQuestionnaireSettings.handwrittenNumberFormatTextSetting,
				numberRecoFormatField, numberRecoFormatTexts, null);
		addSettingRow(eachPageEditor, PaperQuestionnaireSettings.wildcardTextSetting, freetextSpecialField,
				freetextSpecialTexts, null);
		addSettingRow(eachPageEditor, PaperQuestionnaireSettings.publicFreetextTextSetting, freetextPublicField,
				freetextPublicTexts, null);
		addSettingRow(eachPageEditor, PaperQuestionnaireSettings.pageNumberTextSetting, pageNumberField,
				pageNumberTexts, null);
		// Ranking texts are multi-line areas, so addComponentRow wraps them in scroll panes.
		addComponentRow(eachPageEditor, PaperQuestionnaireSettings.rankingAllTextSetting, rankingAllArea,
				rankingAllTexts, null);
		addComponentRow(eachPageEditor, PaperQuestionnaireSettings.rankingExactTextSetting, rankingExactArea,
				rankingExactTexts, null);
		addComponentRow(eachPageEditor, PaperQuestionnaireSettings.rankingMinTextSetting, rankingMinArea,
				rankingMinTexts, null);
		addComponentRow(eachPageEditor, PaperQuestionnaireSettings.rankingRangeTextSetting, rankingRangeArea,
				rankingRangeTexts, null);
		addComponentRow(eachPageEditor, PaperQuestionnaireSettings.rankingOnlyOneTextSetting,
				rankingOnlyOneArea, rankingOnlyOneTexts, null);

		eachPage.add(eachPageEditor, new CC().grow());

		JScrollPane eachPageTab = GuiFactory.createScrollPane((Component) eachPage);
		eachPageTab.setBorder(BorderFactory.createEmptyBorder());
		tabs.addTab("Jede Seite", eachPageTab);

		// Final page
		ScrollablePanel finalPage = new ScrollablePanel(new LC().wrapAfter(2).fill(),
				new AC().align("right").gap().align("left"));

		// Stacked label and help button like the intro, but the help text comes from
		// buildFinalTextHelp.
		finalPage.add(closingTexts.label, new CC().alignY("top").flowY().split(2));
		addSettingLabel(finalPage, PaperQuestionnaireSettings.closingTextSetting,
				evaluation -> buildFinalTextHelp());

		finalPage.add(GuiFactory.createScrollPane((Component) closingArea),
				new CC().alignX("left").grow().push().minWidth("100"));
		finalPage.add(GuiFactory.createLabel2(PaperQuestionnaireSettings.closingFontSizeSetting.getLabel()));
		finalPage.add(closingFontSizeSpinner.getSpinner(), new CC().split(2));
		finalPage.add(createInfoLabel());
		JScrollPane finalPageTab = GuiFactory.createScrollPane((Component) finalPage);
		finalPageTab.setBorder(BorderFactory.createEmptyBorder());
		tabs.addTab("Letzte Seite", finalPageTab);

		// Name
		panel.add(GuiFactory.createLabel2("Name"),
				new CC().split(2));
		panel.add(nameField, new CC().growX());
		// Languages
		if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
			panel.add(GuiFactory.createLabel2("Zu bearbeitende Sprache"),
					new CC().split(3));
			panel.add(languageBox);
			panel.add(languagesButton);
			panel.add(translationWarningLabel, new CC().hideMode(3));
		}
		// Tab Panel
		panel.add(tabs, new CC().grow().push().alignX("left"));
	}

	/**
	 * Stacks the title, the preview and the slider's rows, then puts the choose and delete buttons
	 * side by side. The panel is transparent with a one-pixel border in the question border color.
	 */
	private JPanel buildLogoPanel(final JLabel title,
			final LogoChooser logo, final ImageSizeSlider slider,
			final ActionButton btn) {
		JPanel logoPanel = new JPanel(new MigLayout(new LC().wrapAfter(1)));
		logoPanel.add(title);
		logoPanel.add(logo.getImagePreview());
		slider.buildPanel(logoPanel, 1);
		logoPanel.add(logo.getChooseButton(), new CC().split(2).skip(1));
		logoPanel.add(btn);
		logoPanel.setOpaque(false);
		logoPanel.setBorder(BorderFactory.createLineBorder(
				ChartStyles.colorOf("question.border"), 1));
		return logoPanel;
	}

	/**
	 * Variables which can be inserted in the introduction text
	 *
	 * @return list of variables
	 */
	protected List<String> getIntroVariables() {
		// Allowed variables for the intro text: image field keys, the German image keys, the body
		// variables, and pseudonym field keys when isQuestorPro() is true. The list from
		// imageFieldKeys is extended in place. checkPrimaryTexts uses it.
		List<String> variables = SettingSupport.imageFieldKeys();
		variables.addAll(SettingSupport.germanImageKeys());
		variables.addAll(getBodyVariables());

		if (Initializer.isQuestorPro()) {
			variables.addAll(SettingSupport.pseudonymFieldKeys(Application.getDatabase(), false));
		}
		return variables;
	}

	/**
	 * Variables which can be inserted in the upper part of the paper questionnaire
	 *
	 * @return list of variables
	 */
	protected List<String> getHeaderVariables() {
		// Image field keys followed by keysFor(questionnaireType). The intro usage help lists
		// these.
		List<String> variables = SettingSupport.imageFieldKeys();
		variables.addAll(keysFor(questionnaireType));
		return variables;
	}

	/**
	 * Builds '<html><h2>title</h2>text<ul>variables</ul>additional</html>'. When keysFor yields no
	 * keys, it returns null instead of a help text with an empty list.
	 */
	private String buildHelpText(final String title, final String text,
			final String additional) {
		String variables = joinVariables(keysFor(questionnaireType));
		if (variables == null) {
			return null;
		}
		StringBuilder help = new StringBuilder("<html>");
		help.append(HtmlTags.wrapH2(title));
		help.append(text);

		help.append("<ul>");
		help.append(variables);
		help.append("</ul>");

		help.append(additional);
		help.append("</html>");
		return help.toString();
	}
    /**
     * Returns the field keys which can be inserted in requested questionnaires.
     *
     * @param type
     *            Questionnaire type to create fields for.
     * @return List of field keys
     */
	public static List<String> keysFor(QuestionnaireKind type) {
		// Picks exactly one base list. Generic types get the list questionnaire keys; otherwise
		// isQuestorPro() selects the database's survey keys, and any other case gets all field
		// keys. Print date keys are appended in every case. Each call builds a new LinkedList, so
		// callers may add to it.
		List<String> keys = new LinkedList<>();
		if (type == QuestionnaireKind.GENERIC) {
			keys.addAll(SettingSupport.listQuestionnaireKeys());
		} else if (Initializer.isQuestorPro()) {
			keys.addAll(SettingSupport.surveyKeys(Application.getDatabase(), false));
		}
		else {
			keys.addAll(SettingSupport.allFieldKeys(true));
		}
		keys.addAll(SettingSupport.printDateKeys());
		return keys;
	}

	private List<String> getBodyVariables() {
		// Variables allowed in body texts, chosen like keysFor. isQuestorPro() gives the category
		// token and project keys instead of survey keys. The remaining non-generic case adds the
		// dozent keys to all field keys. Print date keys always end the list.
		List<String> keys = new LinkedList<>();
		if (questionnaireType == QuestionnaireKind.GENERIC) {
			keys.addAll(SettingSupport.listQuestionnaireKeys());
		} else if (Initializer.isQuestorPro()){
			keys.addAll(SettingSupport.categoryTokenKeys(Application.getDatabase(), false));
			keys.addAll(SettingSupport.projectKeys(false));
		}
		else {
		    keys.addAll(SettingSupport.allFieldKeys(true));
		    keys.addAll(SettingSupport.dozentKeys());
		}
		keys.addAll(SettingSupport.printDateKeys());
		return keys;
	}

	private List<String> getRespondentVariables() {
		// Pseudonym field keys of the current database. Header help and validation add them only
		// when isQuestorPro() is true.
		return SettingSupport.pseudonymFieldKeys(Application.getDatabase(), false);
	}

	private String joinVariables(final List<String> variables) {
		// Returns null instead of an empty list, which buildHelpText turns into a null help text.
		return variables.isEmpty() ? null : SettingSupport.buildHtml(variables);
	}

	private static void addFieldRow(final ScrollablePanel panel,
			final GenericTextField field, final String label,
			final UsageProvider provider) {
		// The field grows horizontally. When a provider is given, split(2) is set so that a usage
		// button titled with the given label follows the field.
		CC constraints = new CC().growX().pushX();
		panel.add(field, constraints);
		if (provider != null) {
			constraints.setSplit(2);
			addLabelWithUsage(panel, label, provider);
		}
	}

	private static Component addLabelWithUsage(
			final ScrollablePanel panel,
			final String label, final UsageProvider provider) {
		// The usage button builds its help from the provider, which receives an evaluation and
		// returns HTML.
		return panel.add(GuiFactory.createUsageButton(label, provider));
	}

	private String buildFinalTextHelp() {
		// Help for the closing text: what it is for, the formatting rules note, and the keysFor
		// variables as a list. Unlike buildHelpText, it does not return null.
		return "<html><h2>Schlusstext</h2>Dies"
				+ "er Text wird nach den Fragen auf dem Bogen abgedruckt. Er "
				+ "eignet sich z.B. dafür, für die Teilnahme zu danken.<h2>For"
				+ "matierungsregeln:</h2>" + PdfDocumentUtils.followingRulesNoteWithParagraph
				+ "<br>Folgende Variablen stehen Ihnen zu"
				+ "r Verfügung:<ul>" + SettingSupport.buildHtml(keysFor(questionnaireType))
				+ "</ul></html>";
	}

	private static JLabel createInfoLabel() {
		// Always returns a label, because the split cells in buildContent count it. Without the
		// translation feature it stays blank. With the feature it shows the shared
		// language-independent icon and a tooltip marking the setting as the same for every
		// language.
		JLabel label = GuiFactory.createLabel2((String) null);
		if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
			label.setIcon(LANGUAGE_INDEPENDENT_ICON);
			label.setToolTipText("Diese Einstellung ist sprachunabhän" + "gig");
		}
		return label;
	}

	private static void addSettingRow(final ScrollablePanel panel, final Setting2 setting,
			final JComponent component, final TextSettingField title, final UsageProvider provider) {
		// A setting whose condition matches the current database gets no row and no components.
		// Otherwise the buffer's label comes first, then the field grows in a cell it shares with
		// the button.
		if (setting.matchesCondition(Application.getDatabase())) {
			return;
		}
		panel.add(title.label);
		panel.add(component, new CC().growX().pushX().split(2));
		addSettingLabel(panel, setting, provider);
	}

	private static void addComponentRow(final ScrollablePanel panel, final Setting2 setting,
			final JComponent component, final TextSettingField title, final UsageProvider provider) {
		// Same as addSettingRow, but for multi-line areas, which are wrapped in a scroll pane
		// first.
		if (setting.matchesCondition(Application.getDatabase())) {
			return;
		}
		panel.add(title.label);
		panel.add(GuiFactory.createScrollPane((Component) component), new CC().growX().pushX().split(2));
		addSettingLabel(panel, setting, provider);
	}

	private static Component addSettingLabel(
			final ScrollablePanel panel,
			final Setting2 setting,
			final UsageProvider provider) {
		// Without a provider, a static help button shows the setting's usage text. With one, a
		// usage button computes the help for an evaluation. In buildContent, every call passes
		// null except the one for the closing text.
		if (provider == null) {
			return panel.add(GuiFactory.createHelpButton(setting.getName(),
					setting.getUsageText()));
		}
		return panel.add(GuiFactory.createUsageButton(
				setting.getName(), provider));
	}

	@Override
	public void initComponents() {
		// Needed methods are called in init()
	}

	public void onHide() {
		// Drops the model reference, so later logo handlers, saving and validation see null and
		// return early.
		settings = null;
	}

	private void updateIncompleteTranslationsWarning() {
		// Recomputes which languages lack a translation and shows them in translationWarningLabel.
		// It does nothing without the translation feature or before languages are loaded. Each
		// text buffer reports its incomplete languages, and all of them are merged into the sorted
		// set. The logos add to the set only in per-language mode.
		if (!Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N) || languages == null) {
			return;
		}

		incompleteLanguages.clear();
		incompleteLanguages.addAll(introTexts.findIncompleteLanguages(languages));
		incompleteLanguages.addAll(headingTexts.findIncompleteLanguages(languages));

		// A language counts as missing when either of its logos is absent. Example: languages de
		// and en, de has both logos, en only the left one. Then missing={en} and filled={de}, both
		// labels get a warning tooltip, and en is marked incomplete.
		if (perLanguageLogoBox.isSelected()) {
			Set<Language> missing = new HashSet<>();
			Set<Language> filled = new HashSet<>();
			for (Language language : languages) {
				if (settings.getLogo(language) == null
						|| settings.getBackLogo(language) == null) {
					missing.add(language);
				} else {
					filled.add(language);
				}
			}

			showLanguageWarning(leftLogoLabel, missing, filled);
			showLanguageWarning(rightLogoLabel, missing, filled);

			// When no language has both logos, the missing languages are not reported as
			// incomplete, so having no logos at all raises no warning.
			if (!filled.isEmpty()) {
				incompleteLanguages.addAll(missing);
			}
		} else {
			// Without per-language logos, one shared logo is used, so earlier warning icons and
			// tooltips are removed from both labels.
			leftLogoLabel.setIcon(null);
			leftLogoLabel.setToolTipText(null);
			rightLogoLabel.setIcon(null);
			rightLogoLabel.setToolTipText(null);
		}

		// Lecturer and tutor texts are checked only for non-generic types.
		if (questionnaireType != QuestionnaireKind.GENERIC) {
			incompleteLanguages.addAll(lecturerChoiceTexts.findIncompleteLanguages(languages));
			incompleteLanguages.addAll(tutorChoiceTexts.findIncompleteLanguages(languages));
			incompleteLanguages.addAll(tutorTexts.findIncompleteLanguages(languages));
		}
		incompleteLanguages.addAll(headerTexts.findIncompleteLanguages(languages));
		incompleteLanguages.addAll(footerTexts.findIncompleteLanguages(languages));
		incompleteLanguages.addAll(multipleSelectionTexts.findIncompleteLanguages(languages));
		incompleteLanguages.addAll(dateQuestionTexts.findIncompleteLanguages(languages));
		incompleteLanguages.addAll(dateMinTexts.findIncompleteLanguages(languages));
		incompleteLanguages.addAll(dateMaxTexts.findIncompleteLanguages(languages));
		incompleteLanguages.addAll(dateMinMaxTexts.findIncompleteLanguages(languages));
		incompleteLanguages.addAll(numberQuestionTexts.findIncompleteLanguages(languages));
		incompleteLanguages.addAll(numberRowLabelTexts.findIncompleteLanguages(languages));
		incompleteLanguages.addAll(numberRecoTexts.findIncompleteLanguages(languages));
		incompleteLanguages.addAll(numberRecoFormatTexts.findIncompleteLanguages(languages));
		incompleteLanguages.addAll(freetextSpecialTexts.findIncompleteLanguages(languages));
		incompleteLanguages.addAll(freetextPublicTexts.findIncompleteLanguages(languages));
		incompleteLanguages.addAll(pageNumberTexts.findIncompleteLanguages(languages));
		incompleteLanguages.addAll(rankingAllTexts.findIncompleteLanguages(languages));
		incompleteLanguages.addAll(rankingExactTexts.findIncompleteLanguages(languages));
		incompleteLanguages.addAll(rankingMinTexts.findIncompleteLanguages(languages));
		incompleteLanguages.addAll(rankingOnlyOneTexts.findIncompleteLanguages(languages));
		incompleteLanguages.addAll(rankingRangeTexts.findIncompleteLanguages(languages));
		incompleteLanguages.addAll(closingTexts.findIncompleteLanguages(languages));

		// When every language is complete, the label is emptied and hidden.
		if (incompleteLanguages.isEmpty()) {
			translationWarningLabel.setText(null);
			translationWarningLabel.setVisible(false);
		} else {
			translationWarningLabel.setText(
					HtmlTags.wrapHtml("Folgende Sprachen haben unvollständig"
							+ "e Übersetzungen:<br/>"
							+ Language.buildLanguageEnumString(incompleteLanguages)));
			translationWarningLabel.setVisible(true);
		}
	}

	/**
	 * Clears the stored text of the given languages in every text buffer. The language dialog
	 * calls it for removed languages. Logos are not touched here.
	 */
	private void resetLanguages(final Collection<Language> languageCollection) {
		for (Language language : languageCollection) {
			introTexts.clearLanguage(language);
			headingTexts.clearLanguage(language);
			lecturerChoiceTexts.clearLanguage(language);
			tutorChoiceTexts.clearLanguage(language);
			tutorTexts.clearLanguage(language);
			headerTexts.clearLanguage(language);
			footerTexts.clearLanguage(language);
			multipleSelectionTexts.clearLanguage(language);
			dateQuestionTexts.clearLanguage(language);
			dateMinTexts.clearLanguage(language);
			dateMaxTexts.clearLanguage(language);
			dateMinMaxTexts.clearLanguage(language);
			numberQuestionTexts.clearLanguage(language);
			numberRowLabelTexts.clearLanguage(language);
			numberRecoTexts.clearLanguage(language);
			freetextSpecialTexts.clearLanguage(language);
			numberRecoFormatTexts.clearLanguage(language);
			freetextPublicTexts.clearLanguage(language);
			pageNumberTexts.clearLanguage(language);
			rankingAllTexts.clearLanguage(language);
			rankingExactTexts.clearLanguage(language);
			rankingMinTexts.clearLanguage(language);
			rankingOnlyOneTexts.clearLanguage(language);
			rankingRangeTexts.clearLanguage(language);
			closingTexts.clearLanguage(language);
		}
	}

	@Override
	public void init() {
		// Creates every component and wires its listeners; buildContent only places them. Most
		// widgets receive this editor as their listener.
		nameField = createSingleLineField();
		languageBox = new LanguageComboBox();
		languageBox.addActionListener(event -> {
			// Ignored during programmatic updates and before any language is loaded.
			if (!isEnabled() || currentLanguage == null) {
				return;
			}
			// Order matters. Logo sizes and field texts are saved while currentLanguage still
			// names the old language. Switching first would write the fields still showing the old
			// language into the new language's buffers.
			applyLogoSizes();
			valueChanged();

			currentLanguage = (Language) languageBox.getSelectedItem();
			updateLanguageFields();
		});

		translationWarningLabel = GuiFactory.createLabel();
		translationWarningLabel.setForeground(Color.RED.darker());

		languagesButton = GuiFactory.createButton("Sprachen auswählen");
		LanguageSelectionDialog languageDialog = new LanguageSelectionDialog();

		// Applies the dialog's choice with listeners muted. Example: languages [de, en] and
		// selection [en, fr] give added={fr} and removed={de}. fr gets default texts where none
		// are set, and de's texts are cleared.
		languageDialog.setSubmitListener((SubmitListener3) () -> {
			setEnabledFlag(false);
			Language lang = currentLanguage;
			List<Language> selected = languageDialog
					.getSelectedLanguages();
			Set<Language> added = new HashSet<>(
					selected);
			added.removeAll(languages);

			Set<Language> removed = new HashSet<>(
					languages);
			removed.removeAll(selected);

			languages.clear();
			languages.addAll(selected);
			languageBox.setLanguages(languages, null);

			loadLanguageTexts(added);
			resetLanguages(removed);

			// If the previous language is still chosen, it is reselected while the flag is off, so
			// the fields keep showing it. Otherwise the first chosen language becomes current,
			// which needs the dialog to return at least one language.
			if (languages.contains(lang)) {
				languageBox.setSelectedItem(lang);
			} else {
				languageBox.setSelectedIndex(0);
				currentLanguage = languages.get(0);
				updateLanguageFields();
			}
			setEnabledFlag(true);
		});

		languagesButton.addActionListener(event -> {
			// Pre-selects the current languages so the dialog starts from the present state.
			languageDialog.setSelectedLanguages(languages);
			ActionRunner.execute(languageDialog);
		});

		tabs = new JTabbedPane();
		// Switching tabs runs valueChanged, which flushes the visible fields into the buffers.
		tabs.addChangeListener(event -> {
			if (!isEnabled()) {
				return;
			}
			valueChanged();
		});

		leftLogoPanel = new PaperSettingsPanel(true);
		// After a logo has been chosen, the slider is refreshed and the delete button is enabled.
		leftLogoPanel
				.setSuccessListener(() -> {
					leftLogoSlider.update();
					deleteLeftLogoButton.setEnabled(true);
				});

		leftLogoLabel = GuiFactory.createLabel2(PaperQuestionnaireSettings.leftLogoSetting.getLabel());

		leftLogoSlider = new ImageSizeSlider(leftLogoPanel.getImagePreview(), 20.0, 80.0, 5.0,
				40.0);
		leftLogoSlider.setListener(this);

		deleteLeftLogoButton = GuiFactory.createButton("Linkes Logo löschen");
		deleteLeftLogoButton.addActionListener(event -> {
			// Does nothing after onHide, before a language is loaded, or during programmatic
			// updates. The per-language flag is passed on to clearLogo.
			if (!isEnabled() || settings == null || currentLanguage == null) {
				return;
			}
			settings.clearLogo(currentLanguage, perLanguageLogoBox.isSelected());
			leftLogoPanel.clear();
			deleteLeftLogoButton.setEnabled(false);
		});

		rightLogoPanel = new PaperSettingsPanel();
		rightLogoPanel
				.setSuccessListener(() -> {
					rightLogoSlider.update();
					deleteRightLogoButton.setEnabled(true);
				});

		rightLogoLabel = GuiFactory.createLabel2(PaperQuestionnaireSettings.rightLogoSetting.getLabel());

		rightLogoSlider = new ImageSizeSlider(rightLogoPanel.getImagePreview(), 20.0, 80.0, 5.0,
				40.0);
		rightLogoSlider.setListener(this);

		deleteRightLogoButton = GuiFactory.createButton("Rechtes Logo löschen");
		deleteRightLogoButton.addActionListener(event -> {
			if (!isEnabled() || settings == null || currentLanguage == null) {
				return;
			}
			settings.clearBackLogo(currentLanguage, perLanguageLogoBox.isSelected());
			rightLogoPanel.clear();
			deleteRightLogoButton.setEnabled(false);
		});

		// Switching the logo mode re-stores each existing logo under the new mode. The file,
		// content and title come from the canonical language. Each panel is then re-initialized
		// for the language that resolveLanguage returns for this mode.
		perLanguageLogoBox = GuiFactory.createOptionBox(PaperQuestionnaireSettings.perLanguageLogoSetting.getLabel(), () -> {
			if (!isEnabled() || settings == null || currentLanguage == null) {
				return;
			}
			boolean selected = perLanguageLogoBox.isSelected();

			LogoEntry logo = settings.getLogo(currentLanguage);
			if (logo != null) {
				settings.setLogoWithMode(currentLanguage,
						logo.getFile(Language.CANONICAL_LANGUAGE),
						logo.getContent(Language.CANONICAL_LANGUAGE),
						logo.getTitle(Language.CANONICAL_LANGUAGE),
						selected);
			}
			leftLogoPanel.initialize(settings, settings.resolveLanguage(currentLanguage, selected));

			LogoEntry backLogo = settings.getBackLogo(currentLanguage);
			if (backLogo != null) {
				settings.setBackLogoWithMode(currentLanguage,
						backLogo.getFile(Language.CANONICAL_LANGUAGE),
						backLogo.getContent(Language.CANONICAL_LANGUAGE),
						backLogo.getTitle(Language.CANONICAL_LANGUAGE),
						selected);
			}
			rightLogoPanel.initialize(settings, settings.resolveLanguage(currentLanguage, selected));
		});

		introArea = GuiFactory.createTextArea(10, 10, this);

		introTexts = new TextSettingField(PaperQuestionnaireSettings.introSetting);
		introFontSizeSpinner = createTextField();
		headingField = createSingleLineField();
		// NORMAL questionnaires use headingSetting and all other types use genericHeadingSetting.
		// The header, the validation and loadLanguageTexts make the same choice.
		headingTexts = new TextSettingField(questionnaireType == QuestionnaireKind.NORMAL ?
				PaperQuestionnaireSettings.headingSetting : PaperQuestionnaireSettings.genericHeadingSetting);
		headingFontSizeSpinner = createTextField();
		headingAlignmentBox = GuiFactory
				.createActionBox(this);
		headingAlignmentBox
				.setItemArray(TextAlignment
						.values());
		lecturerChoiceField = createSingleLineField();
		lecturerChoiceTexts = new TextSettingField(PaperQuestionnaireSettings.lecturerChoiceTextSetting);
		tutorChoiceField = createSingleLineField();
		tutorChoiceTexts = new TextSettingField(PaperQuestionnaireSettings.tutorChoiceTextSetting);
		tutorField = createSingleLineField();
		tutorTexts = new TextSettingField(PaperQuestionnaireSettings.singleTutorTextSetting);
		headerField = createSingleLineField();
		pageCountSpinner = GuiFactory.createNumberSpinner(1, 1, 5,
				this);
		headerTexts = new TextSettingField(questionnaireType == QuestionnaireKind.NORMAL ?
				PaperQuestionnaireSettings.headerSetting : PaperQuestionnaireSettings.genericHeaderSetting);
		footerField = createSingleLineField();
		footerTexts = new TextSettingField(PaperQuestionnaireSettings.footerSetting);
		headerFooterFontSizeSpinner = createTextField();
		catalogHeadingSizeSpinner = createTextField();
		subheadingSizeSpinner = createTextField();
		scaledHeadFootFontSizeSpinner = createTextField();
		explanationFontSizeSpinner = createTextField();
		normalFontSizeSpinner = createTextField();
		numberPatternFontSizeSpinner = createTextField();
		printBordersBox = GuiFactory.createOptionBox(PaperQuestionnaireSettings.borderSetting.getLabel(),
				this);
		noBordersBelowMcBox = GuiFactory.createOptionBox(PaperQuestionnaireSettings.noBorderMcSetting.getLabel(),
				this);
		dashOtherAnswersBox = GuiFactory.createOptionBox(PaperQuestionnaireSettings.dashedOtherBorderSetting
				.getLabel(), this);

		questionAlignmentBox = GuiFactory.createActionBox(this);
		questionAlignmentBox
				.setItemArray(TextAlignment.values());

		checkboxClearanceBox = GuiFactory.createActionBox(this);
		checkboxClearanceBox
				.setItemArray(CheckboxClearance.values());

		this.checkboxPaddingEditor = new CheckboxPaddingEditor(false, null);

		helpLinesBox = GuiFactory.createOptionBox("Hilfslinien in Freitextfeldern anzeigen",
				this);

		// Its enabled state follows helpLinesBox through the change listener below, starting from
		// the box's current state.
		lineWidthSpinner = GuiFactory.createNumberSpinner(1, 1, 5, null);
		lineWidthSpinner.setEnabled(helpLinesBox.isSelected());

		helpLinesBox.setChangeListener(() -> lineWidthSpinner.setEnabled(helpLinesBox.isSelected()));

		multipleSelectionField = createSingleLineField();

		multipleSelectionTexts = new TextSettingField(PaperQuestionnaireSettings.multipleSelectionTextSetting);

		dateQuestionField = createSingleLineField();
		dateQuestionTexts = new TextSettingField(PaperQuestionnaireSettings.dateQuestionTextSetting);

		dateMinField = createSingleLineField();
		dateMinTexts = new TextSettingField(PaperQuestionnaireSettings.dateQuestionMinTextSetting);

		dateMaxField = createSingleLineField();
		dateMaxTexts = new TextSettingField(PaperQuestionnaireSettings.dateQuestionMaxTextSetting);

		dateMinMaxField = createSingleLineField();
		dateMinMaxTexts = new TextSettingField(PaperQuestionnaireSettings.dateQuestionMinMaxTextSetting);

		numberQuestionField = createSingleLineField();
		numberQuestionTexts = new TextSettingField(PaperQuestionnaireSettings.numberQuestionTextSetting);

		numberRowLabelField = createSingleLineField();
		numberRowLabelTexts = new TextSettingField(PaperQuestionnaireSettings.numberRowLabelSetting);

		numberRecoField = createSingleLineField();
		numberRecoTexts = new TextSettingField(PaperQuestionnaireSettings.handwrittenNumberNoFormatTextSetting);

		numberRecoFormatField = createSingleLineField();
		numberRecoFormatTexts = new TextSettingField(PaperQuestionnaireSettings.handwrittenNumberFormatTextSetting);

		freetextSpecialField = createSingleLineField();
		freetextSpecialTexts = new TextSettingField(PaperQuestionnaireSettings.wildcardTextSetting);

		freetextPublicField = createSingleLineField();
		freetextPublicTexts = new TextSettingField(PaperQuestionnaireSettings.publicFreetextTextSetting);

		pageNumberField = createSingleLineField();
		pageNumberTexts = new TextSettingField(PaperQuestionnaireSettings.pageNumberTextSetting);

		rankingAllArea = createMultiLineField();
		rankingAllTexts = new TextSettingField(PaperQuestionnaireSettings.rankingAllTextSetting);

		rankingExactArea = createMultiLineField();
		rankingExactTexts = new TextSettingField(PaperQuestionnaireSettings.rankingExactTextSetting);

		rankingMinArea = createMultiLineField();
		rankingMinTexts = new TextSettingField(PaperQuestionnaireSettings.rankingMinTextSetting);

		rankingOnlyOneArea = createMultiLineField();
		rankingOnlyOneTexts = new TextSettingField(PaperQuestionnaireSettings.rankingOnlyOneTextSetting);

		rankingRangeArea = createMultiLineField();
		rankingRangeTexts = new TextSettingField(PaperQuestionnaireSettings.rankingRangeTextSetting);

		// The marking size selector is created only when isQuestorPro() is true.
		if (Initializer.isQuestorPro()) {
			hasBarcode = InheritSelector.withoutInherit();
		}

		closingArea = GuiFactory.createTextArea(10, 10, this);
		closingTexts = new TextSettingField(PaperQuestionnaireSettings.closingTextSetting);

		closingFontSizeSpinner = createTextField();

	}

	/**
	 * Shared factory for the font size spinners; each gets this editor as its listener.
	 */
	private SpinnerField createTextField() {
		return GuiFactory.createNumberSpinner(1, 1,
				100, this);
	}

	private GenericTextField createSingleLineField() {
		return GuiFactory.createSizedField(30,
				1000, this);
	}

	private TextArea createMultiLineField() {
		return GuiFactory.createLimitedTextArea(2, 1, 4000,
				this);
	}

	@Override
	public String getTitle() {
		return "Papierfragebogeneinstellungen bearbeiten";
	}

	/** Creates a suffix for a text setting when there are several languages */
	protected static String languageSuffix(List<Language> languageList, Language language) {
		// Adds the language's display name in parentheses only when more than one language is
		// edited, so single-language messages stay unqualified. Example: for [de] the suffix is
		// empty; for [de, en] and en it is ' (' + en's display name + ')'.
		return languageList.size() > 1 ? " (" + language.getDisplayName() + ")" : "";
	}

	/**
	 * Validates the first-page texts for each language and appends one list item per problem to
	 * result.
	 */
	private void checkPrimaryTexts(final List<String> variables,
			final List<Language> languageList, final StringBuffer result) {
		// Intro
		for (Language language : languageList) {
			// The intro uses its own allowed list from getIntroVariables, rebuilt for each
			// language, instead of the shared variables.
			checkInvalidVariables(introTexts, PaperQuestionnaireSettings.introSetting, getIntroVariables(),
					languageList, result, language);
		}

		// Main heading
		for (Language language : languageList) {
			if (questionnaireType == QuestionnaireKind.NORMAL) {
				// The heading is checked against the shared variables, under the setting that
				// matches the type.
				checkInvalidVariables(headingTexts, PaperQuestionnaireSettings.headingSetting, variables,
						languageList, result, language);
			}
			else {
				checkInvalidVariables(headingTexts, PaperQuestionnaireSettings.genericHeadingSetting, variables,
						languageList, result, language);
			}
		}

		// Choices
		checkTextFlagged(lecturerChoiceTexts, PaperQuestionnaireSettings.lecturerChoiceTextSetting,
				questionnaireType, languageList, result);
		// Choice texts allow no variables at all. checkTextFlagged skips them when their setting's
		// condition matches the type's default evaluation.
		checkTextFlagged(tutorChoiceTexts, PaperQuestionnaireSettings.tutorChoiceTextSetting,
				questionnaireType, languageList, result);

		// Tutor text
		for (Language language : languageList) {
			// The single tutor text may use only the displayname variable.
			checkInvalidVariables(tutorTexts, PaperQuestionnaireSettings.singleTutorTextSetting,
					java.util.Collections.singletonList("displayname"), languageList, result, language);
		}
	}

	/**
	 * Validates the every-page texts. Texts that need placeholders follow one pattern: blank texts
	 * are skipped, unknown variables are reported, and each required variable must appear exactly
	 * once.
	 */
	private void checkSecondaryTexts(final List<String> variables,
			final List<Language> languageList, final StringBuffer result) {

		// Header and footer
		for (Language language : languageList) {
			if (questionnaireType == QuestionnaireKind.NORMAL) {
				// Header and footer are checked against the shared variables; the header setting
				// depends on the type, as in layout and loading.
				checkInvalidVariables(headerTexts, PaperQuestionnaireSettings.headerSetting, variables,
						languageList, result, language);
			}
			else {
				checkInvalidVariables(headerTexts, PaperQuestionnaireSettings.genericHeaderSetting, variables,
						languageList, result, language);
			}
		}
		for (Language language : languageList) {
			checkInvalidVariables(footerTexts, PaperQuestionnaireSettings.footerSetting, variables, languageList,
					result, language);
		}

		// Multiple selection
		checkTextFlagged(multipleSelectionTexts, PaperQuestionnaireSettings.multipleSelectionTextSetting,
				questionnaireType, languageList, result);

		// Date Question Texts
		if (!PaperQuestionnaireSettings.dateQuestionTextSetting.matchesCondition(questionnaireType.resolveDefault())) {
			// Checked only when the setting's condition does not match the type's default
			// evaluation. A blank text is skipped before any check.
			for (Language language : languageList) {
				String text = dateQuestionTexts.getText(language);
				if (Stuff.isBlank(text, true)) {
					continue;
				}

				// Only format is allowed, and it must appear exactly once.
				checkInvalidVariables(dateQuestionTexts, PaperQuestionnaireSettings.dateQuestionTextSetting,
						java.util.Arrays.asList("format"), languageList, result, language);
				checkVariableContained(result, PaperQuestionnaireSettings.dateQuestionTextSetting.getLabel()
						+ languageSuffix(languageList, language), "format",
						text);
			}
		}

		if (!PaperQuestionnaireSettings.dateQuestionMinTextSetting.matchesCondition(questionnaireType.resolveDefault())) {
			for (Language language : languageList) {
				String text = dateMinTexts.getText(language);
				if (Stuff.isBlank(text, true)) {
					continue;
				}

				checkInvalidVariables(dateMinTexts, PaperQuestionnaireSettings.dateQuestionMinTextSetting,
						java.util.Arrays.asList("format", "min"),
						languageList, result, language);

				String prefix = PaperQuestionnaireSettings.dateQuestionMinTextSetting.getLabel()
						+ languageSuffix(languageList, language);
				// A min date text must contain min and format exactly once each. Example: 'ab
				// $$min$$ ($$format$$)' passes, while a text with $$min$$ twice gets the 'nur
				// einmal' message.
				checkVariableContained(result, prefix, "min", text);
				checkVariableContained(result, prefix, "format", text);
			}
		}
		if (!PaperQuestionnaireSettings.dateQuestionMaxTextSetting.matchesCondition(questionnaireType.resolveDefault())) {
			for (Language language : languageList) {
				String text = dateMaxTexts.getText(language);
				if (Stuff.isBlank(text, true)) {
					continue;
				}

				checkInvalidVariables(dateMaxTexts, PaperQuestionnaireSettings.dateQuestionMaxTextSetting,
						java.util.Arrays.asList("format", "max"),
						languageList, result, language);

				String prefix = PaperQuestionnaireSettings.dateQuestionMaxTextSetting.getLabel()
						+ languageSuffix(languageList, language);
				// Max date texts mirror the min case, with max in place of min.
				checkVariableContained(result, prefix, "max", text);
				checkVariableContained(result, prefix, "format", text);
			}
		}
		if (!PaperQuestionnaireSettings.dateQuestionMinMaxTextSetting.matchesCondition(questionnaireType.resolveDefault())) {
			for (Language language : languageList) {
				String text = dateMinMaxTexts.getText(language);
				if (Stuff.isBlank(text, true)) {
					continue;
				}

				checkInvalidVariables(dateMinMaxTexts, PaperQuestionnaireSettings.dateQuestionMinMaxTextSetting,
						Arrays.asList("format", "min", "max"), languageList,
						result, language);

				String prefix = PaperQuestionnaireSettings.dateQuestionMinMaxTextSetting.getLabel()
						+ languageSuffix(languageList, language);
				// The range text needs min, max and format, each exactly once.
				checkVariableContained(result, prefix, "min", text);
				checkVariableContained(result, prefix, "max", text);
				checkVariableContained(result, prefix, "format", text);
			}
		}

		// The number question check has no condition gate. min and max must each appear exactly
		// once.
		List<String> minMax = Arrays.asList("min", "max");
		for (Language language : languageList) {
			String text = numberQuestionTexts.getText(language);
			if (Stuff.isBlank(text, true)) {
				continue;
			}

			checkInvalidVariables(numberQuestionTexts, PaperQuestionnaireSettings.numberQuestionTextSetting,
					minMax, languageList, result, language);
			String prefix = PaperQuestionnaireSettings.numberQuestionTextSetting.getLabel()
					+ languageSuffix(languageList, language);
			checkVariableContained(result, prefix, "min", text);
			checkVariableContained(result, prefix, "max", text);
		}
		// Handwritten number texts without a format use the same min/max rule, but only when their
		// condition does not match.
		if (!PaperQuestionnaireSettings.handwrittenNumberNoFormatTextSetting.matchesCondition(questionnaireType.resolveDefault())) {
			for (Language language : languageList) {
				String text = numberRecoTexts.getText(language);
				if (Stuff.isBlank(text, true)) {
					continue;
				}

				checkInvalidVariables(numberRecoTexts, PaperQuestionnaireSettings.handwrittenNumberNoFormatTextSetting,
						minMax, languageList, result, language);
				String prefix = PaperQuestionnaireSettings.handwrittenNumberNoFormatTextSetting.getLabel()
						+ languageSuffix(languageList, language);
				checkVariableContained(result, prefix, "min", text);
				checkVariableContained(result, prefix, "max", text);
			}
		}

		// Number
		checkTextFlagged(numberRowLabelTexts, PaperQuestionnaireSettings.numberRowLabelSetting, questionnaireType,
				languageList, result);

		// Freetext
		checkTextFlagged(freetextSpecialTexts, PaperQuestionnaireSettings.wildcardTextSetting, questionnaireType,
				languageList, result);
		checkTextFlagged(freetextPublicTexts, PaperQuestionnaireSettings.publicFreetextTextSetting, questionnaireType,
				languageList, result);

		// Page number
		for (Language language : languageList) {
			String text = pageNumberTexts.getText(language);
			if (Stuff.isBlank(text, true)) {
				continue;
			}

			checkInvalidVariables(pageNumberTexts, PaperQuestionnaireSettings.pageNumberTextSetting, Arrays
					.asList("page", "pagetotal"), languageList, result, language);
			String prefix = PaperQuestionnaireSettings.pageNumberTextSetting.getLabel()
					+ languageSuffix(languageList, language);
			// page is required exactly once.
			checkVariableContained(result, prefix, "page", text);

			// pagetotal is optional, but if used it must end the text and appear only once.
			// Example: 'Seite $$page$$ von $$pagetotal$$' passes; '$$pagetotal$$ Seiten, Seite
			// $$page$$' fails the end rule.
			if (text.contains(wrapVariable("pagetotal"))) {
				if (!text.endsWith(wrapVariable("pagetotal"))) {
					result.append(HtmlTags
							.wrapListItem("Wenn der Text für die Seitenzahlen"
									+ languageSuffix(languageList, language)
									+ " die Variable &quot;pagetotal&quot; "
									+ "enthält, muss diese am Ende des Textes "
									+ "stehen."));
				}
				if (!containsOnce(text, "pagetotal")) {
					result.append(HtmlTags
							.wrapListItem("Der Text für die Seitenzahlen"
									+ languageSuffix(languageList, language)
									+ " darf die Variable &quot;pagetotal&quot; "
									+ "nur einmal enthalten."));
				}
			}
		}
		// Ranking texts only require their variables to be present, not unique. The all and exact
		// texts need max, the min text needs min, and the range text needs both.
		if (!PaperQuestionnaireSettings.rankingAllTextSetting.matchesCondition(questionnaireType.resolveDefault())) {
			for (Language language : languageList) {
				String text = rankingAllTexts.getText(language);
				if (Stuff.isBlank(text, true)) {
					continue;
				}

				checkInvalidVariables(rankingAllTexts, PaperQuestionnaireSettings.rankingAllTextSetting,
						Arrays.asList("min", "max"), languageList, result, language);
				checkVariableMissing(result, PaperQuestionnaireSettings.rankingAllTextSetting.getLabel()
						+ languageSuffix(languageList, language), "max", text);
			}
		}
		if (!PaperQuestionnaireSettings.rankingExactTextSetting.matchesCondition(questionnaireType.resolveDefault())) {
			for (Language language : languageList) {
				String text = rankingExactTexts.getText(language);
				if (Stuff.isBlank(text, true)) {
					continue;
				}

				checkInvalidVariables(rankingExactTexts, PaperQuestionnaireSettings.rankingExactTextSetting,
						Arrays.asList("min", "max"), languageList, result, language);
				checkVariableMissing(result, PaperQuestionnaireSettings.rankingExactTextSetting.getLabel()
						+ languageSuffix(languageList, language), "max", text);
			}
		}
		if (!PaperQuestionnaireSettings.rankingMinTextSetting.matchesCondition(questionnaireType.resolveDefault())) {
			for (Language language : languageList) {
				String text = rankingMinTexts.getText(language);
				if (Stuff.isBlank(text, true)) {
					continue;
				}

				checkInvalidVariables(rankingMinTexts, PaperQuestionnaireSettings.rankingMinTextSetting,
						Arrays.asList("min"), languageList, result, language);
				checkVariableMissing(result, PaperQuestionnaireSettings.rankingMinTextSetting.getLabel()
						+ languageSuffix(languageList, language), "min", text);
			}
		}
		if (!PaperQuestionnaireSettings.rankingRangeTextSetting.matchesCondition(questionnaireType.resolveDefault())) {
			for (Language language : languageList) {
				String text = rankingRangeTexts.getText(language);
				if (Stuff.isBlank(text, true)) {
					continue;
				}

				checkInvalidVariables(rankingRangeTexts, PaperQuestionnaireSettings.rankingRangeTextSetting,
						java.util.Arrays.asList("min", "max"), languageList, result, language);
				String prefix = PaperQuestionnaireSettings.rankingRangeTextSetting.getLabel()
						+ languageSuffix(languageList, language);
				checkVariableMissing(result, prefix, "min", text);
				checkVariableMissing(result, prefix, "max", text);
			}
		}
	}

	private static void checkTextFlagged(TextSettingField editor, Setting2 flag, QuestionnaireKind type,
			final List<Language> languageList, final StringBuffer result) {
		// Checks a text that allows no variables, in every language, but only when the flag's
		// condition does not match the type's default evaluation.
		if (!flag.matchesCondition(type.resolveDefault())) {
			for (Language language : languageList) {
				checkInvalidVariables(editor, flag, Collections.emptyList(), languageList, result, language);
			}
		}
	}

	private void checkClosingTexts(final List<String> variables,
			final List<Language> languageList, final StringBuffer result) {
		// The closing text is checked against the same shared variables as the heading, header and
		// footer.
		for (Language language : languageList) {
			checkInvalidVariables(closingTexts, PaperQuestionnaireSettings.closingTextSetting, variables,
					languageList, result, language);
		}
	}

	private static void checkVariableContained(
			final StringBuffer result, final String prefix,
			final String key, final String text) {
		// Gives at most one message per key: missing if the wrapped key is absent, repeated if it
		// occurs more than once.
		if (!text.contains(wrapVariable(key))) {
			result.append(HtmlTags.wrapListItem(prefix + " muss die Variable &quot;"
					+ key + "&quot; enthalten."));
		} else if (!containsOnce(text, key)) {
			result.append(HtmlTags.wrapListItem(prefix + " darf die Variable &quot;"
					+ key + "&quot; nur einmal enthalten."));
		}
	}

	private static void checkVariableMissing(
			final StringBuffer result, final String prefix,
			final String key, final String text) {
		// Checks presence only; repeated occurrences are accepted.
		if (!text.contains(wrapVariable(key))) {
			result.append(HtmlTags.wrapListItem(prefix + " muss die Variable &quot;"
					+ key + "&quot; enthalten."));
		}
	}

	private static void checkInvalidVariables(
			final TextSettingField component, final Setting2 setting,
			final List<String> allowedVariables, final List<Language> languageList,
			final StringBuffer result, final Language language) {
		// Passes the language's text, a message prefix naming the setting with its language
		// suffix, result and the allowed list to Stuff.appendInvalidVariables.
		final String text = component.getText(language);
		Stuff.appendInvalidVariables(text, setting.getName() + languageSuffix(languageList, language)
				+ " enthält folgende ungültige Variablen:", result,
				allowedVariables);
	}

	private static void checkInvalidVariables(
			final TextSettingField component, final TextOption setting,
			final List<String> allowedVariables, final List<Language> languageList,
			final StringBuffer result, final Language language) {
		// Same check for settings given as a TextOption.
		final String text = component.getText(language);
		Stuff.appendInvalidVariables(text, setting.getName() + languageSuffix(languageList, language)
				+ " enthält folgende ungültige Variablen:", result,
				allowedVariables);
	}

	private static boolean containsOnce(final String text,
			final String key) {
		// Looks for a second occurrence after the first. Callers confirm one occurrence first, so
		// idx is not -1. Example: '$$page$$ / $$page$$' with key page. The wrapped key is 8
		// characters and idx is 0, so rest is ' / $$page$$', which still contains it, and the
		// result is false.
		final String wrappedKey = wrapVariable(key);
		int idx = text.indexOf(wrappedKey);
		final String rest = text.substring(idx + wrappedKey.length());
		return rest.indexOf(wrappedKey) == -1;
	}

	private static String wrapVariable(final String key) {
		// Variables appear in texts as $$key$$.
		return "$$" + key + "$$";
	}

	@Override
	public String getErrorMessage() {
		// No validation happens when nothing is loaded or the settings are default; applyValue
		// makes default settings read-only.
		if (settings == null || settings.isDefault()) {
			return null;
		}

		final String name = nameField.getText();
		String error = Stuff.checkNotEmpty(name, "Name");
		if (error != null) {
			return error;
		}
		// The name is checked against other settings of this type and its default evaluation; the
		// edited settings object is passed along.
		if (PaperSettings2.hasDuplicateName(name,
				questionnaireType.resolveDefault(), questionnaireType, settings)) {
			return "Der Name \"" + name + "\" ist bereits vergeben.";
		}

		// Shared allowed variables: the body variables, the exporter's footer text keys and, when
		// isQuestorPro() is true, the respondent variables.
		List<String> variables = new ArrayList<>(getBodyVariables());
		variables.addAll(FilledPdfExporter.getFooterText());
		if (Initializer.isQuestorPro()) {
			variables.addAll(getRespondentVariables());
		}
		// Every language in the picker is validated, not only the one currently shown.
		final List<Language> selectedLanguages = languageBox.getLanguages();

		StringBuffer result = new StringBuffer();

		checkPrimaryTexts(variables, selectedLanguages, result);
		checkSecondaryTexts(variables, selectedLanguages, result);
		checkClosingTexts(variables, selectedLanguages, result);

		// The collected list items become one HTML list; null means valid.
		if (result.length() > 0) {
			return HtmlTags.wrapHtml(HtmlTags.wrapUnorderedList(result
					.toString()));
		}
		return null;
	}

	@Override
	public JComponent getFocusComponent() {
		return null;
	}

	@Override
	public void applyValue(final PaperSettings2 newValue) {
		// Loads the buffers and widgets, refreshes the translation warning, then shows the first
		// language. currentLanguage is set only after loading, so updateLanguageFields reads
		// buffers that are already filled.
		super.applyValue(newValue);

		this.settings = newValue;
		loadFromQuestionnaire();
		updateIncompleteTranslationsWarning();

		// languages stays null until a non-null settings object has been loaded once.
		if (languages != null) {
			this.currentLanguage = languages.get(0);
			updateLanguageFields();
		}

		// Only non-default settings, or no settings at all, are editable.
		setEditMode(newValue == null || !newValue.isDefault());
	}

	/**
	 * Stores the field values in the questionnaire.
	 */
	public void saveToQuestionnaire() {
		// Texts are written from the per-language buffers, not from the visible fields, so they
		// hold what valueChanged last copied. Missing or default settings are never written.
		if (settings == null || settings.isDefault()) {
			return;
		}

		settings.setName(nameField.getText());

		settings.setLanguages(languages);
		// Stores the current slider sizes in the logo stores before the other values are set.
		applyLogoSizes();
		settings.setIntroFontSize(introFontSizeSpinner.getInt());
		settings.setHeadingFontSize(headingFontSizeSpinner.getInt());
		settings.setHeadingAlignment((TextAlignment) headingAlignmentBox
				.getSelectedItem());
		settings.setLanguageSpecific(perLanguageLogoBox.isSelected());

		// Lecturer and tutor texts are saved for every type, even where their rows are not shown.
		for (Language language : languages) {
			settings.setIntro(language, introTexts.getText(language));
			settings.setHeading(language, headingTexts.getText(language));

			settings.setLecturerChoiceText(language, lecturerChoiceTexts.getText(language));
			settings.setTutorChoiceText(language, tutorChoiceTexts.getText(language));
			settings.setTutorText(language, tutorTexts.getText(language));
		}

		settings.setPageCount(pageCountSpinner.getInt());
		settings.setHeaderFooterFontSize(headerFooterFontSizeSpinner.getInt());
		settings.setCatalogHeadingSize(catalogHeadingSizeSpinner.getInt());
		settings.setSubheadingSize(subheadingSizeSpinner.getInt());
		settings.setScaledHeadFootFontSize(scaledHeadFootFontSizeSpinner.getInt());
		settings.setExplanationFontSize(explanationFontSizeSpinner.getInt());
		settings.setNormalFontSize(normalFontSizeSpinner.getInt());
		settings.setNumberPatternFontSize(numberPatternFontSizeSpinner.getInt());
		settings.setPrintBorders(printBordersBox.isSelected());
		settings.setNoBordersBelowMc(noBordersBelowMcBox.isSelected());
		settings.setDashOtherAnswers(dashOtherAnswersBox.isSelected());
		// A line width of 0 stands for help lines being off, and loadFromQuestionnaire restores
		// the checkbox from hasLineWidth. Example: with the box off and the spinner at 3, 0 is
		// stored.
		final int lineWidth = helpLinesBox.isSelected() ? lineWidthSpinner.getInt()
				: 0;
		settings.setLineWidth(lineWidth);
		settings.setQuestionAlignment((TextAlignment) questionAlignmentBox
				.getSelectedItem());
		settings.setBoeppelPadding((CheckboxClearance) checkboxClearanceBox.getSelectedItem());
		settings.setColumnDividerPosition(checkboxPaddingEditor.getValue());

		for (Language language : languages) {
			settings.setHeader(language, headerTexts.getText(language));
			settings.setFooter(language, footerTexts.getText(language));

			settings.setMultipleSelectionText(language, multipleSelectionTexts.getText(language));

			settings.setDateQuestionText(language, dateQuestionTexts.getText(language));
			settings.setDateMinText(language, dateMinTexts.getText(language));
			settings.setDateMaxText(language, dateMaxTexts.getText(language));
			settings.setDateMinMaxText(language, dateMinMaxTexts.getText(language));

			settings.setNumberQuestionText(language, numberQuestionTexts.getText(language));
			settings.setNumberRowLabels(language, numberRowLabelTexts.getText(language));
			settings.setNumberRecoText(language, numberRecoTexts.getText(language));
			settings.setNumberRecoFormatText(language, numberRecoFormatTexts.getText(language));

			settings.setFreetextSpecialText(language, freetextSpecialTexts.getText(language));
			settings.setFreetextPublicText(language, freetextPublicTexts.getText(language));
			settings.setPageCountText(language, pageNumberTexts.getText(language));

			// The five ranking buffers map onto the grade, hint, label, note and comment text
			// setters, in that order.
			settings.setGradeText(language, rankingAllTexts.getText(language));
			settings.setHintText(language, rankingExactTexts.getText(language));
			settings.setLabelText(language, rankingMinTexts.getText(language));
			settings.setNoteText(language, rankingOnlyOneTexts.getText(language));
			settings.setCommentText(language, rankingRangeTexts.getText(language));
		}

		// The marking size is written only when the selector exists.
		if (hasBarcode != null) {
			settings.setMarkingSize(hasBarcode.getValue().unwrap());
		}
		settings.setExtroFontSize(closingFontSizeSpinner.getInt());

		for (Language language : languages) {
			settings.setExtroText(language, closingTexts.getText(language));
		}

		settings.isClosed();
	}

	private void applyLogoSizes() {
		// Saves each slider only when its derived value is positive. A panel without a store is
		// skipped inside saveLogoSize.
		if (settings == null) {
			return;
		}

		if (leftLogoSlider.getDerivedValue() > 0) {
			saveLogoSize(leftLogoPanel.loadStore(), leftLogoSlider);
		}

		if (rightLogoSlider.getDerivedValue() > 0) {
			saveLogoSize(rightLogoPanel.loadStore(), rightLogoSlider);
		}
	}

	/**
	 * Saves logo size to resource store
	 *
	 * @param store
	 *            Image resource store (front or back)
	 * @param slider
	 *            settings slider
	 */
	public static void saveLogoSize(final LocalizedResourceStore store,
			final ImageSizeSlider slider) {
		// Stores 'current,derived' as the canonical-language text of the store. loadLogoSize reads
		// back only the first part.
		if (store == null) {
			return;
		}

		String title = slider.getCurrentValue() + ","
				+ slider.getDerivedValue();
		store.saveText(Language.CANONICAL_LANGUAGE, title);
		store.isClosed();
	}

	@Override
	public void valueChanged() {
		// Copies every visible field into the buffers of currentLanguage, refreshes the
		// translation warning, then notifies the base editor. It is ignored during programmatic
		// updates and before a language is chosen.
		if (!isEnabled() || currentLanguage == null) {
			return;
		}

		introTexts.setText(currentLanguage, introArea.getText());

		final String heading = headingField.getText();
		headingTexts.setText(currentLanguage, heading);

		lecturerChoiceTexts.setText(currentLanguage, lecturerChoiceField.getText());
		tutorChoiceTexts.setText(currentLanguage, tutorChoiceField.getText());
		tutorTexts.setText(currentLanguage, tutorField.getText());

		headerTexts.setText(currentLanguage, headerField.getText());
		footerTexts.setText(currentLanguage, footerField.getText());

		multipleSelectionTexts.setText(currentLanguage, multipleSelectionField.getText());

		dateQuestionTexts.setText(currentLanguage, dateQuestionField.getText());
		dateMinTexts.setText(currentLanguage, dateMinField.getText());
		dateMaxTexts.setText(currentLanguage, dateMaxField.getText());
		dateMinMaxTexts.setText(currentLanguage, dateMinMaxField.getText());

		numberQuestionTexts.setText(currentLanguage, numberQuestionField.getText());
		numberRowLabelTexts.setText(currentLanguage, numberRowLabelField.getText());
		numberRecoTexts.setText(currentLanguage, numberRecoField.getText());
		numberRecoFormatTexts.setText(currentLanguage, numberRecoFormatField.getText());

		freetextSpecialTexts.setText(currentLanguage, freetextSpecialField.getText());
		freetextPublicTexts.setText(currentLanguage, freetextPublicField.getText());
		// The page number text is stored trimmed and never null, so trailing spaces cannot break
		// the endsWith check for pagetotal in validation.
		pageNumberTexts.setText(currentLanguage, Stuff.nullToEmpty(pageNumberField.getText()).trim());

		rankingAllTexts.setText(currentLanguage, rankingAllArea.getText());
		rankingExactTexts.setText(currentLanguage, rankingExactArea.getText());
		rankingMinTexts.setText(currentLanguage, rankingMinArea.getText());
		rankingOnlyOneTexts.setText(currentLanguage, rankingOnlyOneArea.getText());
		rankingRangeTexts.setText(currentLanguage, rankingRangeArea.getText());

		closingTexts.setText(currentLanguage, closingArea.getText());

		updateIncompleteTranslationsWarning();

		super.valueChanged();
	}

	private void loadFromQuestionnaire() {
		// Fills the widgets and buffers from settings with listeners muted. Every buffer is
		// cleared before it is refilled, so texts of languages that are no longer listed do not
		// linger.
		if (settings == null) {
			return;
		}
		setEnabledFlag(false);

		nameField.setText(settings.getName10());

		// A new list is built on each load. Without the translation feature only the default
		// language is used. The fallback guarantees at least one entry, which applyValue's get(0)
		// relies on.
		languages = new ArrayList<>();
		if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
			languages.addAll(settings.getLanguages());
		}
		if (languages.isEmpty()) {
			languages.add(Language.getDefaultLanguage());
		}
		languageBox.setLanguages(languages, null);
		perLanguageLogoBox.setSelected(settings.isLanguageSpecific());

		introFontSizeSpinner.setValue(settings.getIntroFontSize());
		headingFontSizeSpinner.setValue(settings.getHeadingFontSize());
		headingAlignmentBox.setSelectedItem(settings.getHeadingAlignment());

		introTexts.clear();
		headingTexts.clear();

		for (Language language : languages) {
			introTexts.setText(language, settings.getIntro(language));
			headingTexts.setText(language, settings.getHeading(language));
		}

		lecturerChoiceTexts.clear();
		tutorChoiceTexts.clear();
		tutorTexts.clear();

		pageCountSpinner.setValue(settings.getPageCount());
		headerFooterFontSizeSpinner.setValue(settings.getHeaderFooterFontSize());
		catalogHeadingSizeSpinner.setValue(settings.getCatalogHeadingSize());
		subheadingSizeSpinner.setValue(settings.getSubheadingSize());
		scaledHeadFootFontSizeSpinner.setValue(settings.getScaledHeadFootFontSize());
		explanationFontSizeSpinner.setValue(settings.getExplanationFontSize());
		normalFontSizeSpinner.setValue(settings.getNormalFontSize());
		numberPatternFontSizeSpinner.setValue(settings.getNumberPatternFontSize());
		printBordersBox.setSelected(settings.isPrintBorders());
		noBordersBelowMcBox.setSelected(settings.isNoBordersBelowMc());
		dashOtherAnswersBox.setSelected(settings.isDashOtherAnswers());

		lineWidthSpinner.setValue(settings.getLineWidth());
		// The box is restored from hasLineWidth, the counterpart of storing 0 when help lines are
		// off.
		helpLinesBox.setSelected(settings.hasLineWidth());

		questionAlignmentBox.setSelectedItem(settings.getQuestionAlignment());
		checkboxClearanceBox.setSelectedItem(settings.getBoeppelPadding());
		this.checkboxPaddingEditor.setValues(false, 0, settings.getColumnDividerPosition());

		headerTexts.clear();
		footerTexts.clear();

		multipleSelectionTexts.clear();

		dateQuestionTexts.clear();
		dateMinTexts.clear();
		dateMaxTexts.clear();
		dateMinMaxTexts.clear();

		numberQuestionTexts.clear();
		numberRowLabelTexts.clear();
		numberRecoTexts.clear();
		numberRecoFormatTexts.clear();

		freetextSpecialTexts.clear();
		freetextPublicTexts.clear();
		pageNumberTexts.clear();

		rankingAllTexts.clear();
		rankingExactTexts.clear();
		rankingMinTexts.clear();
		rankingOnlyOneTexts.clear();
		rankingRangeTexts.clear();

		for (Language language : languages) {
			headerTexts.setText(language, settings.getHeader(language));
			footerTexts.setText(language, settings.getFooter(language));

			multipleSelectionTexts.setText(language, settings.getMultipleSelectionText(language));

			dateQuestionTexts.setText(language, settings.getDateQuestionText(language));
			dateMinTexts.setText(language, settings.getDateMinText(language));
			dateMaxTexts.setText(language, settings.getDateMaxText(language));
			dateMinMaxTexts.setText(language, settings.getDateMinMaxText(language));

			numberQuestionTexts.setText(language, settings.getNumberQuestionText(language));
			numberRowLabelTexts.setText(language, settings.getNumberRowLabels(language));
			numberRecoTexts.setText(language, settings.getNumberRecoText(language));
			numberRecoFormatTexts.setText(language, settings.getNumberRecoFormatText(language));

			freetextSpecialTexts.setText(language, settings.getFreetextSpecialText(language));
			freetextPublicTexts.setText(language, settings.getFreetextPublicText(language));
			pageNumberTexts.setText(language, settings.getPageCountText(language));

			// The lecturer and tutor buffers, cleared earlier, are refilled here along with the
			// other per-language texts.
			lecturerChoiceTexts.setText(language, settings.getLecturerChoiceText(language));
			tutorChoiceTexts.setText(language, settings.getTutorChoiceText(language));
			tutorTexts.setText(language, settings.getTutorText(language));

			rankingAllTexts.setText(language, settings.getGradeText(language));
			rankingExactTexts.setText(language, settings.getHintText(language));
			rankingMinTexts.setText(language, settings.getLabelText(language));
			rankingOnlyOneTexts.setText(language, settings.getNoteText(language));
			rankingRangeTexts.setText(language, settings.getCommentText(language));
		}

		if (this.hasBarcode != null) {
			this.hasBarcode.setValue(settings.getMarkingSize());
		}
		closingFontSizeSpinner.setValue(settings.getExtroFontSize());

		closingTexts.clear();
		for (Language language : languages) {
			closingTexts.setText(language, settings.getExtroText(language));
		}

		setEnabledFlag(true);
	}

	private void updateLanguageFields() {
		// Shows currentLanguage: its logos (or the canonical ones when logos are shared), the
		// slider sizes, and every text from the buffers. Runs with the enabled flag off, like the
		// other programmatic updates.
		setEnabledFlag(false);

		final Language logoLanguage;
		if (perLanguageLogoBox.isSelected()) {
			logoLanguage = currentLanguage;
		} else {
			logoLanguage = Language.CANONICAL_LANGUAGE;
		}

		leftLogoPanel.initialize(settings, logoLanguage);
		rightLogoPanel.initialize(settings, logoLanguage);

		final LocalizedResourceStore leftStore = leftLogoPanel.loadStore();
		if (leftStore != null) {
			loadLogoSize(leftStore, leftLogoSlider);
		}
		leftLogoSlider.update();
		final LocalizedResourceStore backStore = rightLogoPanel.loadStore();
		if (backStore != null) {
			loadLogoSize(backStore, rightLogoSlider);
		}
		rightLogoSlider.update();

		// A slider and its delete button are active only when a logo store exists and the settings
		// are not default.
		final boolean logoEnabled = leftStore != null && settings != null
				&& !settings.isDefault();
		final boolean backEnabled = backStore != null && settings != null
				&& !settings.isDefault();
		leftLogoSlider.setSliderEnabled(logoEnabled);
		deleteLeftLogoButton.setEnabled(logoEnabled);
		rightLogoSlider.setSliderEnabled(backEnabled);
		deleteRightLogoButton.setEnabled(backEnabled);

		// Fields are filled from the buffers, so texts typed for another language reappear when
		// switching back.
		introArea.setText(introTexts.getText(currentLanguage));
		headingField.setText(headingTexts.getText(currentLanguage));

		lecturerChoiceField.setText(lecturerChoiceTexts.getText(currentLanguage));
		tutorChoiceField.setText(tutorChoiceTexts.getText(currentLanguage));
		tutorField.setText(tutorTexts.getText(currentLanguage));

		headerField.setText(headerTexts.getText(currentLanguage));
		footerField.setText(footerTexts.getText(currentLanguage));

		multipleSelectionField.setText(multipleSelectionTexts.getText(currentLanguage));

		dateQuestionField.setText(dateQuestionTexts.getText(currentLanguage));
		dateMinField.setText(dateMinTexts.getText(currentLanguage));
		dateMaxField.setText(dateMaxTexts.getText(currentLanguage));
		dateMinMaxField.setText(dateMinMaxTexts.getText(currentLanguage));

		numberQuestionField.setText(numberQuestionTexts.getText(currentLanguage));
		numberRowLabelField.setText(numberRowLabelTexts.getText(currentLanguage));
		numberRecoField.setText(numberRecoTexts.getText(currentLanguage));
		numberRecoFormatField.setText(numberRecoFormatTexts.getText(currentLanguage));

		freetextSpecialField.setText(freetextSpecialTexts.getText(currentLanguage));
		freetextPublicField.setText(freetextPublicTexts.getText(currentLanguage));
		pageNumberField.setText(pageNumberTexts.getText(currentLanguage));

		rankingAllArea.setText(rankingAllTexts.getText(currentLanguage));
		rankingExactArea.setText(rankingExactTexts.getText(currentLanguage));
		rankingMinArea.setText(rankingMinTexts.getText(currentLanguage));
		rankingOnlyOneArea.setText(rankingOnlyOneTexts.getText(currentLanguage));
		rankingRangeArea.setText(rankingRangeTexts.getText(currentLanguage));
		closingArea.setText(closingTexts.getText(currentLanguage));
		setEnabledFlag(true);
	}

	/**
	 * Loads logo size from resource store
	 * @param store Image resource store (front or back)
	 * @param slider settings slider
	 */
	public static void loadLogoSize(final LocalizedResourceStore store, final ImageSizeSlider slider) {
		// Parses the 'current,derived' title written by saveLogoSize. Only the first part is used,
		// multiplied by 10. Example: the title '4.0,120' sets the slider's current value to 40.0.
		// A missing title, another number of parts or an unparsable number leaves the slider
		// unchanged.
		final String title = store.getTitle(Language.CANONICAL_LANGUAGE);
		if (title == null) {
			return;
		}

		final String[] parts = title.split(",");
		if (parts.length != 2) {
			return;
		}

		try {
			final float width = Float.valueOf(parts[0]);
			slider
					.setCurrentValue(width * 10f);
		} catch (NumberFormatException e) {
			return;
		}
	}

	private void loadLanguageTexts(final Collection<Language> languageCollection) {
		// Fills the buffers of newly added languages with each setting's default text for the
		// type's default evaluation. Heading and header follow the NORMAL/generic choice.
		setEnabledFlag(false);

		final Evaluation evaluation = questionnaireType.resolveDefault();

		for (Language language : languageCollection) {
			loadText(introTexts, PaperQuestionnaireSettings.introSetting, language, evaluation);
			if (questionnaireType == QuestionnaireKind.NORMAL) {
				loadText(headingTexts, PaperQuestionnaireSettings.headingSetting, language, evaluation);
			}
			else {
				loadText(headingTexts, PaperQuestionnaireSettings.genericHeadingSetting, language, evaluation);
			}

			loadText(lecturerChoiceTexts, PaperQuestionnaireSettings.lecturerChoiceTextSetting, language, evaluation);
			loadText(tutorChoiceTexts, PaperQuestionnaireSettings.tutorChoiceTextSetting, language, evaluation);
			loadText(tutorTexts, PaperQuestionnaireSettings.singleTutorTextSetting, language, evaluation);
			if (questionnaireType == QuestionnaireKind.NORMAL) {
				loadText(headerTexts, PaperQuestionnaireSettings.headerSetting, language, evaluation);
			}
			else {
				loadText(headerTexts, PaperQuestionnaireSettings.genericHeaderSetting, language, evaluation);
			}

			loadText(footerTexts, PaperQuestionnaireSettings.footerSetting, language, evaluation);
			loadText(multipleSelectionTexts, PaperQuestionnaireSettings.multipleSelectionTextSetting, language, evaluation);

			loadText(dateQuestionTexts, PaperQuestionnaireSettings.dateQuestionTextSetting, language, evaluation);
			loadText(dateMinTexts, PaperQuestionnaireSettings.dateQuestionMinTextSetting, language, evaluation);
			loadText(dateMaxTexts, PaperQuestionnaireSettings.dateQuestionMaxTextSetting, language, evaluation);
			loadText(dateMinMaxTexts, PaperQuestionnaireSettings.dateQuestionMinMaxTextSetting, language, evaluation);

			loadText(numberQuestionTexts, PaperQuestionnaireSettings.numberQuestionTextSetting, language, evaluation);
			loadText(numberRowLabelTexts, PaperQuestionnaireSettings.numberRowLabelSetting, language, evaluation);
			loadText(numberRecoTexts, PaperQuestionnaireSettings.handwrittenNumberNoFormatTextSetting, language, evaluation);
			loadText(numberRecoFormatTexts, PaperQuestionnaireSettings.handwrittenNumberFormatTextSetting, language, evaluation);

			loadText(freetextSpecialTexts, PaperQuestionnaireSettings.wildcardTextSetting, language, evaluation);
			loadText(freetextPublicTexts, PaperQuestionnaireSettings.publicFreetextTextSetting, language, evaluation);
			loadText(pageNumberTexts, PaperQuestionnaireSettings.pageNumberTextSetting, language, evaluation);
			loadText(rankingAllTexts, PaperQuestionnaireSettings.rankingAllTextSetting, language, evaluation);
			loadText(rankingExactTexts, PaperQuestionnaireSettings.rankingExactTextSetting, language, evaluation);
			loadText(rankingMinTexts, PaperQuestionnaireSettings.rankingMinTextSetting, language, evaluation);
			loadText(rankingOnlyOneTexts, PaperQuestionnaireSettings.rankingOnlyOneTextSetting, language, evaluation);
			loadText(rankingRangeTexts, PaperQuestionnaireSettings.rankingRangeTextSetting, language, evaluation);
			loadText(closingTexts, PaperQuestionnaireSettings.closingTextSetting, language, evaluation);
		}

		setEnabledFlag(true);
	}

	private void loadText(final TextSettingField editor,
			final Setting2 field, final Language language,
			final Evaluation evaluation) {
		// A text already set for the language wins over the default.
		if (editor.isSet(language)) {
			return;
		}
		editor.setText(language, field.getText(evaluation, language));
	}

	@Override
	protected void setEditingInProgress(final boolean newValue) {
		// Turns editing on or off for each control. The delete buttons also need a logo store, so
		// they stay off while there is no logo.
		super.setEditingInProgress(newValue);

		nameField.setEnabled(newValue);
		languagesButton.setEnabled(newValue);
		leftLogoPanel.setControlsEnabled(newValue);
		deleteLeftLogoButton.setEnabled(leftLogoPanel.loadStore() != null && newValue);
		rightLogoPanel.setControlsEnabled(newValue);
		deleteRightLogoButton.setEnabled(rightLogoPanel.loadStore() != null && newValue);
		perLanguageLogoBox.setEnabled(newValue);
		introArea.setEditable(newValue);
		introFontSizeSpinner.setEnabled(newValue);
		headingField.setEditable(newValue);
		headingFontSizeSpinner.setEnabled(newValue);
		headingAlignmentBox.setEnabled(newValue);
		lecturerChoiceField.setEditable(newValue);
		tutorChoiceField.setEditable(newValue);
		tutorField.setEditable(newValue);

		headerField.setEditable(newValue);
		pageCountSpinner.setEnabled(newValue);
		footerField.setEditable(newValue);
		headerFooterFontSizeSpinner.setEnabled(newValue);
		catalogHeadingSizeSpinner.setEnabled(newValue);
		subheadingSizeSpinner.setEnabled(newValue);
		scaledHeadFootFontSizeSpinner.setEnabled(newValue);
		explanationFontSizeSpinner.setEnabled(newValue);
		normalFontSizeSpinner.setEnabled(newValue);
		numberPatternFontSizeSpinner.setEnabled(newValue);
		printBordersBox.setEnabled(newValue);
		noBordersBelowMcBox.setEnabled(newValue);
		dashOtherAnswersBox.setEnabled(newValue);

		questionAlignmentBox.setEnabled(newValue);
		checkboxClearanceBox.setEnabled(newValue);
		this.checkboxPaddingEditor.setEnabledState(newValue);

		multipleSelectionField.setEditable(newValue);
		dateQuestionField.setEditable(newValue);
		dateMinField.setEditable(newValue);
		dateMaxField.setEditable(newValue);
		dateMinMaxField.setEditable(newValue);

		numberQuestionField.setEditable(newValue);
		numberRowLabelField.setEditable(newValue);
		numberRecoField.setEditable(newValue);
		numberRecoFormatField.setEditable(newValue);

		freetextSpecialField.setEditable(newValue);
		freetextPublicField.setEditable(newValue);
		pageNumberField.setEditable(newValue);

		rankingAllArea.setEditable(newValue);
		rankingExactArea.setEditable(newValue);
		rankingMinArea.setEditable(newValue);
		rankingOnlyOneArea.setEditable(newValue);
		rankingRangeArea.setEditable(newValue);

		if (this.hasBarcode != null) {
			this.hasBarcode.setEnabled(newValue);
		}

		closingArea.setEditable(newValue);
		closingFontSizeSpinner.setEnabled(newValue);
	}

	/**
	 * Updates the warning icon and tool tip of a logo label depending on the
	 * languages that have a logo.
	 *
	 * @param label
	 *            Label for warning
	 * @param missingLanguages
	 *            List of languages without logo image
	 * @param filledLanguages
	 *            List of languages with logo image
	 */
	static void showLanguageWarning(final JLabel label,
			final Set<Language> missingLanguages,
			final Set<Language> filledLanguages) {
		// Warns only when some languages have the logo and others do not; if all or none have it,
		// the icon and tooltip are cleared. Example: filled {de} and missing {en} give the
		// 'Vorhanden in' and 'Fehlt in' lines and the exclamation icon at 8×16.
		String toolTip = null;
		if (!filledLanguages.isEmpty() && !missingLanguages.isEmpty()) {
			toolTip = HtmlTags.wrapHtml("Vorhanden in: "
					+ Language.buildLanguageEnumString(filledLanguages)
					+ "<br/>Fehlt in: "
					+ Language.buildLanguageEnumString(missingLanguages));
		}

		ImageIcon icon = null;
		if (toolTip != null) {
			icon = ImageLoader.loadIconSized(
					"exclamationmarkwobg", new Dimension(8, 16));
		}

		label.setIcon(icon);
		label.setToolTipText(toolTip);
	}

}
