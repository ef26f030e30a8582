/*
 * Dialog that configures and starts a field statistics CSV export for a list of courses.
 * createContent builds the widgets into static fields, doAction refreshes the attribute and
 * catalog choices for the current courses, getErrorMessage validates the choices, and getAction
 * turns the selected statistics type into one of four table models. Those models read the output
 * file, the delimiters and the sort checkbox straight from the static fields here, so
 * createContent has to run before any other method or model constructor.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

/**
 * export dialog for field statistics
 */
public class FieldStatisticsDialog extends DataDialog<List<Course>> {

    /**
     * The StatisticsTableModel constructor reads these static fields directly for the target file
     * and the delimiters.
     */
    final static CsvDelimiterPanel statsOptions = new CsvDelimiterPanel();
    final static ScanInputFileSetting outputFileChooser = new ScanInputFileSetting(FileDialogMode.SAVE_FILE, "csv",  "export.fieldstatistics.file", "Feldstatistik");

    /**
     * These are set anew in each createContent call; until then they are null, and the methods
     * that use them throw NullPointerException.
     */
    private static AutoSizeComboBox statsTypeBox;
    static ListenedCheckBox sortByFrequencyBox;
    private static EmptyAwareComboBox<String> participantAttributeBox;

    private static EmptyAwareComboBox<FragenkatalogQuestionCatalog> catalogBox;
    private static EmptyAwareComboBox<Frage> questionBox;
    /**
     * Holds the catalog set last loaded into catalogBox; null forces doAction to reload it.
     */
    private static Set<FragenkatalogQuestionCatalog> sharedCatalogs;

    public FieldStatisticsDialog() {
        super("Feldstatistik");
    }

    @Override
    public String getName() {
        return "Feldstatistik";
    }

    @Override
    public String getSubtitle() {
        return "tb_export_field_stats";
    }

    @Override
    public String getActionText() {
        return "Feldstatistik";
    }

    @Override
    public String getErrorMessage() {
        // The checks run from general to specific and the first failing one gives the message;
        // null means no error.
        if (outputFileChooser.getSelectedPath() == null)
            return "Bitte wählen Sie eine gültige Datei.";

        final StatisticsType statsType = selectedStatsType();
        if (statsType == StatisticsType.VOTES_BY_PARTICIPANTS && participantAttributeBox.getSelectedValue() == null)
            return "Es ist kein Attribut für die Gruppierung nach Befragten ausgewählt.";
        if (statsType == StatisticsType.VOTES_BY_ANSWERS && questionBox.getSelectedValue() == null)
            return "Es ist keine MC-Frage für die Gruppierung nach Antworten ausgewählt.";

        // The per-participant statistic is refused when FilterOperator knows no mapping for the
        // project's participant type.
        if (statsType == StatisticsType.VOTES_BY_PARTICIPANTS) {
            final ParticipantType pType = Application.getDatabase().getParticipantType();
            if (!FilterOperator.isMappingKnown(pType)) {
                return "Häufigkeit nach Befragten ist für die Befragtenart \"" + pType.getLongDescription() + "\" nicht möglich.";
            }
        }

        return null;
    }

    @Override
    public void doAction() {
        // Reloads the delimiter preferences and rebuilds the attribute list for the current
        // project.
        statsOptions.loadFromPreferences();
        final List<String> attributeNames = FilterOperator.buildColumns(Application.getDatabase(), false);
        participantAttributeBox.setItemsList(attributeNames, true);
        // Resets to the first entry each time, which discards an earlier attribute choice.
        participantAttributeBox.setSelectedIndex(0);

        // The offered catalogs are those that intersectQuestions finds across all chosen courses.
        final Set<FragenkatalogQuestionCatalog> commonCatalogs = FragenkatalogQuestionCatalog.intersectQuestions(value);
        // The catalog and question boxes are rebuilt only when that set differs from the last one,
        // so a repeated doAction with the same courses keeps the user's current catalog and
        // question.
        if (sharedCatalogs == null || !sharedCatalogs.equals(commonCatalogs)) {
            sharedCatalogs = commonCatalogs;

            catalogBox.setItemsList(commonCatalogs, true);
            // With no shared catalog the box is disabled and updateQuestions(null) empties the
            // question list.
            if (commonCatalogs.isEmpty()) {
                catalogBox.setEnabled(false);
                catalogBox.setToolTipText("keine gemeinsamen Kataloge vorhanden");
                updateQuestions(null);
            }
            else {
                catalogBox.setEnabled(true);
                catalogBox.setToolTipText(null);
                // A single shared catalog is preselected; with several, the user must pick one and
                // the question list starts empty.
                if (commonCatalogs.size() == 1) {
                    // choose the first entry if it's the only choice
                    final FragenkatalogQuestionCatalog qcat = commonCatalogs.iterator().next();
                    catalogBox.setSelectedItem(qcat);
                }
                else
                    updateQuestions(null);
            }
        }
    }

    @NotNull
    private StatisticsType selectedStatsType() {
        // Throws NullPointerException rather than returning null when the type box has no
        // selection.
        return (StatisticsType) Objects.requireNonNull(statsTypeBox.getSelectedItem());
    }

    @Override
    public ActionTask getAction() {
        // Preferences are saved before a model is built, and each model's constructor reads the
        // output file and the delimiters at that moment.
        statsOptions.saveToPreferences();
        // Maps each type to its model; the courses in value feed every model.
        return switch (selectedStatsType()) {
            case VOTES_BY_QUESTION -> new QuestionStatisticsModel(value);
            case VOTES_BY_DATE -> new DateStatisticsModel(value);
            case VOTES_BY_PARTICIPANTS -> new GroupStatisticsModel(value, participantAttributeBox.getSelectedValue());
            case VOTES_BY_ANSWERS -> new AnswerStatisticsModel(value, questionBox.getSelectedValue());
            default -> throw new IllegalStateException("no statistics type selected");
        };
    }

    @Override
    public JComponent createContent() {
        final ScrollablePanel result = new ScrollablePanel(new LC().wrapAfter(2), new AC().align("right").gap().align("left"));

        // On each type change only the widgets for that type are shown, and the dialog is packed
        // to fit; for example, choosing VOTES_BY_ANSWERS shows the catalog and question boxes and
        // hides the checkbox and the attribute box.
        statsTypeBox = new AutoSizeComboBox(() -> {
            final StatisticsType statsType = selectedStatsType();
            sortByFrequencyBox.setVisible(statsType == StatisticsType.VOTES_BY_QUESTION);
            participantAttributeBox.setVisible(statsType == StatisticsType.VOTES_BY_PARTICIPANTS);
            catalogBox.setVisible(statsType == StatisticsType.VOTES_BY_ANSWERS);
            questionBox.setVisible(statsType == StatisticsType.VOTES_BY_ANSWERS);
            pack();
        });
        // The offered types depend on the project's participant type, as chosen in
        // StatisticsType.availableTypesFor.
        statsTypeBox.setItemArray(StatisticsType.availableTypesFor(Application.getDatabase()));
        result.add(GuiFactory.createLabel2("Statistik:"));
        // split(2) shares this cell with the help button added next.
        result.add(statsTypeBox, new CC().growX().split(2));
        result.add(SwingHelpers.createDefaultHelpButton("Erläuterung zu den Statistiken",
                HtmlTags.wrapHtml(HtmlTags.wrapParagraph("Allgemein gilt, dass die erzeugte Statistik über alle gewählten " + Course.getTermNamePlural()
                        + " als CSV-Datei erzeugt wird. Es werden nur vollständige Bewertungen berücksichtigt - also: noch nicht abgegebene Onlinebewertungen gehen nicht in die Statistik ein.") +
                        "<br/>" +
                        HtmlTags.wrapBold(StatisticsType.VOTES_BY_DATE.toString()) +
                        HtmlTags.wrapParagraph("Ausgabe mit den Spalten " + Course.getTermName() + ", Datum, Papier und Online. Je "
                                + Course.getTermName() + " und Abgabe-/Erfassungsdatum eine Zeile, sodass der Eingang von Fragebögen tagesgenau mit Unterscheidung der Abgabeart ersichtlich wird. Die Sortierung erfolgt erstens nach Name der " + Course.getTermName()
                                + " und zweitens nach Datum.") +
                        "<br/>" +
                        HtmlTags.wrapBold(StatisticsType.VOTES_BY_QUESTION.toString()) +
                        HtmlTags.wrapParagraph("Ausgabe mit den Spalten Frage und Anzahl. Für jede Frage aller den gewählten " + Course.getTermNamePlural()
                                + " zugeordneten Katalogen wird ausgegeben, wie oft sie beantwortet wurde. Gewählte Verweigerungsantworten zählen hierbei als Antwort. Fragen mit mehreren Antwortoptionen (MC-Fragen mit Mehrfachauswahl und Rangordnungsfragen) zählen pro Bogen nur einmal als beantwortet. Die Fragen werden mit ihrem Codeplanwert ausgegeben. Sie können wählen, ob die Sortierung der Ausgabe nach Fragen (Reihenfolge wie im Fragebogen) oder nach Häufigkeit sein soll.") +
                        "<br/>" +
                        HtmlTags.wrapBold(StatisticsType.VOTES_BY_PARTICIPANTS.toString()) +
                        HtmlTags.wrapParagraph("Ausgabe mit den Spalten Gruppe und Anzahl. Sie wählen hierzu ein Befragtenattribut als Gruppierungskriterium. Alle Befragten mit demselben Wert für dieses Attribut werden als eine Gruppe gewertet. Diese Statistik ist nur für Befragtenarten verfügbar, bei denen sich ein Zusammenhang von Bogen und Befragtem/Gruppe herstellen lässt. Das sind \"Bekannte Befragte mit Antwortzuordnung (sichtbar und unsichtbar)\", \"Pseudonyme Befragte\" und \"Anonyme Gruppen\". ") +
                        "<br/>" +
                        HtmlTags.wrapBold(StatisticsType.VOTES_BY_ANSWERS.toString()) +
                        HtmlTags.wrapParagraph("Ausgabe mit den Spalten Antwort und Anzahl. Sie wählen hierzu eine MC-Frage mit Einfachauswahl aus einem der in allen gewählten " + Course.getTermNamePlural()
                                + " gemeinsam genutzten Katalogen. Für jede der Anwortoptionen wird die Häufigkeit der Nennungen ermittelt. Die Anzahl entspricht somit den erfassten Fragebögen, in denen die jeweilige Antwortoption gewählt wurde."))));

        // Starts hidden; the type box callback shows it only for the question statistic.
        sortByFrequencyBox = new ListenedCheckBox("nach Häufigkeit sortieren", null);
        sortByFrequencyBox.setVisible(false);
        // skip(1) leaves the label column empty, and hideMode(3) removes the hidden widget's space
        // from the layout.
        result.add(sortByFrequencyBox, new CC().skip(1).hideMode(3));

        participantAttributeBox = new EmptyAwareComboBox<>(null, "<Attribut wählen>", null);
        participantAttributeBox.setVisible(false);
        result.add(participantAttributeBox, new CC().skip(1).hideMode(3));

        // catalog and question
        sharedCatalogs = null;
        // Changing the catalog refills the question list with that catalog's single-choice MC
        // questions.
        catalogBox = new EmptyAwareComboBox<>(() -> updateQuestions(catalogBox.getSelectedValue()), "<Katalog wählen>", null);
        catalogBox.setVisible(false);
        questionBox = new EmptyAwareComboBox<>(null, "<Frage wählen>", null);
        questionBox.setFormatter(new CanonicalFormatter("<Frage wählen>"));
        questionBox.setVisible(false);
        result.add(catalogBox, new CC().grow().skip(1).hideMode(3));
        result.add(questionBox, new CC().grow().skip(1).hideMode(3));

        result.add(GuiFactory.createLabel2("Zieldatei:"));
        result.add(outputFileChooser.getLabel());
        // skip(1) places the choose button in the second column of the next row, under the file
        // label.
        result.add(outputFileChooser.getChooseButton(), new CC().skip(1));

        statsOptions.layoutInto(result);
        return result;
    }

    /**
     * A null catalog gives an empty, disabled question list with an explanatory tooltip; otherwise
     * the box holds the catalog's qualifying questions and is enabled.
     */
    private void updateQuestions(final FragenkatalogQuestionCatalog selectedCatalog) {
        final List<FragenkatalogQuestionCatalog> catalogs = new ArrayList<>();
        if (selectedCatalog != null)
            catalogs.add(selectedCatalog);

        final List<Frage> questions = collectQuestions(catalogs);
        questionBox.setItemsList(questions, true);
        if (questions.isEmpty()) {
            questionBox.setEnabled(false);
            questionBox.setToolTipText("Keine MC-Fragen mit Einfachauswahl im gewählten Katalog");
        }
        else {
            questionBox.setEnabled(true);
            questionBox.setToolTipText(null);
        }
    }

    /**
     * all questions from MC-choice questions that provide a single choice only
     * (no multiselect)
     *
     * @param catalogs catalogs to use
     * @return questions from that catalog
     */
    private List<Frage> collectQuestions(final Collection<FragenkatalogQuestionCatalog> catalogs) {
        // Keeps the questions in the order getQuestions returns them; a null or empty collection
        // gives an empty list.
        final List<Frage> result = new ArrayList<>();
        if (catalogs != null) {
            for (final FragenkatalogQuestionCatalog qCat : catalogs)
                for (Frage question : qCat.getQuestions()) {
                    if (question.isMcChoice() && !question.hasMultiSelect())
                        result.add(question);
                }
        }
        return result;
    }

    /**
     * Returns null as soon as one course has responses. Otherwise the message depends on the
     * count: two courses without responses get the plural message, while one course, or an empty
     * list, gets the generic no-results message.
     */
    public String check(final List<Course> courses) {
        for (final Course course : courses) {
            if (course.hasResponses())
                return null;
        }
        if (courses.size() > 1) {
            return "Für keine der gewählten " + Course.getTermNamePlural() + " liegen Bewertungen vor.";
        }
        return Messages.getString("resultsdialog.er.noresults");
    }
}
