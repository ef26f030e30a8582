/*
 * Edits a Context2's name and its heading, question and closing sample texts, or its fixed text,
 * for the main language and each further language. createFields builds one list of rows per text
 * kind plus the section labels, and addFields lays them out in that order. loadFrom fills, shows
 * or hides the rows from a context, and saveTo writes them back. Row 0 of each list belongs to the
 * main language, and row i + 1 to the i-th entry of the context's languages. saveTo relies on the
 * mode flags and language list captured by the last loadFrom.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

/**
 * Editor für die Seite mit dem Fragebogen-Mustertext
 */
public class SurveyTextPage extends AbstractBlockEditor {

    private static final Logger LOG = Logger.getLogger(SurveyTextPage.class.getName());

    /**
     * All four row lists are indexed in parallel, and every loop over them is bounded by the size
     * of nameFields.
     */
    private List<SingleLineLanguageTextRow> nameFields;
    private List<SingleLineLanguageTextRow> headingFields;
    private List<SingleLineLanguageTextRow> closingFields;
    private List<LargeLanguageTextRow> questionFields;
    private List<Language> languages;

    private JLabel questionLabel;
    /**
     * True when any of the three sample texts exists; it decides whether the question rows show
     * the question template or the fixed text, on load and on save.
     */
    private boolean useQuestionText;
    private boolean hasFixedText;
    private JLabel headingLabel;
    private JLabel closingLabel;

    protected SurveyTextPage(boolean shortcutable, boolean sortable, boolean codable) {
        super(shortcutable, false, sortable, codable);
    }

    @Override
    protected final void addFields(MigPanel panel) {
        // The labels and rows come from createFields, which has to run first. hideMode(3) lets
        // hidden labels and rows take no space, so rows hidden in loadFrom collapse.
        super.addFields(panel);
        panel.add(ComponentFactory.createLabel("Name", UiConstants.BODY_BOLD_FONT),
                new CC().spanX().alignX("left").hideMode(3));
        LanguageTextRow.addAllTo(nameFields, panel);
        panel.add(headingLabel,
                new CC().spanX().alignX("left").hideMode(3));
        LanguageTextRow.addAllTo(headingFields, panel);
        panel.add(questionLabel, new CC().spanX().alignX("left").hideMode(3));
        LanguageTextRow.addAllTo(questionFields, panel);
        panel.add(closingLabel,
                new CC().spanX().alignX("left").hideMode(3));
        LanguageTextRow.addAllTo(closingFields, panel);
    }

    @Override
    public void createFields() {
        super.createFields();

        headingLabel = ComponentFactory.createLabel("Überschrift Mustertext",
                UiConstants.BODY_BOLD_FONT);
        questionLabel = ComponentFactory.createLabel("Fragen-Mustertext",
                UiConstants.BODY_BOLD_FONT);
        closingLabel = ComponentFactory.createLabel("Schlusstext Mustertext",
                UiConstants.BODY_BOLD_FONT);

        nameFields = SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, 100, listener);
        headingFields = SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, -1, listener);
        closingFields = SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, -1, listener);

        questionFields = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, -1, listener, this,
                this::createQuestionText);
    }

    @Override
    protected ImageIcon getIcon() {
        return QuestionType2.INDICATOR.getIcon();
    }

    @Override
    public String getTypeName() {
        return QuestionType2.INDICATOR.getLabel();
    }

    public void loadFrom(Context2 context) {
        // Calls the superclass directly because this class's setItem delegates back to loadFrom,
        // and an unqualified call would recurse.
        super.setItem(context);
        // Listener verhindern
        disableChanges();
        // Mustertext vorhanden?
        String questionSampleText = context.getQuestionTemplate();
        String headingSampleText = context.getHeadingTemplate();
        String closingSampleText = context.getClosingTemplate();
        // fester Text?
        String fixedText = context.getFixedText();
        boolean hasQuestionText = !Stuff.isNullOrEmpty(questionSampleText);
        boolean hasHeadingText = !Stuff.isNullOrEmpty(headingSampleText);
        boolean hasClosingText = !Stuff.isNullOrEmpty(closingSampleText);
        // Any non-empty template switches to template mode, even if the question template itself
        // is empty; the fixed text is used only when no template exists. E.g. a context with only
        // a fixed text gets the label "Fester Text" and hidden heading and closing rows.
        useQuestionText = hasQuestionText || hasHeadingText || hasClosingText;
        hasFixedText = !Stuff.isNullOrEmpty(fixedText);
        // verfügbare Sprachen
        languages = context.getLanguages();
        int numLanguages = languages.size();

        // Bezeichnungen
        nameFields.get(0).showText(language, context.getName(language), true);

        // Überschrift
        headingLabel.setVisible(hasHeadingText);
        // Row 0 is filled for the language field, not for an entry of the languages list.
        SingleLineLanguageTextRow headingMain = headingFields.get(0);
        headingMain.showText(language, headingSampleText, hasHeadingText);
        headingMain.setRowVisible(hasHeadingText);

        // Frage vs. fester Text
        questionLabel.setVisible(useQuestionText || hasFixedText);
        LargeLanguageTextRow questionMain = questionFields.get(0);
        // In template mode the question row stays visible even with an empty question template; in
        // fixed-text mode it shows only when a fixed text exists.
        if (useQuestionText) {
            questionMain.showText(language, questionSampleText, hasQuestionText);
            questionLabel.setText("Fragen-Mustertext");
            questionMain.setRowVisible(true);
        } else {
            questionMain.showText(language, fixedText, hasFixedText);
            questionLabel.setText("Fester Text");
            questionMain.setRowVisible(hasFixedText);
        }

        // Schlusstext
        closingLabel.setVisible(hasClosingText);
        SingleLineLanguageTextRow closingMain = closingFields.get(0);
        closingMain.showText(language, closingSampleText, hasClosingText);
        closingMain.setRowVisible(hasClosingText);

        // The rows for language i start at index i + 1, so the loop stops once i + 1 reaches the
        // row count.
        for (int i = 0; i < numLanguages && i + 1 < nameFields.size(); i++) {
            // Inside the loop this local shadows the language field that row 0 uses.
            Language language = languages.get(i);

            // Bezeichnungen
            SingleLineLanguageTextRow nameField = nameFields.get(i + 1);
            nameField.showText(language, context.getName(language), true);
            nameField.setRowVisible(true);

            // Überschrift
            SingleLineLanguageTextRow headingField = headingFields.get(i + 1);
            headingField.showText(language, context.getTranslatedHeadingTemplate(language), hasHeadingText);
            headingField.setRowVisible(hasHeadingText);

            // Frage vs. fester Text
            LargeLanguageTextRow questionLanguage = questionFields.get(i + 1);
            if (useQuestionText) {
                questionLanguage.showText(language, context.getTranslatedQuestionTemplate(language), true);
                questionLanguage.setRowVisible(true);
            } else {
                questionLanguage.showText(language, context.getTranslatedFixedText(language), hasFixedText);
                questionLanguage.setRowVisible(hasFixedText);
            }

            // Schlusstext
            SingleLineLanguageTextRow closingField = closingFields.get(i + 1);
            closingField.showText(language, context.getTranslatedClosingTemplate(language), hasClosingText);
            closingField.setRowVisible(hasClosingText);
        }

        // Rest der Reihen ausblenden
        for (int i = numLanguages + 1; i < nameFields.size(); i++) {
            // Rows past the last language are hidden; when the context has at least as many
            // languages as there are translation rows, this loop does not run.
            nameFields.get(i).setRowVisible(false);
            headingFields.get(i).setRowVisible(false);
            questionFields.get(i).setRowVisible(false);
            closingFields.get(i).setRowVisible(false);
        }
        setupExtra();
        enableChanges();
    }

    @Override
    public String getFormatHint() {
        // The hint is whatever checkNotEmpty yields for the main-language name, labelled with that
        // language's display name; translated names are not checked.
        return checkNotEmpty(nameFields.get(0).getText(), "Name (" + language.getDisplayName() + ")");
    }

    @Override
    public JComponent getComponent() {
        return null;
    }

    public Context2 createEmptyData() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void resetFields() {
    }

    /**
     * Needs a prior loadFrom, because it reads the languages list and the useQuestionText and
     * hasFixedText flags set there. In template mode all three templates are written, including
     * hidden, empty rows; with neither templates nor fixed text, only names are saved.
     */
    public void saveTo(Context2 context) {
        // Name
        context.setName(language, nameFields.get(0).getText(), true);
        // Fragen-Mustertext
        if (useQuestionText) {
            context.setQuestionTemplate(questionFields.get(0).getText(), true);
            context.setHeadingTemplate(headingFields.get(0).getText(), true);
            context.setClosingTemplate(closingFields.get(0).getText(), true);
            // fester Text
        } else if (hasFixedText) {
            context.setFixedText(questionFields.get(0).getText(), true);
        }

        // die restlichen Sprachen
        int numLanguages = languages.size();
        // Same row offset and bound as in loadFrom.
        for (int i = 0; i < numLanguages && i + 1 < nameFields.size(); i++) {
            Language language = languages.get(i);
            context.setName(language, nameFields.get(i + 1).getText(), true);
            // Fragen-Mustertext
            if (useQuestionText) {
                context.setTranslatedQuestionTemplate(language, questionFields.get(i + 1).getText(), true);
                context.setTranslatedHeadingTemplate(language, headingFields.get(i + 1).getText(), true);
                context.setTranslatedClosingTemplate(language, closingFields.get(i + 1).getText(), true);
                // fester Text
            } else if (hasFixedText) {
                context.setTranslatedFixedText(language, questionFields.get(i + 1).getText(), true);
            }
        }
        bindValueWithFlag(context, context.getTypes(), true);
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(true);
        SingleLineLanguageTextRow.setAllEditable(nameFields, true);
        SingleLineLanguageTextRow.setAllEditable(headingFields, true);
        SingleLineLanguageTextRow.setAllEditable(closingFields, true);
        LargeLanguageTextRow.setAllEditable(questionFields, true);
    }

    @Override
    public void refresh() {
        SingleLineLanguageTextRow.refreshAll(nameFields);
        SingleLineLanguageTextRow.refreshAll(headingFields);
        SingleLineLanguageTextRow.refreshAll(closingFields);
        LargeLanguageTextRow.refreshAll(questionFields);
    }

    @Override
    public void showItem(Item element) {
        // Casts without a check, so an element that is not a Context2 throws ClassCastException;
        // the rows' current values are written into the element.
        saveTo((Context2) element);
    }

    @Override
    public void setItem(Item element) {
        // Same unchecked cast; the element's texts are loaded into the rows.
        loadFrom((Context2) element);
    }

    @Override
    public Item getDefaultItem() {
        // createEmptyData always throws, so this always throws UnsupportedOperationException.
        return createEmptyData();
    }
}
