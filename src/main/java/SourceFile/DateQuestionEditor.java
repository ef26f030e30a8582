package SourceFile;

import de.talvano.common.Stuff;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DateQuestionEditor extends QuestionTextEditor {
    private static final Logger logger = Logger.getLogger(DateQuestionEditor.class.getName());

    final static Calendar calendar = Calendar.getInstance();

    /**
     * The minimum and maximum selection for the two choose dialogs.
     */
    Date minDate;
    Date maxDate;

    private EmptyAwareComboBox<DatePattern> formatChoice;

    GenericTextField formatField;
    private GenericTextField refuseField;

    private GenericTextField minDateField;
    private TextButton minDateButton;
    private TextButton minDateClearButton;
    private GenericTextField maxDateField;
    private TextButton maxDateButton;
    private TextButton maxDateClearButton;

    private JLabel tooManyLabel;

    /**
     * The listener that the fields report their changes to, the editor's own one.
     */
    final ValueChangeListener changeListener;

    /**
     * False while the fields are filled from a question, so that the change listeners skip
     * their work.
     */
    boolean listening = true;

    public DateQuestionEditor(boolean readOnly, boolean isFullAdmin, boolean isHelpUser,
                              boolean isCoder) {
        super(readOnly, isFullAdmin, isHelpUser, isCoder);
        this.changeListener = listener;
    }

    /**
     * Starts filling the fields: no change is reported until {@link #endUpdate()}.
     */
    void beginUpdate() {
        listening = false;
        disableChanges();
    }

    void endUpdate() {
        listening = true;
        enableChanges();
    }

    /**
     * Whether the question belongs to a questionnaire that is in use, so that only its texts
     * may change.
     */
    boolean isLiveMode() {
        return item != null && item.getSurvey() != null && item.getSurvey().isActive();
    }

    /**
     * Whether the fields may be edited: the flag given to {@link #setReadOnly(boolean)} unlocks
     * them, as in {@link QuestionTextEditor#setReadOnly(boolean)}.
     */
    boolean isEditable() {
        return isReadOnly();
    }

    /**
     * The code plan value of the question shown, null when none is shown.
     */
    String getNameText() {
        return item == null ? null : ((DateQuestion2) item).getPlanValue();
    }

    /**
     * Refreshes the rules and filters that use the question when it is linked to them.
     */
    void updateLinked(DateQuestion2 q, boolean linked) {
        if (linked) {
            q.refresh();
        }
    }

    public void loadQuestion(DateQuestion2 q) {
        showItem(q);
        beginUpdate();

        minDate = q.getFromDate();
        maxDate = q.getToDate();

        String format = q.getText();
        formatField.setText(format);
        formatChoice.setSelectedItem(DatePattern.fromPattern(format));

        updateDateFields();

        refuseField.setText(q.getHint());

        setReadOnly(isEditable());
        refuseField.setEditable(isRefuseEditable());

        endUpdate();
    }

    private boolean isRefuseEditable() {
        boolean refuseExists = !Stuff.isEmpty(((DateQuestion2) item).getHint());

        return isEditable() && (refuseExists || !isLiveMode());
    }

    @Override
    public void resetFields() {
        super.resetFields();
        beginUpdate();

        minDate = null;
        maxDate = null;
        updateDateFields();

        refuseField.setText(null);

        DatePattern type = DatePattern.getDefault();

        formatChoice.setSelectedItem(type);
        formatField.setText(type.getPattern());

        endUpdate();

        setReadOnly(isEditable());
    }

    @Override
    public String getFormatHint() {
        String  hint = super.getFormatHint();
        if(hint != null){
            return hint;
        }

        String format = getFormatText();

        if (Stuff.isBlank(format, true)) {
            return "Das Datumsformat darf nicht leer sein.";
        }

        hint = DateUtils2.validateDateFormat(format);
        if(hint != null){
            return hint;
        }

        if (isLiveMode()) {
            boolean oldHint = !Stuff.isEmpty(((DateQuestion2)item).getHint());
            boolean newHint = !Stuff.isEmpty(getRefuseText());
            if (oldHint != newHint) {
                return "Sie dürfen die Verweigerungsantwort weder hinzufügen noch entfernen.";
            }

            String old = ((DateQuestion2)item).getText();
            String oldSpecial = old.replaceAll("[^TMJ]", "");
            String newSpecial = format.replaceAll("[^TMJ]", "");

            if (!oldSpecial.equals(newSpecial)) {
                return "Sie dürfen beim Datumsformat lediglich Änderungen an den Sonderzeichen (Punkt, " +
                       "Schrägstrich und Minus) vornehmen. Bisheriges Format: " + old;
            }
        }

        return validateFormat(null, format, minDate, maxDate);
    }

    /**
     * Ensures that the format is valid and changes between the old format (null if not available) and the new format do
     * not invalidate the minDate and maxDate parameters.
     *
     * @param oldFormat the old format (maybe {@code null})
     * @param newFormat the new format
     * @param minDate   the minimum date as currently set for the question
     * @param maxDate   the maximum date as currently set for the question
     * @return null if the format is valid else a human readable hint what is wrong
     */
    public static String validateFormat(@Nullable String oldFormat, @NotNull String newFormat, Date minDate, Date maxDate) {
        if (oldFormat != null && !oldFormat.equals(newFormat)) {
            if (newFormat.contains("TT") != oldFormat.contains("TT")) {
                return "Formate müssen die gleiche Anzahl an Platzhaltern enthalten";
            }

            if (newFormat.contains("JJJJ") != oldFormat.contains("JJJJ")) {
                return "Die übersetzten Jahresplatzhalter müssen alle die gleiche Länge haben (JJ oder JJJJ)";
            }
        }

        boolean containsLongYear = newFormat != null && newFormat.contains("JJJJ");
        boolean containsDay = newFormat != null && newFormat.contains("TT");
        if (!containsLongYear && (minDate == null || maxDate == null)) {
            return "Ein Datumsformat mit nur 2 Ziffern für die Jahreszahl benötigt ein Mindest- und ein Höchstdatum.";
        }

        if (minDate != null && maxDate != null) {
            if (minDate.equals(maxDate) || (!containsDay && fieldDifference(minDate, maxDate, Calendar.YEAR) == 0 &&
                    fieldDifference(minDate, maxDate, Calendar.MONTH) == 0)) {
                return "Das Mindestdatum darf nicht gleich dem Höchstdatum sein.";
            }

            if (minDate.compareTo(maxDate) > 0) {
                return "Das Mindestdatum darf nicht nach dem Höchstdatum sein.";
            }

            if (!containsLongYear) {
                if (fieldDifference(minDate, maxDate, Calendar.YEAR) >= 100) {
                    return "Der eingestellte Zeitraum benötigt mehr als 2 Ziffern für die Jahreszahl.";
                }
            }
        }

        return null;
    }

    private static int fieldDifference(@NotNull Date min, @NotNull Date max, int field) {
        calendar.setTime(min);
        int minField = calendar.get(field);
        calendar.setTime(max);
        int maxField = calendar.get(field);
        return maxField - minField;
    }

    private int daysBetween(Date min, Date max) {
        if (min != null && max != null) {
            return (int) Duration.between(min.toInstant(), max.toInstant()).toDays();
        }

        return 0;
    }

    @Override
    protected ImageIcon getIcon() {
        return QuestionType2.DATE.getIcon();
    }

    @Override
    public String getTypeName() {
        return QuestionType2.DATE.getLabel();
    }

    public DateQuestion2 createQuestion() {
        DateQuestion2 q = new DateQuestion2(language, getNameText(),
                                            getQuestionText(), getRefuseText());
        q.setText2(getFormatText());

        q.setFromDate(minDate);
        q.setToDate(maxDate);
        return q;
    }

    public void saveQuestion(DateQuestion2 q) {
        setItem(q);

        q.setText2(getFormatText());
        q.setFromDate(minDate);
        q.setToDate(maxDate);
        q.setHint(getRefuseText());
        updateLinked(q, q.getLinked());
    }

    @Override
    public void createFields() {
        super.createFields();

        final ValueChangeListener fp = new FormatChangeListener(this);

        tooManyLabel = GuiFactory.createLabel2(HtmlTags.wrapHtml(HtmlTags.wrapItalic(Messages.getString("questioneditor.info.toomany.answers", "5000"))));

        // Textfeld für das Datumsformat
        formatField = new GenericTextField(20, 40, fp, false, 10);
        formatField.setEnabled(false);

        refuseField = new GenericTextField(20, 100, this.changeListener, false, 10);

        // Textfelder der Minimum-Options
        minDateField = new GenericTextField(10, this.changeListener);
        minDateField.setEditable(false);

        // Button zum Anzeigen der notwendigen Auswahl-Dialoge
        minDateButton = new TextButton("Wählen");
        minDateButton.addActionListener(new MinDateChooseAction(this, fp));

        // Button zum Zurücksetzen der festgelegten Informationen
        minDateClearButton = new TextButton("Löschen");
        minDateClearButton.addActionListener(new MinDateClearAction(this, fp));

        // Textfelder der Maximum-Options
        maxDateField = new GenericTextField(10, this.changeListener);
        maxDateField.setEditable(false);

        // Button zum Anzeigen der notwendigen Auswahl-Dialoge
        maxDateButton = new TextButton("Wählen");
        maxDateButton.addActionListener(new MaxDateChooseAction(this, fp));

        // Button zum Zurücksetzen der festgelegten Informationen
        maxDateClearButton = new TextButton("Löschen");
        maxDateClearButton.addActionListener(new MaxDateClearAction(this, fp));

        // Auswahl des Formats
        formatChoice = new EmptyAwareComboBox<>(new ChoiceChangeListener(this), null, null);
        formatChoice.setItemArray(DatePattern.values(), false);
    }

    /**
     * @return the date pattern type selected in formatChoice. If nothing is selected, the default type is returned.
     */
    DatePattern getSelectedType() {
        DatePattern type = formatChoice.getSelectedValue();
        if (type == null) {
            type = DatePattern.getDefault();
        }
        return type;
    }

    void updateDateFields() {
        if (isCustomFormat()) {
            minDateField.setText(Stuff.formatDate(minDate));
            maxDateField.setText(Stuff.formatDate(maxDate));
        } else {
            minDateField.setText(null);
            if (minDate != null) {
                minDateField.setText(Stuff.formatDate(minDate).substring(3));
            }

            maxDateField.setText(null);
            if (maxDate != null) {
                maxDateField.setText(Stuff.formatDate(maxDate).substring(3));
            }
        }
    }

    @Override
    protected void addFields(MigPanel fullPanel) {

        super.addFields(fullPanel);

        if (!isLiveMode()) {
            GuiFactory.addRow(fullPanel, "Auswahl");
            fullPanel.add(formatChoice, new CC().wrap());

            GuiFactory.addRow(fullPanel, "Mindestdatum");
            fullPanel.add(minDateField, new CC().growX().split(3));
            fullPanel.add(minDateButton);
            fullPanel.add(minDateClearButton, new CC().wrap());

            GuiFactory.addRow(fullPanel, "Höchstdatum");
            fullPanel.add(maxDateField, new CC().growX().split(3));
            fullPanel.add(maxDateButton);
            fullPanel.add(maxDateClearButton, new CC().wrap());

            fullPanel.add(tooManyLabel, new CC().growX().hideMode(3).skip(1));
        }

        GuiFactory.addRow(fullPanel, "Format");
        fullPanel.add(formatField, new CC().growX().split(2));
        fullPanel.add(GuiFactory.createButton("Hilfe zum Format",
                "<html>Wenn das benutzerdefinierte Datumsformat ausgewählt wurde, dann muss hier das gewünschte Format eingetragen werden.<br>" +
                        "Erlaubt sind dabei paarweise die Buchstaben T, M und J sowie die Sonderzeichen Punkt, " +
                        "Schrägstrich und Minus.<br>" +
                        "<br><b>Beispiele:</b>" +
                        "<ul><li>TT.MM.JJJJ</li><li>MM/TT/JJ</li><li>MM-JJ</li></ul></html>"));

        GuiFactory.addRow(fullPanel, "Verweigerungsantwort");
        fullPanel.add(refuseField, new CC().growX().split(2));

    }

    @Override
    public void setReadOnly(boolean activate) {
        super.setReadOnly(activate);

        String filteredMessage = null;
        boolean inFilter = item != null && ((DateQuestion2)item).isFiltered();
        if (inFilter) {
            filteredMessage = Messages.getString("filterquestion.er.noteditable");
        }

        final int days = daysBetween(minDate, maxDate);
        tooManyLabel.setVisible(days > 5000);

        formatChoice.setToolTipText(filteredMessage);
        minDateButton.setToolTipText(filteredMessage);
        minDateClearButton.setToolTipText(filteredMessage);
        maxDateButton.setToolTipText(filteredMessage);
        maxDateClearButton.setToolTipText(filteredMessage);
        refuseField.setToolTipText(filteredMessage);
        formatField.setToolTipText(filteredMessage);

        activate = activate && !inFilter;

        formatChoice.setEnabled(activate);
        minDateButton.setEnabled(activate);
        minDateClearButton.setEnabled(activate);
        maxDateButton.setEnabled(activate);
        maxDateClearButton.setEnabled(activate);
        refuseField.setEnabled(activate);

        boolean customType = getSelectedType() == DatePattern.CUSTOM_DATE;
        formatField.setEnabled(activate && customType);

        if (activate && !customType) {
            String tooltipText = "Datumsformat ist nur bei Auswahl von \"" + DatePattern.CUSTOM_DATE.getLabel() + "\" editierbar.";
            formatField.setToolTipText(tooltipText);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        refuseField.notifyIfChanged();
        formatField.notifyIfChanged();
    }

    public void save(AbstractQuestion q) {
        saveQuestion((DateQuestion2) q);
    }

    public void load(AbstractQuestion q) {
        loadQuestion((DateQuestion2) q);
    }

    @Override
    public void saveItem(Item it) {
        saveQuestion((DateQuestion2) it);
    }

    @Override
    public void setItem(Item it) {
        loadQuestion((DateQuestion2) it);
    }

    @Override
    public Item getDefaultItem() {
        return createQuestion();
    }

    boolean isCustomFormat() {
        String format = getFormatText();
        return format != null && format.contains("TT");
    }

    private String getFormatText() {
        String text = formatField.getText();
        if (text != null) {
            text = Stuff.trim(text, true);
        }
        return text;
    }

    private String getRefuseText() {
        String text = refuseField.getText();
        if (text != null) {
            text = Stuff.trim(text, true);
        }
        return text;
    }
}
