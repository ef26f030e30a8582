/*
 * Edits the texts of a question block, meaning heading, subtitle, parallel text, paper note,
 * validity rule, popup link and help text, in the editor's language and in each further language
 * of the block. createFields builds one list of rows per text, and addFields lays them out in a
 * scrolling two-column panel. loadQuestion fills and shows the rows from a block, and saveQuestion
 * writes them back. In every list, row 0 is the editor's language and row i + 1 is the block's
 * language i. getFormatHint checks the rows through two HeadingChecker objects that read this
 * panel's item and language.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.Component;
import java.awt.Point;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Editor for the texts of a {@link QuestionBlock2} in the default language and all further languages.
 *
 */
public class QuestionBlockPanel extends AbstractBlockEditor {
	private static final Logger logger = Logger.getLogger(QuestionBlockPanel.class.getName());

	/**
	 * Sized Language.MAX_NUM_LANGUAGES in createFields; loadQuestion hides the rows that lie past
	 * the block's languages.
	 */
	private List<LargeLanguageTextRow> headingFields;

	private List<LargeLanguageTextRow> subtitleFields;

	private List<LargeLanguageTextRow> parallelTextFields;

	private List<LargeLanguageTextRow> paperNoteFields;

	private List<LargeLanguageTextRow> validityFields;

	private MigPanel contentPanel;

	private JScrollPane scrollPane;

	private JLabel subtitleLabel;

	private JLabel parallelLabel;

	private JLabel paperNoteLabel;

	private JLabel headingLabel;

	private JLabel validityLabel;

	private List<SingleLineLanguageTextRow> popupLinkFields;

	private List<LargeLanguageTextRow> helpTextFields;

	private JLabel popupLinkLabel;

	private JLabel helpTextLabel;
	
	/**
	 * Run by getFormatHint over the validity rows, after the teacher name check.
	 */
	private final HeadingChecker placeholderChecker = new VariableHeadingChecker(this);
	
	/**
	 * Run by getFormatHint over the heading rows.
	 */
	private final HeadingChecker teacherNameChecker = new TeacherNameChecker(this);

	protected QuestionBlockPanel(boolean includeIconCard, boolean autoUpdateFields, boolean autoCheckHeading) {
		super(includeIconCard, false, autoUpdateFields, autoCheckHeading);
	}

	@Override
	protected final void addFields(final MigPanel panel) {
		// The base fields come first. The text sections follow inside contentPanel, which
		// createFields must already have built.
		super.addFields(panel);
		
		// spanX gives each label a full line of the two-column grid above its rows.
		final CC labelCC = new CC().spanX().alignX("left");
		contentPanel.add(headingLabel, labelCC);
		LanguageTextRow.addAllTo(headingFields, contentPanel);

		// Subtitle rows are laid out only in Unizensus mode, and parallel text rows only when the
		// feature is allowed; loadQuestion still sets their visibility either way.
		if (Initializer.isUnizensusMode()) {
			contentPanel.add(subtitleLabel, new CC().spanX().alignX("left").hideMode(3));
			LanguageTextRow.addAllTo(subtitleFields, contentPanel);
		}
		if (Initializer.isFeatureAllowed(Feature.PARALLELE_VERANSTALTUNGEN)) {
			contentPanel.add(parallelLabel, new CC().spanX().alignX("left").hideMode(3));
			LanguageTextRow.addAllTo(parallelTextFields, contentPanel);
		}
		contentPanel.add(paperNoteLabel, new CC().spanX().alignX("left").hideMode(3));
		LanguageTextRow.addAllTo(paperNoteFields, contentPanel);

		contentPanel.add(validityLabel, new CC().spanX().alignX("left").hideMode(3));
		LanguageTextRow.addAllTo(validityFields, contentPanel);
		
		contentPanel.add(popupLinkLabel, new CC().spanX().alignX("left"));
		LanguageTextRow.addAllTo(popupLinkFields, contentPanel);

		contentPanel.add(helpTextLabel, new CC().spanX().alignX("left"));
		LanguageTextRow.addAllTo(helpTextFields, contentPanel);
		
		// The scroll pane takes all remaining space and spans every column of the outer panel.
		panel.add(scrollPane, new CC().grow().push().spanX().alignX("left"));
	}

	@Override
	public void createFields() {
		super.createFields();
		// Heading, subtitle, parallel and help rows get a limit of 30000, paper note and validity
		// rows get -1, and popup link rows are single-line rows with 200.
		headingFields = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 30000, listener, this, this::createQuestionText);
		headingLabel = GuiFactory.createLabel(Messages.getString("qbeditor.heading"), UiConstants.BODY_BOLD_FONT); //$NON-NLS-1$

		subtitleLabel = GuiFactory.createLabel("Überschrift ohne Variablen", UiConstants.BODY_BOLD_FONT);
		subtitleFields = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 30000, listener, this, this::createQuestionText);

		parallelLabel = GuiFactory.createLabel("Text nach wiederholenden Lehrendenblöcken", UiConstants.BODY_BOLD_FONT);
		parallelTextFields = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 30000, listener, this, this::createQuestionText);
		
		
		paperNoteLabel = GuiFactory.createLabel("Papier: Hinweis nach der Überschrift", UiConstants.BODY_BOLD_FONT);
		paperNoteFields = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, -1, listener, this, this::createQuestionText);

		validityLabel = GuiFactory.createLabel("Gültigkeitsregeln", UiConstants.BODY_BOLD_FONT);
		validityFields = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, -1, listener, this, this::createQuestionText);

		popupLinkLabel = GuiFactory.createLabel("Online: Pop-Up-Link", UiConstants.BODY_BOLD_FONT);
		popupLinkFields = SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 200, listener);

		helpTextLabel = GuiFactory.createLabel("Online: Hinweistext", UiConstants.BODY_BOLD_FONT);
		helpTextFields = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 30000, listener, this, this::createQuestionText);
		
		// Two columns: the first is right-aligned, the second left-aligned and growing. Cells wrap
		// after two, and the panel is at most 400 wide.
		contentPanel = new MigPanel(new LC().wrapAfter(2).maxWidth("400").insetsAll("0"), new AC().align("right").gap().align("left").grow());
		scrollPane = GuiFactory.createScrollPane((Component) contentPanel); 
		// The scroll pane is shown without a border.
		scrollPane.setBorder(null);
	}

	
	
	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.QUESTION_BLOCK.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.QUESTION_BLOCK.getLabel();
	}


	/**
	 * Initialize editor components with text from provided question
	 * @param question not null
	 */
	public void loadQuestion(QuestionBlock2 question) {
		// Calls the superclass setItem directly, because this class's setItem calls loadQuestion
		// and would recurse without end.
		super.setItem((Item) question);
		// All rows are filled between this call and enableChanges at the end, so both calls must
		// stay paired on every path.
		disableChanges();
		// force applies only to the editor-language rows; each further language uses its own
		// missing test in the loop below.
		boolean force = isFullWidth() || question.isMissing(language);
		LargeLanguageTextRow headingField = headingFields.get(0);
		String heading = question.getHeading();

		// Heading rows are shown only when the block's language-free heading is non-empty, and
		// every language's heading row follows that choice.
		boolean hasHeading = !Stuff.isEmpty(heading);
		headingField.showText(language, heading, true);
		headingField.setRowVisible(hasHeading);
		headingField.setEditableWithHint(force);
		headingLabel.setVisible(hasHeading);

		String subtitle = question.getSubtitle(language);
		// Each other section is shown when its editor-language text is not blank; e.g. an empty
		// subtitle in the editor's language hides the subtitle label and all subtitle rows, even
		// if another language has one.
		boolean hasSubtitle = !Stuff.isBlank(subtitle, true);
		subtitleLabel.setVisible(hasSubtitle);
		LargeLanguageTextRow subtitleField = subtitleFields.get(0);
		subtitleField.showText(language, subtitle, true);
		subtitleField.setRowVisible(hasSubtitle);
		subtitleField.setEditableWithHint(force);
		
		String parallelText = question.getParallelText(language);
		// Parallel text also requires the feature to be allowed.
		boolean hasParallelText = Initializer.isFeatureAllowed(Feature.PARALLELE_VERANSTALTUNGEN) && !Stuff.isBlank(parallelText, true);
		parallelLabel.setVisible(hasParallelText);
		LargeLanguageTextRow parallelField = parallelTextFields.get(0);
		parallelField.setRowVisible(hasParallelText);
		parallelField.showText(language, parallelText, true);
		parallelField.setEditableWithHint(force);
		
		String paperNote = question.getPaperNote(language);
		boolean showPaperNote = !Stuff.isBlank(paperNote, true);
		paperNoteLabel.setVisible(showPaperNote);
		LargeLanguageTextRow paperNoteField = paperNoteFields.get(0);
		paperNoteField.showText(language, paperNote, true);
		paperNoteField.setRowVisible(showPaperNote);
		paperNoteField.setEditableWithHint(force);
				
		String validity = question.getValidityRule(language);
		boolean showValidity = !Stuff.isBlank(validity, true);
		validityLabel.setVisible(showValidity);
		LargeLanguageTextRow validityField = validityFields.get(0);
		validityField.showText(language, validity, true);
		validityField.setRowVisible(showValidity);
		validityField.setEditableWithHint(force);
		
		SingleLineLanguageTextRow popupLinkField = popupLinkFields.get(0);
		String popupLink = question.getPopupLink();
		boolean showPopupLink = !Stuff.isBlank(popupLink, true);
		popupLinkField.showText(language, popupLink, true);
		popupLinkField.setRowVisible(showPopupLink);
		popupLinkField.setEditableWithHint(force);
		popupLinkLabel.setVisible(showPopupLink);
		
		LargeLanguageTextRow helpTextField = helpTextFields.get(0);
		String helpText = question.getHelpText();
		boolean showHelpText = !Stuff.isBlank(helpText, true);
		helpTextField.showText(language, helpText, true);
		helpTextField.setRowVisible(showHelpText);
		helpTextField.setEditableWithHint(force);
		helpTextLabel.setVisible(showHelpText);
		
		List<Language> languages = question.getLanguages();
		int max = languages.size();
		// The row list is indexed at i + 1, so the loop stops once i + 1 reaches the row count.
		for (int i = 0; i < max && i + 1 < headingFields.size(); i++) {
			Language l = languages.get(i);
			// Full width gives every language the same flag; otherwise the flag depends on whether
			// the text is missing in that language.
			boolean missing = isFullWidth() || question.isMissing(l);
			LargeLanguageTextRow headingLanguageField = headingFields.get(i + 1);
			headingLanguageField.showText(l, question.getHeading(l), true);
			// Each language row's visibility copies the decision made for the editor's language.
			headingLanguageField.setRowVisible(hasHeading);
			headingLanguageField.setEditableWithHint(missing);
			
			LargeLanguageTextRow subtitleLangField = subtitleFields.get(i + 1);
			subtitleLangField.showText(l, question.getSubtitle(l), true);
			subtitleLangField.setRowVisible(hasSubtitle);
			subtitleLangField.setEditableWithHint(missing);
			
			LargeLanguageTextRow parallelLangField = parallelTextFields.get(i + 1);
			parallelLangField.showText(l, question.getParallelText(l), true);
			parallelLangField.setRowVisible(hasParallelText);
			parallelLangField.setEditableWithHint(missing);
			
			LargeLanguageTextRow paperNoteLangField = paperNoteFields.get(i + 1);
			paperNoteLangField.showText(l, question.getPaperNote(l), true);
			paperNoteLangField.setRowVisible(showPaperNote);
			paperNoteLangField.setEditableWithHint(missing);
			
			LargeLanguageTextRow validityLangField = validityFields.get(i + 1);
			validityLangField.showText(l, question.getValidityRule(l), true);
			validityLangField.setRowVisible(showValidity);
			validityLangField.setEditableWithHint(missing);
			
			SingleLineLanguageTextRow popupLinkLangField = popupLinkFields.get(i + 1);
			popupLinkLangField.showText(l, question.getPopupLink(l), true);
			popupLinkLangField.setRowVisible(showPopupLink);
			popupLinkLangField.setEditableWithHint(missing);
			
			LargeLanguageTextRow helpTextLangField = helpTextFields.get(i + 1);
			helpTextLangField.showText(l, question.getHelpText(l), true);
			helpTextLangField.setRowVisible(showHelpText);
			helpTextLangField.setEditableWithHint(missing);
		}
		// Rows from max + 1 on have no language and are hidden; e.g. with two block languages,
		// rows 0 to 2 are filled and rows 3 onward hidden. If max + 1 reaches the row count,
		// nothing is hidden.
		for (int i = max + 1; i < headingFields.size(); i++) {
			headingFields.get(i).setRowVisible(false);
			subtitleFields.get(i).setRowVisible(false);
			paperNoteFields.get(i).setRowVisible(false);
			validityFields.get(i).setRowVisible(false);
			parallelTextFields.get(i).setRowVisible(false);
			popupLinkFields.get(i).setRowVisible(false);
			helpTextFields.get(i).setRowVisible(false);
		}
		// Scrolls back to the top after filling.
		setupExtra();
		enableChanges();
	}

	@Override
	protected void setupExtra() {
		scrollPane.getViewport().setViewPosition(new Point(0, 0));
	}
	
	@Override
	public String getFormatHint() {
		// Removed headings are reported only in full-width mode, checking the editor's language at
		// row 0 first and then each block language at row i + 1.
		if (isFullWidth()) {
			String default1 = headingMessage(language, 0);
			if (default1 != null) {
				return default1;
			}
			List<Language> languages = ((QuestionBlock2) item).getLanguages();
			int max = languages.size();
			for (int i = 0; i < max && i + 1 < headingFields.size(); i++) {
				String langMessage = headingMessage(languages.get(i), i + 1);
				if (langMessage != null) {
					return langMessage;
				}
			}
		}
		// Without a heading message, the teacher name check on the heading rows comes next, then
		// the validity check on the validity rows. The first non-null message is returned, and
		// null when all pass.
		String message = teacherNameChecker.findMessage(headingFields);
		if (message != null) {
			return message;
		}
		return placeholderChecker.findMessage(validityFields);
	}
	
	private String headingMessage(Language l, int i) {
		// Reports only a heading that the stored block has for l but that the row now leaves
		// blank; e.g. a stored heading with a cleared row yields the language's display name
		// followed by the removal message.
		boolean previous = !Stuff.isEmpty(((QuestionBlock2) item).getHeading(l));
		boolean current = !Stuff.isBlank(headingFields.get(i).getText(), true);
		if (previous && !current) {
			return l.getDisplayName() + ": " + "Sie dürfen die Überschrift nicht entfernen.";
		}
		return null;
	}

	@Override
	public JComponent getComponent() {
		return null;
	}

	public QuestionBlock2 createQuestion() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void resetFields() {

	}

	/**
	 * Save all editor fields to provided question
	 * @param question not null
	 */
	public void saveQuestion(QuestionBlock2 question) {
		// Row 0 is stored twice: as the language-free heading, which loadQuestion reads to decide
		// heading visibility, and as the heading for the editor's language.
		question.setHeading(headingFields.get(0).getText());
		question.setHeading(language, headingFields.get(0).getText());
		question.setSubtitle(language, subtitleFields.get(0).getText());

		// Paper notes pass through Stuff.clean before storing, in every language.
		question.setPaperNote(language, Stuff.clean(paperNoteFields.get(0).getText(), true));
		question.setValidityRule(language, validityFields.get(0).getText());
		question.setParallelText(language, parallelTextFields.get(0).getText(), true);
		question.setPopupLink(language, popupLinkFields.get(0).getText(), true);
		question.setHelpText(language, helpTextFields.get(0).getText(), true);
		// The languages come from the panel's current item, not from the argument; row i + 1 is
		// written to language i of that list.
		List<Language> languages = ((QuestionBlock2) item).getLanguages();
		int max = languages.size();
		// Same bound as loading: stops when either the language list or the rows run out.
		for (int i = 0; i < max && i + 1 < headingFields.size(); i++) {
			Language l = languages.get(i);
			question.setHeading(l, headingFields.get(i + 1).getText());
			question.setSubtitle(l, subtitleFields.get(i + 1).getText());
			question.setPaperNote(l, Stuff.clean(paperNoteFields.get(i + 1).getText(), true));
			question.setValidityRule(l, validityFields.get(i + 1).getText());
			question.setParallelText(l, parallelTextFields.get(i + 1).getText(), true);
			question.setPopupLink(l, popupLinkFields.get(i + 1).getText(), true);
			question.setHelpText(l, helpTextFields.get(i + 1).getText(), true);
		}
		question.setFilters(question.getSelectedFilters());
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		LargeLanguageTextRow.setAllEditable(headingFields, readOnly);
		LargeLanguageTextRow.setAllEditable(subtitleFields, readOnly);
		LargeLanguageTextRow.setAllEditable(paperNoteFields, readOnly);
		LargeLanguageTextRow.setAllEditable(validityFields, readOnly);
		LargeLanguageTextRow.setAllEditable(parallelTextFields, readOnly);
		SingleLineLanguageTextRow.setAllEditable(popupLinkFields, readOnly);
		LargeLanguageTextRow.setAllEditable(helpTextFields, readOnly);
	}

	@Override
	public void refresh() {
		// Redraws all seven row lists. A new text section needs its list added here as well as in
		// setReadOnly, loadQuestion and saveQuestion.
		LargeLanguageTextRow.refreshAll(headingFields);
		LargeLanguageTextRow.refreshAll(subtitleFields);
		LargeLanguageTextRow.refreshAll(paperNoteFields);
		LargeLanguageTextRow.refreshAll(validityFields);
		LargeLanguageTextRow.refreshAll(parallelTextFields);
		SingleLineLanguageTextRow.refreshAll(popupLinkFields);
		LargeLanguageTextRow.refreshAll(helpTextFields);
	}

	/**
	 * Shorthand for {@link #saveQuestion(QuestionBlock2)}
	 */
	@Override
	public void showItem(Item item) {
		saveQuestion((QuestionBlock2) item);
	}

	/**
	 * Shorthand for {@link #loadQuestion(QuestionBlock2)}
	 */
	@Override
	public void setItem(Item item) {
		loadQuestion((QuestionBlock2) item);
	}

	@Override
	public Item getDefaultItem() {
		// Calls createQuestion, which throws UnsupportedOperationException, so this panel offers
		// no default item.
		return createQuestion();
	}

}
