/*
 * Shows a multiple-choice battery as a scrollable form of per-language text rows, a question
 * table, an answer table and a sort order selector, and copies values between that form and an
 * Overlay. Each text field kind keeps a list of rows: row 0 serves the editor's own language and
 * row i + 1 serves the model's further language i. createFields must run before addFields, because
 * addFields places the components that createFields builds. fillFromModel copies the model into
 * the rows and decides which rows are visible, saveTo writes the rows back, and getFormatHint
 * compares the rows with the stored item. In full-width mode getFormatHint rejects edits that
 * empty a text the item already held.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Editor für Multiple-Choice-Batterie
 * @see Overlay
 */
public class BatteryEditor extends AbstractBlockEditor{

	/** Anwortenliste */
	private AnswerPanel answerEditor;
	/** Frageliste */
	private QuestionListPanel questionEditor;
	/** Label für das Feld zur Formulierung der Verweigerungsoption */
	private JLabel refuseAnswerLabel;
	/** Feld zum Anzeigen und Editieren des Textes der Verweigerungsoption */
	private List<SingleLineLanguageTextRow> refuseAnswerFields;

	/**
	 * Offers every AnswerOrder value; saveTo writes the selected value to each question of the
	 * item.
	 */
	private FontComboBox sortCombo;
	private JLabel sortLabel;
	private JButton sortButton;
	/** Label für das Feld zum Anzeigen und Editieren der Überschrift */
	private JLabel headingLabel;
    /** Feld zum Anzeigen und Editieren der Überschrift */
    private List<LargeLanguageTextRow> headingFields;
	/** Label für das Feld zum Anzeigen und Editieren der Einleitung */
	private JLabel introLabel;
	/** Feld zum Anzeigen und Editieren der Einleitung */
	private List<LargeLanguageTextRow> introFields;
	/**
	 * Rows for the paper hint shown after the heading; saveTo stores a blank entry here as null.
	 */
	private JLabel paperHintLabel;
	private List<LargeLanguageTextRow> paperHintFields;

	/**
	 * Wraps contentPanel, which holds every row of this editor; addFields adds only this scroll
	 * pane to the panel it is given.
	 */
	private JScrollPane scrollPane;
	private MigPanel contentPanel;
	private List<SingleLineLanguageTextRow> popUpLinkFields;
	private List<LargeLanguageTextRow> onlineHintFields;
	private JLabel popUpLinkLabel;
	private JLabel onlineHintLabel;


	/** Konstruktor für BatteryEditor
	 *
	 * @param editable Änderbar?
	 * @param headingEditable Ist der Titel Editierbar?
	 * @param introEditable Ist die Einleitung Editierbar?
	 */
	protected BatteryEditor (boolean editable, boolean headingEditable, boolean introEditable)
	{
		super(editable, false, headingEditable, introEditable);
	}

	@Override
	public void createFields()
	{
		super.createFields();

		headingLabel = ComponentFactory.createLabel(Messages.getString("qbeditor.heading"), UiConstants.BODY_BOLD_FONT);
		// Each row list is built for Language.MAX_NUM_LANGUAGES; the loops in fillFromModel,
		// getFormatHint and saveTo stop at the list size, so further languages beyond the
		// available rows are neither shown nor saved.
		headingFields = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 30000, listener, this, this::createQuestionText);

		paperHintLabel = ComponentFactory.createLabel("Papier: Hinweis nach der Überschrift", UiConstants.BODY_BOLD_FONT);
		paperHintFields = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, -1, listener, this, this::createQuestionText);

		introLabel = ComponentFactory.createLabel("Einleitung", UiConstants.BODY_BOLD_FONT);
		introFields = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 30000, listener, this, this::createQuestionText);

		// The combo lists all AnswerOrder values and shows them through AnswerOrder.FORMATTER.
		sortCombo = ComponentFactory.createActionBox(listener);
		sortCombo.setItemFormatter(AnswerOrder.FORMATTER);
		sortCombo.setItemArray(AnswerOrder.values());

		questionEditor = new QuestionListPanel(new
				QuestionI18nTableModel(listener, false),
				new QuestionI18nTableModel(listener, true));
		answerEditor = new AnswerPanel(new DAnswerI18nTableModel(listener, false),
				new DAnswerI18nTableModel(listener, true));
		refuseAnswerLabel = ComponentFactory.createLabel(Messages.getString("questioneditor.refuseanswer"), UiConstants.BODY_BOLD_FONT);
		refuseAnswerFields = SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, -1, listener);

		sortLabel = ComponentFactory.createPlainLabel("Sortierung");
		sortButton = ComponentFactory.createButton("Sortierung", AnswerOrder.buildHelpText());

		popUpLinkLabel = ComponentFactory.createLabel("Online: Pop-Up-Link", UiConstants.BODY_BOLD_FONT);
		popUpLinkFields = SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 200, listener);

		onlineHintLabel = ComponentFactory.createLabel("Online: Hinweistext", UiConstants.BODY_BOLD_FONT);
		onlineHintFields = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 30000, listener, this, this::createQuestionText);
		// Two columns that wrap after every second component: right-aligned labels, then
		// left-aligned growing fields, at most 400 wide. hideMode(3) makes invisible components
		// take no space, so rows hidden in fillFromModel leave no gaps.
		contentPanel = new MigPanel(
				new LC().wrapAfter(2).maxWidth("400").insetsAll("0").hideMode(3),
				new AC().align("right").gap().align("left").grow());
		scrollPane = ComponentFactory.createScrollPane(contentPanel);
		scrollPane.setBorder(null);
	}

	@Override
	protected void addFields(MigPanel panel)
	{
		super.addFields(panel);
		// Section labels span both columns, so the rows that follow start again in the label
		// column.
		contentPanel.add(headingLabel, new CC().spanX().alignX("left").hideMode(3));
		LanguageTextRow.addAllTo(headingFields, contentPanel);
		contentPanel.add(paperHintLabel, new CC().spanX().alignX("left").hideMode(3));
		LanguageTextRow.addAllTo(paperHintFields, contentPanel);
		contentPanel.add(introLabel, new CC().spanX().alignX("left").hideMode(3));
		LanguageTextRow.addAllTo(introFields, contentPanel);
		// This label has no hideMode and no stored reference, so it is always shown.
		contentPanel.add(ComponentFactory.createLabel("Fragen", UiConstants.BODY_BOLD_FONT), new CC().spanX().alignX("left").gapTop("unrel"));
		// The button panel sits in the label column and the table beside it, capped at 200 high.
		contentPanel.add(questionEditor.getButtonPanel());
		contentPanel.add(questionEditor.getLeftScrollPane(), new CC().grow().maxHeight("200"));
		contentPanel.add(ComponentFactory.createLabel("Antworten", UiConstants.BODY_BOLD_FONT), new CC().spanX().alignX("left").gapTop("unrel"));
		contentPanel.add(sortLabel);
		// split(2) puts the combo and its help button into one cell of the field column.
		contentPanel.add(sortCombo, new CC().growX().split(2));
		contentPanel.add(sortButton);
		contentPanel.add(answerEditor.getButtonPanel());
		contentPanel.add(answerEditor.getLeftScrollPane(), new CC().grow().maxHeight("200"));
		contentPanel.add(refuseAnswerLabel, new CC().spanX().alignX("left").gapTop("unrel").hideMode(3));
		LanguageTextRow.addAllTo(refuseAnswerFields, contentPanel);
		contentPanel.add(popUpLinkLabel, new CC().spanX().alignX("left").gapTop("unrel").hideMode(3));
		LanguageTextRow.addAllTo(popUpLinkFields, contentPanel);
		contentPanel.add(onlineHintLabel, new CC().spanX().alignX("left").hideMode(3));
		LanguageTextRow.addAllTo(onlineHintFields, contentPanel);
		// grow and push let the scroll pane take all remaining space of the outer panel.
		panel.add(scrollPane, new CC().grow().push().spanX());
	}

    /** Füllt die Felder mit den Daten aus dem Model
     * @param model Das Model aus dem die Daten stammen
     */
    public void fillFromModel(Overlay model)
	{
		// The model goes to the base class first; every field update below happens between
		// disableChanges and the enableChanges call at the end.
		super.setItem((Item) model);
		disableChanges();
		// A row can be edited in full-width mode or when the model allows edits for that language;
		// the further-language loop applies the same rule per language.
		boolean editable = isFullWidth() || model.isEditableFor(language);
		String heading = model.getHeading(language);
		// Visibility is decided once from the editor language and reused for every
		// further-language row. For example, an empty main heading with a filled foreign heading
		// hides both rows.
		boolean isHeadingShown = !Stuff.isEmptyText(heading);
		LargeLanguageTextRow textField = headingFields.get(0);
		textField.setRowVisible(isHeadingShown);
		textField.showText(language, heading, true);
		textField.setEditableWithHint(editable);
		headingLabel.setVisible(isHeadingShown);
		String paperHint = model.getPaperHint(language);
		// Heading and intro use Stuff.isEmptyText, the other fields Stuff.isNullOrBlank(..., true), so the emptiness
		// test differs between these groups.
		boolean showPaperHint = !Stuff.isNullOrBlank(paperHint, true);
		paperHintLabel.setVisible(showPaperHint);
		LargeLanguageTextRow paperHintField = paperHintFields.get(0);
		paperHintField.showText(language, paperHint, true);
		paperHintField.setRowVisible(showPaperHint);
		paperHintField.setEditableWithHint(editable);
		String intro = model.getIntro(language);
		boolean isIntroShown = !Stuff.isEmptyText(intro);
		LargeLanguageTextRow introField = introFields.get(0);
		introField.setRowVisible(isIntroShown);
		introField.showText(language, intro, true);
		introField.setEditableWithHint(editable);
		introLabel.setVisible(isIntroShown);
		SingleLineLanguageTextRow linkField = popUpLinkFields.get(0);
		// The pop-up link and online hint of the main row are read for the editor language, like
		// the foreign rows.
		String link = model.getPopUpLink(language);
		boolean isLinkShown = !Stuff.isNullOrBlank(link, true);
		linkField.showText(language, link, true);
		linkField.setRowVisible(isLinkShown);
		linkField.setEditableWithHint(editable);
		popUpLinkLabel.setVisible(isLinkShown);
		LargeLanguageTextRow hintField = onlineHintFields.get(0);
		String hint = model.getOnlineHint(language);
		boolean isHintShown = !Stuff.isNullOrBlank(hint, true);
		hintField.showText(language, hint, true);
		hintField.setRowVisible(isHintShown);
		hintField.setEditableWithHint(editable);
		onlineHintLabel.setVisible(isHintShown);


		// languages.get(i) is shown in row i + 1 of every row list.
		List<Language> languages = model.getLanguages();

		int fields = languages.size();
		// The row list is indexed at i + 1, so the loop stops once i + 1 reaches the row count.
		for (int i = 0; i < fields && i + 1 < headingFields.size(); i++)
		{
			Language lang = languages.get(i);
			// This flag controls all five rows of the language, not just the heading.
			boolean headingEditable = isFullWidth() || model.isEditableFor(lang);
			LargeLanguageTextRow field = headingFields.get(i + 1);
            field.showText(lang, model.getHeading(lang), true);
			field.setRowVisible(isHeadingShown);
			field.setEditableWithHint(headingEditable);
			LargeLanguageTextRow paperHintLangField = paperHintFields.get(i + 1);
			paperHintLangField.showText(lang, model.getPaperHint(lang), true);
			paperHintLangField.setRowVisible(showPaperHint);
			paperHintLangField.setEditableWithHint(headingEditable);

			LargeLanguageTextRow fieldIntro = introFields.get(i + 1);
			fieldIntro.showText(lang, model.getIntro(lang), true);
			fieldIntro.setRowVisible(isIntroShown);
			fieldIntro.setEditableWithHint(headingEditable);

			SingleLineLanguageTextRow onlineField = popUpLinkFields.get(i + 1);
			onlineField.showText(lang, model.getPopUpLink(lang), true);
			onlineField.setRowVisible(isLinkShown);
			onlineField.setEditableWithHint(headingEditable);

			LargeLanguageTextRow onlineHintField = onlineHintFields.get(i + 1);
			onlineHintField.showText(lang, model.getOnlineHint(lang), true);
			onlineHintField.setRowVisible(isHintShown);
			onlineHintField.setEditableWithHint(headingEditable);
		}

		// Hides the rows left over after the used ones. For example, with two further languages
		// rows 1 and 2 are filled and rows 3 onward are hidden; if fields + 1 reaches the list
		// size, nothing is hidden.
		for (int i = fields + 1; i < headingFields.size(); i++)
		{
			headingFields.get(i).setRowVisible(false);
			introFields.get(i).setRowVisible(false);
			paperHintFields.get(i).setRowVisible(false);
			popUpLinkFields.get(i).setRowVisible(false);
			onlineHintFields.get(i).setRowVisible(false);

		}

		List<Language> answerLangs = model.getLanguages();
		sortCombo.setSelectedItem(model.getSortOrder());

		// The sort controls appear only when the model has at least one further language.
		boolean showSortOrder = !answerLangs.isEmpty();
		sortLabel.setVisible(showSortOrder);
		sortCombo.setVisible(showSortOrder);
		sortButton.setVisible(showSortOrder);

		// The answer table is fed from the single answer model and the question table from the
		// list of answer models.
		answerEditor.updateRow(model.getAnswerModel(), isFullWidth());
		questionEditor.updateRows( model.getAnswerModels(), isFullWidth());
		MultipleChoiceQuestion answModel = model.getAnswerModel();
		// The refusal text comes from the answer model's text for the editor language, and its row
		// visibility follows it as for the heading.
		final String refusAnswerText = answModel.getTextIn(language);
		boolean isRefusAnswerShown = !Stuff.isNullOrBlank(refusAnswerText, true);
		refuseAnswerLabel.setVisible(isRefusAnswerShown);
		refuseAnswerFields.get(0).showText(language, refusAnswerText, true);
		refuseAnswerFields.get(0).setRowVisible(isRefusAnswerShown);
		refuseAnswerFields.get(0).setEditableWithHint(editable);


		// Uses the same count and the same bound as the heading loop.
		for (int i = 0; i < fields && i + 1 < refuseAnswerFields.size(); i++)
		{
			Language lang = answerLangs.get(i);
			boolean refusAnswerEditable = isFullWidth() || model.isEditableFor(lang);
			SingleLineLanguageTextRow field = refuseAnswerFields.get(i + 1);
			field.showText(lang, model.getAnswerModel().getTextIn(lang), true);
			field.setRowVisible(isRefusAnswerShown);
			field.setEditableWithHint(refusAnswerEditable);
		}

		// Hides refusal rows beyond the used ones, following the same pattern as the heading rows.
		for (int i = answerLangs.size() + 1; i < refuseAnswerFields.size(); i++)
		{
			refuseAnswerFields.get(i).setRowVisible(false);
		}

		setupExtra();
		enableChanges();
	}



    /** Setzt die Editierbarkeit der Felder
     * @param editable Editierbar?
     */
    @Override
    public void setReadOnly(boolean editable)
	{
		// Text rows follow only the flag, while the tables and the sort combo also stay enabled
		// whenever canEdit() is true, even if the flag is false.
		super.setReadOnly(editable);
        LargeLanguageTextRow.setAllEditable(headingFields, editable);
        LargeLanguageTextRow.setAllEditable(paperHintFields, editable);
        LargeLanguageTextRow.setAllEditable(introFields, editable);
		answerEditor.setEditable(editable||canEdit());
		questionEditor.setEditable(editable||canEdit());
		sortCombo.setEnabled(editable||canEdit());
        SingleLineLanguageTextRow.setAllEditable(refuseAnswerFields, editable);
        SingleLineLanguageTextRow.setAllEditable(popUpLinkFields, editable);
        LargeLanguageTextRow.setAllEditable(onlineHintFields, editable);
	}

	@Override
	protected ImageIcon getIcon()
	{
		return ImageLoader.loadIconSized("tb_multiple_choice_battery", SwingHelpers.TINY_ICON_SIZE);
	}


	@Override
	public String getTypeName()
	{
		return QuestionType2.BATTERY.getLabel();
	}

	/**
	 * getDefaultItem calls this, so asking for a default item throws as well.
	 */
	public Overlay newModel() {
		throw new UnsupportedOperationException();
	}

    @Override
    public void resetFields() {}

	@Override
	public String getFormatHint() {
		// Outside full-width mode no check runs and null is returned. Otherwise the editor
		// language (row 0) is checked first, then each further language at row i + 1, and the
		// first message found is returned.
		if (isFullWidth()) {
			String hint = validateLanguage(language, 0);
			if (hint != null)
				return hint;
			List<Language> langs = ((Overlay) item).getLanguages();
			int length = langs.size();
			for (int i = 0; i < length && i + 1 < headingFields.size(); i++) {
				Language foreignLang = langs.get(i);
				hint = validateLanguage(foreignLang, i + 1);
				if (hint != null)
					return hint;
			}
		}
		return null;
	}

	/**
	 * The item's stored texts for one language are compared with the form, where index selects the
	 * row. elementWasEmpty is true when the stored text has content, and elementNowEmpty is true
	 * when the row still holds non-blank text, so a message results only when stored text meets a
	 * blank row.
	 */
	private String validateLanguage(Language language, int index) {
		boolean elementWasEmpty = !Stuff.isEmptyText(((Overlay) item).getHeading(language));
		boolean elementNowEmpty = !Stuff.isNullOrBlank(headingFields.get(index).getText(), true);
		if (elementWasEmpty && !elementNowEmpty)
			return language.getDisplayName() + ": Sie dürfen die Überschrift nicht entfernen.";
		elementWasEmpty = !Stuff.isEmptyText(((Overlay) item).getIntro(language));
		elementNowEmpty = !Stuff.isNullOrBlank(introFields.get(index).getText(), true);
		if (elementWasEmpty && !elementNowEmpty)
			return language.getDisplayName() + ": Sie dürfen die Einleitung nicht entfernen.";
		// Question texts are compared by position. A size difference returns the removal message
		// in both directions, so 3 stored questions against 4 in the table also fails.
		List<String> foreignQuestionsTexts = new ArrayList<>();
		for (MultipleChoiceQuestion qu : ((Overlay) item).getAnswerModels()) {
			foreignQuestionsTexts.add(qu.getTextFor(language));
		}
		List<String> editorQuestionTexts = questionEditor.getLabels(language);
		if (editorQuestionTexts.size() != foreignQuestionsTexts.size())
			return language.getDisplayName() + ": Sie dürfen keine Frage entfernen.";
		for (int i = 0; i < foreignQuestionsTexts.size(); i++) {
			elementWasEmpty = !Stuff.isEmptyText(foreignQuestionsTexts.get(i));
			elementNowEmpty = !Stuff.isEmptyText(editorQuestionTexts.get(i));
			if (elementWasEmpty && !elementNowEmpty)
				return language.getDisplayName() + ": Sie dürfen keine Frage entfernen.";
		}
		// Answers are checked the same way, using the answer model's values for this language.
		List<String> foreignAnswerTexts = ((Overlay) item).getAnswerModel().getValuesFor(language);
		List<String> editorAnswerTexts = answerEditor.getLabels(language);
		if (editorAnswerTexts.size() != foreignAnswerTexts.size())
			return language.getDisplayName() + ": Sie dürfen keine Antwort entfernen.";
		for (int i = 0; i < foreignAnswerTexts.size(); i++) {
			elementWasEmpty = !Stuff.isEmptyText(foreignAnswerTexts.get(i));
			elementNowEmpty = !Stuff.isEmptyText(editorAnswerTexts.get(i));
			if (elementWasEmpty && !elementNowEmpty)
				return language.getDisplayName() + ": Sie dürfen keine Antwort entfernen.";
		}
		elementWasEmpty = !Stuff.isEmptyText(((Overlay) item).getAnswerModel().getTextIn(language));
		elementNowEmpty = !Stuff.isNullOrBlank(refuseAnswerFields.get(index).getText(), true);
		if (elementWasEmpty && !elementNowEmpty)
			return language.getDisplayName() + ": Sie dürfen die Verweigerungsantwort nicht entfernen.";
		return null;
	}

	@Override
    public JComponent getComponent()
	{
		return null;
	}

    /** Speichert alle geänderten in dem angegebenen Model
	 *
	 * @param model Das neue aktuallisierte Model
	 */
	public void saveTo(Overlay model) {
        // The main heading row is stored both as the default heading and as the heading for the
        // editor language.
        model.setHeadingDefault(headingFields.get(0).getText());
		model.setHeading(language, headingFields.get(0).getText());
		model.setPaperHint(language, Stuff.toNullIfEmpty(paperHintFields.get(0).getText(), true));
		model.setIntro(language, introFields.get(0).getText());
		model.setPopUpLink(language, popUpLinkFields.get(0).getText(), true);
		model.setOnlineHint(language, onlineHintFields.get(0).getText(), true);


		// The further languages are read from the stored item, not from the model parameter, and
		// map to rows i + 1 as in fillFromModel.
		List<Language> otherLangs = ((Overlay) item).getLanguages();
		// The editor language is first, then the further languages, so question labels are written
		// for every language.
		List<Language> langs = new ArrayList<>();
		langs.add(language);
		langs.addAll(((Overlay) item).getLanguages());

		int otherLen = otherLangs.size();
		for (int i = 0; i < otherLen&&i+1<headingFields.size(); i++) {
			Language otherLang = otherLangs.get(i);
			model.setHeading(otherLang, headingFields.get(i + 1).getText());
			model.setPaperHint(otherLang, Stuff.toNullIfEmpty(paperHintFields.get(i + 1).getText(), true));
			model.setIntro(otherLang, introFields.get(i + 1).getText());
			model.setPopUpLink(otherLang, popUpLinkFields.get(i + 1).getText(), true);
			model.setOnlineHint(otherLang, onlineHintFields.get(i + 1).getText(), true);
		}
		// Each question takes the next label in order. For example, labels A and B with two
		// questions give A to the first and B to the second. getLabels must return at least one
		// label per question.
		for (Language lang : langs) {
			List<String> qustiontexts = questionEditor.getLabels(lang);
			for (MultipleChoiceQuestion q : ((Overlay) item).getAnswerModels()) {
				q.setTextFor(lang, qustiontexts.remove(0));
			}
		}
		// Every question of the item receives the same refusal text, answer labels and sort order.
		// A further language's refusal text is written only if a row exists for it, but its
		// answers are always written.
		for (MultipleChoiceQuestion q : ((Overlay) item).getAnswerModels()) {
			q.setTextIn(language, refuseAnswerFields.get(0).getText());
			q.setAnswersIn(language, answerEditor.getLabels(language));
			int length = otherLangs.size();
			for (int i = 0; i < length; i++) {
				Language otherLang = otherLangs.get(i);
				if (i + 1 < refuseAnswerFields.size())
					q.setTextIn(otherLang, refuseAnswerFields.get(i + 1).getText());
				q.setAnswersIn(otherLang, answerEditor.getLabels(otherLang));
			}
			q.setOrder((AnswerOrder) sortCombo.getSelectedItem());
		}
        bindValue(model, model.getBindingInfo());
	}

    @Override
    public void refresh()
    {

        // Each row list is refreshed on its own.
        LargeLanguageTextRow.refreshAll(headingFields);
		LargeLanguageTextRow.refreshAll(paperHintFields);
        LargeLanguageTextRow.refreshAll(introFields);
        SingleLineLanguageTextRow.refreshAll(refuseAnswerFields);
		SingleLineLanguageTextRow.refreshAll(popUpLinkFields);
		LargeLanguageTextRow.refreshAll(onlineHintFields);
    }

	@Override
	public void showItem(Item item) {
		// The given item is filled from the form, and a non-Overlay item throws ClassCastException
		// on the cast.
		saveTo((Overlay) item);
	}

	@Override
	public void setItem(Item item) {
		// The form is loaded from the given item through fillFromModel.
		fillFromModel((Overlay) item);
	}

	@Override
	public Item getDefaultItem() {
		return newModel();
	}
}
