/*
 * Edits three per-language texts of a date question: the date format, a refusal answer and a paper
 * note. Each kind has a list of rows, where row 0 is the editor's current language and row i+1 is
 * the question's i-th language. setItem fills the rows from the question, showItem copies them
 * back, and getFormatHint checks them before use. The format rows call hasFormatError and
 * notifyFormatChanged, and both need setItem to have set the language list first.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

public class MultiLanguageDateEditor extends MultiLanguageQuestionEditor<DateQuestion2> {

    private static final Logger logger = Logger.getLogger(MultiLanguageDateEditor.class.getName());

    /**
     * Indexed like formatFields and noteFields: index 0 is the current language and index i+1 is
     * the question's i-th language.
     */
    private List<SingleLineLanguageTextRow> refuseFields;
    private List<LanguageDateField> formatFields;
    private List<LargeLanguageTextRow> noteFields;

    /**
     * Set by setItem and null until then; the loops in showItem and notifyFormatChanged depend on
     * it.
     */
    private List<Language> languages;

    private JLabel refuseLabel;

    private JLabel formatLabel;
    private JLabel noteLabel;

    public MultiLanguageDateEditor(boolean isFullAdmin, boolean isHelpUser, boolean isCoder) {
        super(isFullAdmin, isHelpUser, isCoder);
    }

    @Override
    protected void addExtraRows(ScrollablePanel scrollablePanel) {
        // Each label spans the whole row, and hideMode(3) lets a hidden label take no space, so a
        // hidden refusal or note section collapses.
        scrollablePanel.add(formatLabel, new CC().spanX().alignX("left").gapTop("unrel").hideMode(3));
        LanguageTextRow.addAllTo(formatFields, scrollablePanel);

        scrollablePanel.add(refuseLabel, new CC().spanX().alignX("left").gapTop("unrel").hideMode(3));
        LanguageTextRow.addAllTo(refuseFields, scrollablePanel);

        scrollablePanel.add(noteLabel, new CC().spanX().alignX("left").gapTop("unrel").hideMode(3));
        LanguageTextRow.addAllTo(noteFields, scrollablePanel);
    }

    @Override
    public void createFields() {
        super.createFields();

        formatLabel = GuiFactory.createLabel("Datumsformat", UiConstants.BODY_BOLD_FONT);
        // The format rows come from the local createFields, so each row knows its own index for
        // the format checks.
        formatFields = createFields(10, -1, listener);

        refuseLabel = GuiFactory.createLabel(Messages.getString("questioneditor.refuseanswer"), UiConstants.BODY_BOLD_FONT);
        refuseFields = SingleLineLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, -1, listener);

        noteLabel = GuiFactory.createLabel("Papier: Hinweis auf dem Fragebogen nach der Frage", UiConstants.BODY_BOLD_FONT);
        noteFields = LargeLanguageTextRow.createAll(Language.MAX_NUM_LANGUAGES, -1, listener, this, this::createQuestionText);
    }

    @Override
    public void setItem(DateQuestion2 q){
        super.setItem(q);
        disableChanges();

        // A row is editable in full width or when the question allows editing in that language;
        // the loop below works this out again for each language.
        boolean enabled = isFullWidth() || q.isEditable(language);
        languages = q.getLanguages();

        // refuse
        String refuse = q.getHint(language);
        // The refusal and note sections appear only when the current language has non-blank text,
        // and that choice is applied to every language row.
        boolean refuseEnabled = !Stuff.isBlank(refuse, true);
        refuseLabel.setVisible(refuseEnabled);

        refuseFields.get(0).showText(language, refuse, true);
        refuseFields.get(0).setRowVisible(refuseEnabled);
        refuseFields.get(0).setEditableWithHint(enabled);

        // format
        String format = q.getText(language);

        formatFields.get(0).showText(language, format, true);
        formatFields.get(0).setEditableWithHint(enabled);

        // Notes for panel
        String note = q.getComment(language);

        boolean noteEnabled = !Stuff.isBlank(note, true);
        noteLabel.setVisible(noteEnabled);

        noteFields.get(0).showText(language, note, true);
        noteFields.get(0).setRowVisible(noteEnabled);
        noteFields.get(0).setEditableWithHint(enabled);

        int n = languages.size();
        for (int i = 0; i < n; i++) {
            Language language = languages.get(i);
            enabled = isFullWidth() || q.isEditable(language);

            SingleLineLanguageTextRow refuseField = refuseFields.get(i + 1);
            refuseField.showText(language, q.getHint(language), true);
            refuseField.setRowVisible(refuseEnabled);
            refuseField.setEditableWithHint(enabled);

            LanguageDateField formatField = formatFields.get(i + 1);
            formatField.showText(language, q.getText(language), true);
            // Format rows are always shown for the question's languages, unlike the refusal and
            // note rows.
            formatField.setRowVisible(true);
            formatField.setEditableWithHint(enabled);

            LargeLanguageTextRow commentField = noteFields.get(i + 1);
            commentField.showText(language, q.getComment(language), true);
            commentField.setRowVisible(noteEnabled);
            commentField.setEditableWithHint(enabled);
        }

        // Rows past the question's languages are hidden; with two languages, rows 3 and above
        // disappear.
        for (int i = languages.size() + 1; i < refuseFields.size(); i++) {
            refuseFields.get(i).setRowVisible(false);
            formatFields.get(i).setRowVisible(false);
            noteFields.get(i).setRowVisible(false);
        }

        getComponent().revalidate();

        enableChanges();
    }

    @Override
    public void showItem(DateQuestion2 q) {
        super.showItem(q);

        // Writes row 0 back to the current language and row i+1 to languages.get(i), the same
        // mapping setItem used.
        item.setHint(language, refuseFields.get(0).getText());
        item.setText(language, formatFields.get(0).getText());
        item.setComment(language, noteFields.get(0).getText());

        int n = languages.size();
        for (int i = 0; i < n; i++) {
            Language language = languages.get(i);

            item.setHint(language, refuseFields.get(i + 1).getText());
            item.setText(language, formatFields.get(i + 1).getText());
            item.setComment(language, noteFields.get(i + 1).getText());
        }
        // A question that rules or filters use makes every listener update.
        bindValueWithFlag(q, q.getBinding(), q.getLinked());
    }

    @Override
    protected ImageIcon getIcon() {
        return QuestionType2.DATE.getIcon();
    }

    @Override
    public String getTypeName() {
        return QuestionType2.DATE.getLabel();
    }

    @Override
    public void setReadOnly(boolean activate) {
        super.setReadOnly(activate);

        SingleLineLanguageTextRow.setAllEditable(refuseFields, activate);
        SingleLineLanguageTextRow.setAllEditable(formatFields, activate);
        LargeLanguageTextRow.setAllEditable(noteFields, activate);
    }

    @Override
    public void refresh() {
        super.refresh();

        SingleLineLanguageTextRow.refreshAll(refuseFields);
        SingleLineLanguageTextRow.refreshAll(formatFields);
        LargeLanguageTextRow.refreshAll(noteFields);
    }

    @Override
    public String getFormatHint() {
        // A hint from the superclass wins. Otherwise the first failing check below is returned,
        // and null means every check passed.
        String hint = super.getFormatHint();
        if(hint != null){
            return hint;
        }

        String formatDefault = formatFields.get(0).getText();
        Date minDate = item.getFromDate();
        Date maxDate = item.getToDate();

        // Every non-empty format row must pass DateUtils2.validateDateFormat and
        // DateQuestionEditor.validateFormat against row 0 and the question's from and to dates.
        for (SingleLineLanguageTextRow field : formatFields) {
            String format = field.getText();
            if (!Stuff.isEmpty(format)) {
                hint = DateUtils2.validateDateFormat(format);
                if (hint != null) {
                    return hint;
                }

                hint = DateQuestionEditor.validateFormat(formatDefault, format, minDate, maxDate);
                if (hint != null) {
                    return hint;
                }
            }
        }

        // Only in full width are the rows compared with the values stored in the item: row 0
        // against the current language, and row i+1 against the item's i-th language.
        if (isFullWidth()) {
            hint = validateLanguageFormat(language, 0);
            if (hint != null) {
                return hint;
            }

            List<Language> languages = item.getLanguages();

            int n = languages.size();
            for (int i = 0; i < n; i++) {
                hint = validateLanguageFormat(languages.get(i), i + 1);
                if (hint != null) {
                    return hint;
                }
            }
        }

        return null;
    }

    /**
     * Returns a message when a stored refusal answer or format would be removed, or when the
     * format's T, M and J letters would change.
     */
    private String validateLanguageFormat(Language l, int row) {
        boolean oldHint = !Stuff.isEmpty(item.getHint(l));
        boolean newHint = !Stuff.isBlank(refuseFields.get(row).getText(), true);
        if (oldHint && !newHint) {
            return l.getDisplayName() + ": Sie dürfen die Verweigerungsantwort nicht entfernen.";
        }

        String old = item.getText(l);
        boolean oldFormatDefined = !Stuff.isEmpty(old);

        String format = formatFields.get(row).getText();
        boolean newFormatDefined = !Stuff.isBlank(format, true);
        if (oldFormatDefined && !newFormatDefined) {
            return l.getDisplayName() + ": Sie dürfen das Datumsformat nicht entfernen.";
        }

        if (oldFormatDefined) {
            // Only T, M and J are kept, so "TT.MM.JJJJ" and "TT/MM/JJJJ" both give "TTMMJJJJ" and
            // may replace each other, while "MM.JJJJ" gives "MMJJJJ" and is refused.
            String oldSpecial = old.replaceAll("[^TMJ]", "");
            String newSpecial = format.replaceAll("[^TMJ]", "");

            if (!oldSpecial.equals(newSpecial)) {
                return l.getDisplayName() + ": Sie dürfen beim Datumsformat lediglich Änderungen an den Sonderzeichen (Punkt, " +
                        "Schrägstrich und Minus) vornehmen. Bisheriges Format: " + old;
            }
        }
        return null;
    }

    /**
     * True when row i's format fails alone or against row 0 and the item's from and to dates;
     * LanguageDateField adds this to its warning.
     */
    boolean hasFormatError(int i) {
        String format = formatFields.get(i).getText();
        String error = DateUtils2.validateDateFormat(format);
        if (error != null) {
            return true;
        }

        String formatDefault = formatFields.get(0).getText();
        error = DateQuestionEditor.validateFormat(formatDefault, format, item.getFromDate(),
                                                  item.getToDate());
        return error != null;
    }

    void notifyFormatChanged() {
        // Rows 1 to n get valueChanged; row 0 is skipped because its own isWarning is what calls
        // this.
        int n = languages.size();
        for (int i = 0; i < n; i++) {
            formatFields.get(i + 1).valueChanged();
        }
    }

    /**
     * Each field receives its index i, which LanguageDateField uses for its colour and to tell
     * whether it is the default-format row.
     */
    private List<LanguageDateField> createFields(int rows, int maxLetters, ValueChangeListener p) {
        List<LanguageDateField> fields = new ArrayList<>(rows);
        for (int i = 0; i < rows; i++) {
            fields.add(new LanguageDateField(this, maxLetters, p, i));
        }

        return fields;
    }
}
