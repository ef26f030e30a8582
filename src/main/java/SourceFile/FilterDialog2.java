/*
 * Swing dialog for editing a set of result filters: filtering by respondent column, by an answer
 * to a catalog question, by language, and by fixed or formula-based time bounds, plus a flag for
 * whether all conditions must match. Callers pass catalogs through setCatalogs and then the
 * current filters through setFilters, which calls onShow to load them into the fields. onShow
 * fills the fields from the Filter3 objects, and onActivateToggled, setEnabled and updateTooltips
 * then keep enabled state and tooltips in line with the activation box. On confirm, validateInput
 * rebuilds a new filter list from the fields and hands it to the callback together with the
 * matchAll flag.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;
import de.talvano.zensus.model.Frage;

import java.awt.event.ItemEvent;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**Ein Dialog zur Bearbeitung der Filterungsoptionen.**/
public class FilterDialog2 extends ZensusDialog
{
    /**
     * Declared but not used by any of the methods here.
     */
    private static final Logger LOG = Logger.getLogger(FilterDialog2.class.getName());

    private boolean filterActive = false; //ob Filterung aktiv ist
    private boolean matchAll = false; //ob alle oder eine der Filterbedingungen zutreffen muss
    private List<Filter3> filters; //die gewählten Filterungsoptionen

    private ListenedCheckBox activateBox; //CheckBox zum aktivieren der Filterung
    private ListenedCheckBox allConditionsBox; //CheckBox, ob alle oder nur eine Bedingungen zutreffen muss

    //für die Eingabefelder der Befragtenfilterung
    private JLabel respondentLabel;
    /**
     * Lists the display names of respondent columns. Index 0 is the "<nicht gefiltert>" entry,
     * which validateInput treats as no respondent filter.
     */
    private EmptyAwareComboBox<String> respondentFieldBox;
    /**
     * Comparison operator for the respondent filter. It is only enabled while a real respondent
     * column is selected.
     */
    private DefaultValueComboBox<FilterOperator> operatorBox;
    /**
     * Comparison value for the respondent filter. A blank value means filtering for empty fields,
     * which only EQUALS and NOT_EQUALS accept.
     */
    private GenericTextField valueField;

    //für die Eingabefelder der Sprachfilterung
    private JLabel languageLabel;
    /**
     * Created only when the QUESTIONNAIRE_I18N feature is allowed and stays null otherwise, so
     * every use of it checks for null first.
     */
    private DefaultLanguageComboBox languageBox;

    //für die Eingabefelder der Ergebnisfilterung
    private JLabel catalogLabel;
    /**
     * Set from outside through setCatalogs. It must not be null when onShow runs.
     */
    private List<FragenkatalogQuestionCatalog> catalogs;
    /**
     * Catalog choice. Each selection change runs onCatalogChanged, which rebuilds the question
     * list.
     */
    private EmptyAwareComboBox<FragenkatalogQuestionCatalog> catalogBox;
    /**
     * Filterable questions of the selected catalog. The same list object is cleared and refilled
     * on every catalog change.
     */
    private List<Frage> questions;
    /**
     * Holds the filterable questions of the selected catalog. Each selection change reloads the
     * answer editor without preselected answers.
     */
    private EmptyAwareComboBox<Frage> questionBox;
    /**
     * Answer editor for choice, scaled and ranking questions. Its selected labels become a
     * ChoiceQuestion2 filter.
     */
    private AnswerOptionsPanel choiceEditor;
    /**
     * Answer editor for date questions. Its value becomes an AnswerDateFilter.
     */
    private DateFilterEditor textEditor;

    //für die Eingabefeler der Zeitfilterung
    private RadioOption absoluteRadio;
    /**
     * Shares a ButtonGroup with absoluteRadio, so only one of the two time panels is shown at a
     * time.
     */
    private RadioOption relativeRadio;
    /**
     * Its text decides whether a fixed start is used: validateInput reads startTime only while
     * this label is non-empty.
     */
    private JLabel startTimeText;
    /**
     * Keeps the last picked start even after the label is cleared. The picker listeners keep it no
     * later than endTime.
     */
    private Calendar startTime;
    private IconButton startPickButton;
    private IconButton startClearButton;
    /**
     * Minute-precision picker. Its change listener writes the selection into startTime and updates
     * the label.
     */
    private DayPickerDialog startPicker;
    /**
     * Its text decides whether a fixed end is used, in the same way as startTimeText for the
     * start.
     */
    private JLabel endTimeText;
    /**
     * Keeps the last picked end even after the label is cleared. The picker listeners keep it no
     * earlier than startTime.
     */
    private Calendar endTime;
    private IconButton endPickButton;
    private IconButton endClearButton;
    /**
     * Minute-precision picker for the end bound, mirroring startPicker.
     */
    private DayPickerDialog endPicker;
    /**
     * Formula for a relative start. Checked with TimeRangeFilter.validate before it is used.
     */
    private JTextField startFormulaField;
    /**
     * Formula for a relative end, checked in the same way as the start formula.
     */
    private JTextField endFormulaField;

    /**
     * Receives the confirmed filters and the matchAll flag each time validateInput succeeds.
     */
    private final SelectionListener3 callback;

    /**Öffnet den Dialog zum Konfigurieren der Filterungsoptionen.
     * @param callback bei Bestätigen wird diese Callback aufgerufen, um die vorgenommene Auswahl an den Aufrufer weiterzugeben
     * **/
    public FilterDialog2(SelectionListener3 callback)
    {
        // Stored once and only called from validateInput after a successful check.
        this.callback = callback;
        build();
    }

    /**Stellt die anzuzeigenden Filterungsoptionen für den Dialog ein.
     * @param filters die Liste der Filter
     * @param matchAll ob alle Bedingungen zutreffen müssen
     */
    public void setFilters(List<Filter3> filters, boolean matchAll)
    {
        // Keeps a reference to the caller's list rather than a copy. onShow may remove invalid
        // question filters from this same list.
        this.filters = filters;
        // Filtering counts as active only for a non-null, non-empty list. Null and an empty list
        // both open the dialog with filtering switched off.
        this.filterActive = this.filters != null && (!this.filters.isEmpty());
        this.matchAll = matchAll;
        // Refreshes every field at once, so setCatalogs must already have been called.
        onShow();
    }

    @Override
    public String createTitle()
    {
        // Fixed German title, matching the other texts of this dialog.
        return "Filterung konfigurieren";
    }

    /**Erstellt einen Button, der den Hilfe-Text zur Bedeutung der Filterung anzeigt.
     * @return der erstellte Button
     * **/
    public static JButton createHelpButton()
    {
        // Static, so callers can show this help next to a filter summary without creating a
        // dialog.
        return GuiFactory.createButton("Hilfe zur Filterung", "Ohne Filterung werden alle gespeicherten Ergebnisse berücksichtigt."
                + "\n\nMit einer Filterung können die Ergebnisse nach bestimmten Kriterien eingegrenzt werden.");
    }

    /**Erstellt eine textuelle Beschreibung der Anzahl von Filterbedingungen.
     * @param filters die beschriebenen Filterbedingungen
     * @return die erstellte Beschreibung
     * **/
    public static String describeFilters(List<Filter3> filters)
    {
        // Null and an empty list give the same text. For example, three filters give "3 Filter".
        if (filters == null || filters.isEmpty())
        {
            return "ohne Filterung";
        }
        //else: es werden Filterbedingungen übergeben
        return filters.size() + " Filter";
    }

    /**
     * Builds a new filter list from the fields in a fixed order: respondent, answer, language,
     * fixed time range, formula time range. Sections left empty add nothing, and with the
     * activation box unchecked the callback gets an empty list and matchAll false. On an input
     * error it shows a message and returns false without calling the callback. By then the filters
     * and matchAll fields have already been reset and partly rebuilt.
     */
    @Override
    public boolean validateInput()
    {
        //erstellt eine neue Liste von Filterbedingungen
        filters = new ArrayList<>();

        //diese Voreinstellung bleibt bei deaktivierter Filterung bestehen
        matchAll = false;

        //wenn CheckBox zum Filtern aktiviert ist
        if (activateBox.isSelected())
        {
            //ob alle oder einige der Filterbedingungen zutreffen sollen
            matchAll = allConditionsBox.isSelected();

            //wenn Befragtenfilterung gewählt ist
            if (respondentFieldBox.isEnabled() && respondentFieldBox.getSelectedIndex() > 0)
            {
                //trage nun eine neue Befragtenfilterungsbedingung ein
                String column = ParticipantField.dbNameForLabel((String) respondentFieldBox.getSelectedItem(), Application.getDatabase());
                // A null result here is taken as an empty comparison value, as the check below
                // shows.
                String value = Stuff.emptyToNull(valueField.getText(), true);
                // The selected operator is read through calculateWidth(), which the code uses as
                // the operator source.
                FilterOperator operator = operatorBox.calculateWidth();

                //ein leerer Vergleichswert bedeutet, dass nach Leerfeldern gefiltert werden soll
                if (value == null && operator != FilterOperator.EQUALS && operator != FilterOperator.NOT_EQUALS)
                {
                    // For example, a blank value with a "greater than" kind of operator ends here,
                    // while a blank value with EQUALS adds a filter for respondents whose column
                    // is empty.
                    SwingHelpers.showErrorDialog("Filterung nicht möglich", "Die Befragten-Filterung nach leeren Werten ist nur mit den Vergleichsmethoden \""
                            + FilterOperator.EQUALS.getLabel() + "\" sowie \"" + FilterOperator.NOT_EQUALS.getLabel() + "\" möglich.");
                    // Returning false leaves the dialog open, so the user can correct the operator
                    // or the value.
                    return false;
                }
                // The column is stored under its database name, which onShow turns back into a
                // display name through labelForDbName.
                filters.add(new ParticipantFilter(operator, column, value, Application.getDatabase()));
            }

            //wenn Ergebnisfilterung gewählt ist.
            if (catalogBox.isEnabled() && catalogBox.getSelectedValue() != null && questionBox.getSelectedValue() != null)
            {
                // Only reached with both a catalog and a question chosen. Choosing a catalog alone
                // never adds an answer filter.
                Frage question = questionBox.getSelectedValue();

                //wenn Datumsfrage
                if (question.isDate())
                {
                    String value = textEditor.getValue();
                    // An empty date entry adds no answer filter, and the dialog still confirms.
                    if (!Stuff.isEmpty(value))
                    {
                        // Keyed by the question's record id. onShow later checks the id against
                        // the current database before loading it back.
                        filters.add(new AnswerDateFilter(question.getRecordId(), value));
                    }
                }
                //else: die Frage ist eine Auswahlfrage
                else
                {
                    List<Integer> indices = new ArrayList<>();
                    for (String optionText : choiceEditor.getSelectedValues())
                    {
                        // Maps each selected label back to its index. showAnswerEditor does the
                        // inverse when it loads a filter.
                        indices.add(question.toIntCanonical(optionText));
                    }
                    // Selecting no answer option adds no filter, for example a question chosen
                    // with all boxes left unticked.
                    if (!indices.isEmpty())
                    {
                        filters.add(new ChoiceQuestion2(question.getRecordId(), indices));
                    }
                }
            }

            //wenn die Filterung nach der Sprache gewählt wurde
            if (languageBox != null && languageBox.isEnabled() && languageBox.getSelectedLanguage() != null && languageBox.isVisible())
            {
                // The visibility check ties this filter to onShow, which only shows the box when
                // more than one language exists. A leftover selection in a hidden box is therefore
                // ignored.
                filters.add(new LanguageFilter2(languageBox.getSelectedLanguage()));
            }

            //die ermittelten Zeitpunkte (null steht hierbei für kein früheres / spätestes Datum)
            Timestamp from = null;
            Timestamp to = null;

            //wenn fester Startbeginn gewählt wurde, setze diesen Wert
            if (!Stuff.isEmpty(startTimeText.getText(), true))
            {
                // The label, not the Calendar, decides: after "löschen" startTime still holds a
                // value, but the empty label excludes it.
                from = new Timestamp(startTime.getTimeInMillis());
            }

            //wenn fester Endzeitpunkt gewählt wurde, setze diesen Wert
            if (!Stuff.isEmpty(endTimeText.getText(), true))
            {
                // Handled like the start bound: an end is used only while its label shows text.
                to = new Timestamp(endTime.getTimeInMillis());
            }

            //wenn mindestens einer der Werte nicht null ist
            if (from != null || to != null)
            {
                // A single DateFilter carries both bounds, with null for an open side. For
                // example, only a start of 1 March gives DateFilter(start, null).
                filters.add(new DateFilter(from, to));
            }

            //wenn relativen Zeitpunkte gesetzt wurden
            if (!Stuff.isEmpty(startFormulaField.getText(), true) || !Stuff.isEmpty(endFormulaField.getText(), true))
            {
                // As soon as either formula has text, both formulas go through validate, so the
                // empty one must pass the check as well. A non-null result is the error text to
                // show.
                String errorText = TimeRangeFilter.validate(startFormulaField.getText());
                if (errorText != null)
                {
                    // The error text is wrapped in HTML paragraphs so it appears below the heading
                    // in the message dialog.
                    SwingHelpers.showErrorDialog("Filterung nicht möglich", HtmlTags.wrapHtml(HtmlTags.wrapParagraph("Die Formel zur Berechnung des Startzeitpunktes ist fehlerhaft:") + HtmlTags.wrapParagraph(errorText)));
                    return false;
                }

                // The end formula is only checked after the start formula has passed, so the user
                // sees one error at a time.
                errorText = TimeRangeFilter.validate(endFormulaField.getText());
                if (errorText != null)
                {
                    SwingHelpers.showErrorDialog("Filterung nicht möglich", HtmlTags.wrapHtml(HtmlTags.wrapParagraph("Die Formel zur Berechnung des Endzeitpunktes ist fehlerhaft:") + HtmlTags.wrapParagraph(errorText)));
                    // Returning false keeps the dialog open with the faulty formula still in its
                    // field.
                    return false;
                }

                //else: Korrektheit überprüft
                filters.add(new TimeRangeFilter(startFormulaField.getText().trim(), endFormulaField.getText().trim()));
            }

        }

        //sende alle ermittelten Filterbedingungen an den Aufrufer
        callback.onSelectionChanged(filters, matchAll);

        //eingegebene Daten waren korrekt
        return true;
    }

    /**Füllt die ComboBox zur Befragtenfilterung mit allen verfügbaren Spalten.
     * **/
    private void loadRespondentFields()
    {
        //die ComboBox leeren
        respondentFieldBox.clearItems();
        //die ComboBox deaktivieren
        respondentFieldBox.setEnabled(false);

        //die verfügbaren Filterfelder abfragen
        List<String> columns = FilterOperator.buildColumns(Application.getDatabase(), true);
        // Refills the box from the current database's columns on every onShow, so columns from
        // another database do not remain.
        respondentFieldBox.setItemsList(columns, true);

        //wenn in der DB Daten angegebene von Befragten existieren
        if (columns.size() > 0)
        {
            // The box is enabled only when columns exist. Index 0 is selected, which validateInput
            // reads as "no respondent filter".
            respondentFieldBox.setEnabled(true);
            respondentFieldBox.setSelectedIndex(0);
        }
    }

    /**Befüllt die ComboBox zur Katalogauswahl.
     * **/
    private void loadCatalogs()
    {
        // Requires setCatalogs to have been called with a non-null list before the dialog is
        // shown.
        catalogBox.setItemsList(catalogs, true);
        // With an empty catalog list the box stays disabled. setEnabled later uses the box's item
        // count to decide again.
        catalogBox.setEnabled(!catalogs.isEmpty());

        //wenn nur ein Katalog existiert
        if (catalogs.size() == 1)
        {
            //wähle diesen aus und verstecke die Beschriftung sowie die ComboBox
            catalogBox.setSelectedItem(catalogs.iterator().next());
            // With exactly one catalog it is selected automatically and its row is hidden. Through
            // hideMode(3) the row collapses, and the question box remains usable because
            // setEnabled checks the selected catalog.
            catalogBox.setVisible(false);
            catalogLabel.setVisible(false);
        }
        //else: blende Mehrfachauswahlbox wieder ein
        else
        {
            catalogBox.setVisible(true);
            // Shows the catalog row again, because an earlier call may have hidden it for a single
            // catalog.
            catalogLabel.setVisible(true);
        }
    }

    /**
     * Diese Funktion wird ausgeführt, nachdem ein neuer Katalog ausgewählt wurde. Sie befüllt die Fragen-Auswahl
     * mit den filterbaren Fragen des Katalogs und setzt das Panel für die Antwort-Auswahl zurück.
     */
    private void onCatalogChanged()
    {
        // A null value stands for the "<nicht gefiltert>" entry, which leaves the question list
        // empty.
        FragenkatalogQuestionCatalog selectedCatalog = catalogBox.getSelectedValue();

        //leert die Liste vom vorherigen Katalogus
        questions.clear();

        //wenn ein Katalog ausgewählt wurde
        if (selectedCatalog != null)
        {
            //diesen nach filterbaren Fragen untersuchen
            for (Frage question : selectedCatalog.getQuestions())
            {
                // Only multiple-choice, scaled, date and ranking questions can be filtered. Other
                // types never appear in the question box.
                if (question.isMcChoice() || question.isScaled() || question.isDate() || question.isRanking())
                {
                    // The shared questions list is filled in catalog order, and updateTooltips
                    // reads its size afterwards.
                    questions.add(question);
                }
            }
        }

        //die ComboBox mit den ausgewählten Fragen befüllen
        questionBox.setItemsList(questions, true);
        // With no filterable questions the box is disabled and updateTooltips explains why.
        questionBox.setEnabled(!questions.isEmpty());

        //passe die dargestellten Antwortoptionen
        showAnswerEditor(null, null);

        //aktualisiere die ToolTipps mit den Meldungen, warum das Eingabefeld deaktiviert ist
        updateTooltips();
    }

    /**Wählt das Eingabefeld anhand des Fragetyps aus.
     * @param question die aktuell gewählte Frage
     * @param loadAnswers der Filter, aus dem die ausgewählten Antworten geladen werden, oder null
     * **/
    private void showAnswerEditor(Frage question, Filter3 loadAnswers)
    {
        //setze die Auswahl der Antwortoptionen zurück
        choiceEditor.clearSelection();
        // Both editors are reset and hidden first, so afterwards at most one of them is visible. A
        // null question leaves both hidden.
        choiceEditor.getComponent().setVisible(false);

        //leert das Textfeld
        textEditor.clear();
        textEditor.getComponent().setVisible(false);

        //wenn eine gültige Frage ausgewählt ist
        if (question != null)
        {
            //wenn hier ein Datum hin soll
            if (question.isDate())
            {
                // Only the date editor is shown. Its allowed range comes from the question's
                // minimum and maximum date, or today where those are missing.
                textEditor.getComponent().setVisible(true);

                //lade das Datum aus dem gegebenen Filter
                String date = null;
                if (loadAnswers != null)
                {
                    // The stored date text of the loaded filter becomes the preset. Without a
                    // filter the editor starts empty.
                    date = loadAnswers.getValueText();
                }

                //befülle das Eingabefeld
                textEditor.setValue(date, true, question.getMinDateOrToday(), question.getMaxDateOrToday());
            }
            //else: es soll MC / OC oder skalierte Frage angezeigt werden
            else
            {
                // Shown even when the question has no options, in which case the editor stays
                // empty.
                choiceEditor.getComponent().setVisible(true);

                //lese alle Options-Labels aus
                List<String> options = AnswerOptionsPanel.getOptionLabels(question);

                //wenn Optionen existieren
                if (!options.isEmpty())
                {
                    // null means nothing is preselected, which is the case after a plain question
                    // change in the box.
                    List<String> selectedOptions = null;

                    //wenn ein gültiger Filter gegeben wurde: wähle hieraus die entsprechenden Optionen aus
                    if (loadAnswers != null)
                    {
                        selectedOptions = new ArrayList<>();
                        // The stored ids are turned back into labels here. This is the inverse of
                        // the mapping done in validateInput.
                        for (Integer index : loadAnswers.getIds())
                        {
                            // For scaled questions the stored ids are the option labels
                            // themselves. Other choice questions map each id to its canonical
                            // answer label.
                            if (question.isScaled())
                            {
                                // For example, a stored id 3 of a scaled question preselects the
                                // option labelled "3".
                                selectedOptions.add(String.valueOf(index));
                            }
                            else
                            {
                                selectedOptions.add(question.formatAnswerIndexCanonical(index));
                            }
                        }
                    }

                    //wenn Polaritätsprofil
                    if (question.hasPolarityProfile())
                    {
                        // Polarity profiles get the canonical question text split into its first
                        // line and the remaining lines, together with the refuse flag.
                        choiceEditor.setOptionsWithLabels(options, question.getFirstLine(Language.CANONICAL_LANGUAGE), question.getRemainingLines(Language.CANONICAL_LANGUAGE),
                                selectedOptions, question.hasRefuse());
                    }
                    //wenn skalierte Frage
                    else if (question.isScaled())
                    {
                        // Scaled questions use the index-based option layout and also pass whether
                        // a refuse answer exists.
                        choiceEditor.setIndexOptions(options, selectedOptions, question.hasRefuse());
                    }
                    //else: OC- oder AC-Frage
                    else
                    {
                        // Plain choice and ranking questions get only their labels and the
                        // preselection.
                        choiceEditor.setOptions(options, selectedOptions);
                    }

                }
            }

            //passe die Größe des Dialoges an
            pack();
        }

        //passe die Größe des Dialoges an
        pack();
    }

    /**
     * Creates every component and its listeners, then lays them out in a two-column MigLayout
     * panel with labels aligned right and growing controls on the left. All fields used by onShow,
     * setEnabled and updateTooltips are assigned here. The only exception is languageBox and its
     * label, which stay null when the language feature is not allowed.
     */
    @Override
    public JComponent createContent()
    {
        //CheckBox: um die Filterung zu aktivieren
        //wenn sie aktiviert / deaktiviert wurde, wird das Verhalten der GUI geändert
        activateBox = new ListenedCheckBox("Filterung aktivieren", this::onActivateToggled);

        //CheckBox: ob alle Bedingungen erfüllt sein müssen
        allConditionsBox = new ListenedCheckBox("alle Bedingungen müssen erfüllt sein", null);

        //ComboBox zum Wählen von dem Befrageten-Feld an welchem gefiltert werden soll
        respondentFieldBox = new EmptyAwareComboBox<String>(() ->
        {
            //wenn filtern nach einer Spalte gewählt ist, aktiviere die nachfolgenden Dialogelemente (um den Vergleichswert einzustellen)
            boolean hasIdentifierSelected = respondentFieldBox.getSelectedValue() != null;

            // Operator and value are only editable while a real respondent column is selected.
            operatorBox.setEnabled(hasIdentifierSelected);
            valueField.setEnabled(hasIdentifierSelected);
        }, "<nicht gefiltert>", null);

        //ComboBox mit verschiedenen Vergleichs-Operatoren
        operatorBox = GuiFactory.<FilterOperator>createSelector(FilterOperator.class, null);
        // All operators are offered. The respondent box's listener enables this box and the value
        // field only while a column is chosen.
        operatorBox.setItems(FilterOperator.values());
        // EQUALS is the default operator.
        operatorBox.setValues(null, FilterOperator.EQUALS);

        //Feld zum Eingeben vom Wert, nach welchem gefiltert werden soll
        valueField = new GenericTextField(20, 150, null);

        //ComboBox für die Sprache
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N))
        {
            // The box is filled with the current database's languages. onShow later replaces them
            // and decides whether the box is visible.
            languageBox = new DefaultLanguageComboBox(null, "<nicht gefiltert>", Application.getDatabase().getLanguages());
        }

        //ComboBox zur Auswahl des Katalogs
        catalogBox = new EmptyAwareComboBox<>(this::onCatalogChanged, "<nicht gefiltert>", null);

        //ComboBox zur Auswahl der Frage; beim Auswählen wird das Antwort-Eingabefeld angepasst
        questions = new ArrayList<>();
        // A plain question change loads the editor without a filter, so no answers are
        // preselected.
        questionBox = new EmptyAwareComboBox<>(() -> showAnswerEditor(questionBox.getSelectedValue(), null),
                "<nicht gefiltert>", null);
        // Questions are shown by their canonical text.
        questionBox.setFormatter(new CanonicalFormatter("<nicht gefiltert>"));

        // Both answer editors start hidden. showAnswerEditor shows the one that matches the chosen
        // question's type.
        choiceEditor = new AnswerOptionsPanel(null);
        choiceEditor.getComponent().setVisible(false);

        textEditor = new DateFilterEditor(null);
        textEditor.getComponent().setVisible(false);

        //Auswahl, welche Art von Zeitfilterung verwendet werden soll
        ButtonGroup timeButtons = new ButtonGroup();
        // Added to a ButtonGroup together with relativeRadio, so selecting one deselects the other
        // and fires both item listeners.
        absoluteRadio = GuiFactory.createOptionField("Feste Zeitangabe");
        timeButtons.add(absoluteRadio);
        relativeRadio = GuiFactory.createOptionField("Relative Zeitangabe");
        timeButtons.add(relativeRadio);

        //Zeit-Intervall-Auswahl-------------------------------------------------------
        //beschriftet den Bewertungszeitpunkt
        startTimeText = GuiFactory.createLabel();

        //das Zeitpunkt-Datum
        startTime = Stuff.createCalendar(Calendar.MINUTE);

        //der Dialog zum Wählen von einem Tag
        startPicker = new DayPickerDialog(PickerUnit.MINUTE);
        // Keeps start no later than end. For example, with the end at 10:00, picking a start of
        // 12:00 also moves the end to 12:00 and updates the end picker to match.
        startPicker.addChangeListener(() ->
        {
            // Copies the picked value into startTime before the comparison, so the check uses the
            // new start.
            startPicker.storeSelection(startTime);

            //wenn das Startdatum nun nach dem Enddatum liegt
            if (startTime.after(endTime))
            {
                //setze auch das Enddatum neu
                endTime.setTime(startTime.getTime());
                // The end picker is updated as well, so the next time it opens it shows the
                // adjusted end.
                endPicker.setSelection(endTime);
            }

            String newText = startPicker.getSelectionText();
            // The label text is what validateInput later checks to decide whether a fixed start is
            // used.
            startTimeText.setText(newText);
            // The clear button is only offered while a start time is shown.
            startClearButton.setVisible(!Stuff.isEmpty(newText));
        });

        //Button zum Starten von der Auswahl des Bewertungszeitpunktes (das Startdatum)
        startPickButton = GuiFactory.createButton("Startzeitpunkt wählen");
        startPickButton.addActionListener(e ->
        {
            // Opening the picker on the stored startTime means it starts at the last value, even
            // after a clear.
            startPicker.setSelection(startTime);
            startPicker.setVisible(true);
        });

        //Button zum entfernen des Bewertungszeitpunktes (das Startdatum)
        startClearButton = GuiFactory.createButton("löschen");
        // Clearing only empties the label and hides the button. startTime keeps its value, so the
        // next pick opens at the previously chosen time.
        startClearButton.addActionListener(e ->
        {
            //entferne den Zeitpunkt
            startTimeText.setText("");
            this.startClearButton.setVisible(false);
        });
        //------------------------------

        //Zeit-Intervall-Auswahl-------------------------------------------------------
        //beschriftet den Bewertungszeitpunkt
        endTimeText = GuiFactory.createLabel();

        //das Zeitpunkt-Datum
        endTime = Stuff.createCalendar(Calendar.MINUTE);

        //der Dialog zum Wählen von einem Tag
        endPicker = new DayPickerDialog(PickerUnit.MINUTE);
        // Mirror of the start listener. For example, with the start at 12:00, picking an end of
        // 09:00 also moves the start to 09:00, so the range is never inverted.
        endPicker.addChangeListener(() ->
        {
            // Copies the picked value into endTime before the comparison with startTime.
            endPicker.storeSelection(endTime);

            //wenn das Enddatum nun vor dem Startdatum liegt
            if (endTime.before(startTime))
            {
                //setze auch das Startdatum neu
                startTime.setTime(endTime.getTime());
                // Keeps the start picker in line, so it reopens on the adjusted start.
                startPicker.setSelection(startTime);
            }

            String newText = endPicker.getSelectionText();
            endTimeText.setText(newText);
            // The clear button is only offered while an end time is shown.
            endClearButton.setVisible(!Stuff.isEmpty(newText));
        });

        //Button zum Starten von der Auswahl des Bewertungszeitpunktes (das Enddatum)
        endPickButton = GuiFactory.createButton("Endzeitpunkt wählen");
        endPickButton.addActionListener(e ->
        {
            // Opens on the stored endTime, which the start listener may have moved forward.
            endPicker.setSelection(endTime);
            endPicker.setVisible(true);
        });

        //Button zum entfernen des Bewertungszeitpunktes (das Enddatum)
        endClearButton = GuiFactory.createButton("löschen");
        endClearButton.addActionListener(e ->
        {
            //entferne den Zeitpunkt
            endTimeText.setText("");
            // endTime keeps its value. Only the empty label excludes the end bound from
            // validateInput.
            this.endClearButton.setVisible(false);
        });
        //------------------------------

        //Textfelder für die Eingabe der Formeln für Start- und Endzeitpunkt
        startFormulaField = GuiFactory.createSizedField(30, 5000);
        endFormulaField = GuiFactory.createSizedField(30, 5000);

        //Layouter und Initialisierung des Inhaltes.-----------------------------
        ScrollablePanel content = new ScrollablePanel(new LC().wrapAfter(2), new AC().align("right").gap().align("left").grow());

        //CheckBox zum aktivieren und allbedingungen
        content.add(activateBox, new CC().spanX().alignX("left").split(3).gapAfter("unrel").gapBottom("unrel"));
        // Shares the first row with the activation box and the help button through split(3).
        content.add(allConditionsBox);

        //füge Hilfe-Button hinzu
        content.add(GuiFactory.createContextHelpButton("Hilfe zur Filterung", (Evaluation evaluation) ->
                "Ohne Filterung werden alle Bewertungen in die Auswertung / den Export aufgenommen."
                        + "\n\nMit Filterung kann die Menge der enthaltenen Bewertungen eingegrenzt werden."
                        + "\n\nEs kann nach Antworten auf eine Multiple-Choice-, Skalierte- oder Datumsfrage gefiltert werden: dabei werden dann nur"
                        + " die Bewertungen berücksichtigt, in denen eine dem Filter entsprechende Antwort gegeben wurde."
                        + "\n\n" + (!FilterOperator.isMappingKnown(evaluation.getParticipantType()) ?
                "" :
                "Es kann nach Befragtendaten gefiltert werden: dabei werden dann nur die Bewertungen von Befragten berücksichtigt, die dem angegebenen Kriterium entsprechen.\n\n"
        )
                        + "Es kann nach Bewertungszeitpunkt gefiltert werden: dabei werden dann nur die Bewertungen berücksichtigt, die in dem angegebenen Zeitraum abgegeben wurden."
                        + "\n\nMit der Option \"alle Bedingungen müssen erfüllt sein\" können Sie angeben, ob bei Angabe von mehreren"
                        + " Filterbedingungen alle, oder nur eine beliebige Bedingung erfüllt sein muss, damit eine Bewertung berücksichtigt wird."));

        //Beschriftung für die Bedingungen-Box
        respondentLabel = GuiFactory.createLabel2("Befragte");
        // hideMode(3) lets the respondent row collapse completely when it is hidden in onShow.
        content.add(respondentLabel, new CC().hideMode(3));

        //Hinzufügen der Filterelemente
        content.add(respondentFieldBox, new CC().hideMode(3).split(3).gapBottom("unrel"));
        // Hidden together with the respondent column box in onShow. hideMode(3) frees the space
        // when it is hidden.
        content.add(operatorBox, new CC().hideMode(3));
        // The value field takes the remaining width of the respondent row.
        content.add(valueField, new CC().hideMode(3).growX().pushX());

        //Sprache-Box
        if (languageBox != null)
        {
            languageLabel = GuiFactory.createLabel2("Sprache");
            content.add(languageLabel);
            // The language row is added only when the box exists. Visibility is decided later in
            // onShow.
            content.add(languageBox, new CC().gapBottom("unrel"));
        }

        //fügt die Beschriftung für das Eingabefeld hinzu
        content.add(GuiFactory.createLabel2("Antworten"), new CC().alignY("top"));

        //panel zum Arrangieren des Filterungsgerüstes
        ScrollablePanel filterPanel = new ScrollablePanel(new LC().wrapAfter(2).insets("0 6 0 0").fill(), new AC().align("right").gap().align("left"));

        //beschriftet die CatalogBox
        catalogLabel = GuiFactory.createLabel2("Katalog:");
        filterPanel.add(catalogLabel, new CC().hideMode(3));
        // hideMode(3) lets the catalog row disappear completely when loadCatalogs hides it for a
        // single catalog.
        filterPanel.add(catalogBox, new CC().growX().pushX().hideMode(3));

        //beschriftet die QuestionBox
        filterPanel.add(GuiFactory.createLabel2("Frage:"));
        // The question box fills the width of the nested filter panel.
        filterPanel.add(questionBox, new CC().growX());

        //beschriftet die AnswerBox
        filterPanel.add(GuiFactory.createLabel2("Antwort:"), new CC().alignY("top"));

        //das Eingabefeld zur Auswahl von verschiedene Antwortmöglichkeiten bei MC / OC-Fragen
        filterPanel.add(choiceEditor.getComponent(), new CC().grow().hideMode(3));

        //das Eingabefeld für Datum
        filterPanel.add(textEditor.getComponent(), new CC().grow().hideMode(3));
        //----------------

        //integriere das Panel zum Arrangieren des Filterungsgerüstes
        content.add(filterPanel, new CC().grow().gapBottom("unrel"));

        //--------------------------------------------------------------

        //Beschriftung für die Zeitfilterung
        content.add(GuiFactory.createLabel3("Bewertungs-<br>zeitpunkt"), new CC().alignY("top"));

        //baue das Panel mit den Auswahlmöglichkeiten für Zeitfilter
        ScrollablePanel rightPanel = new ScrollablePanel(new LC().wrapAfter(1).hideMode(3));
        // Both radio buttons share one row through split(2). Each later panel then takes a row of
        // its own because of wrapAfter(1).
        rightPanel.add(absoluteRadio, new CC().split(2));
        rightPanel.add(relativeRadio, new CC().alignX("left"));

        //passe die Detailoptionen der absoluten Zeitauswahl an
        ScrollablePanel timeAbsolutePanel = new ScrollablePanel(new LC().wrapAfter(3));
        // wrapAfter(3) puts each bound on its own row: label, pick button and clear button.
        timeAbsolutePanel.add(startTimeText, new CC().alignX("left"));
        timeAbsolutePanel.add(startPickButton);
        timeAbsolutePanel.add(startClearButton);

        timeAbsolutePanel.add(endTimeText, new CC().alignX("left"));
        timeAbsolutePanel.add(endPickButton);
        timeAbsolutePanel.add(endClearButton);
        // rightPanel uses hideMode(3), so the hidden one of the two time panels takes no space.
        rightPanel.add(timeAbsolutePanel);

        //passe die Optionen zur relativen Zeitauswahl an
        ScrollablePanel timeRelativePanel = new ScrollablePanel(new LC().wrapAfter(3));
        // Each formula row has a label, the field and a help button that shows TimeRangeFilter's
        // expression help.
        timeRelativePanel.add(GuiFactory.createLabel2("Startzeitpunkt"));
        timeRelativePanel.add(startFormulaField);
        timeRelativePanel.add(GuiFactory.createButton("Hilfe relativer Bewertungszeitpunkt", TimeRangeFilter.getExpressionHelp()));
        timeRelativePanel.add(GuiFactory.createLabel2("Endzeitpunkt"));
        timeRelativePanel.add(endFormulaField);
        timeRelativePanel.add(GuiFactory.createButton("Hilfe relativer Bewertungszeitpunkt", TimeRangeFilter.getExpressionHelp()));
        rightPanel.add(timeRelativePanel);

        //beim Auswählen des absoluten Datums
        absoluteRadio.addItemListener(e ->
        {
            // Only the SELECTED event is handled. The matching DESELECTED event of the other radio
            // button is ignored.
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
                //blende das absolute Panel ein
                timeAbsolutePanel.setVisible(true);
                timeRelativePanel.setVisible(false);

                //leere die Formel Textfelder
                startFormulaField.setText(null);
                // Clearing the formulas makes sure validateInput never submits a formula range
                // together with fixed bounds chosen here.
                endFormulaField.setText(null);

                // Repacks because the two panels differ in size.
                packDialog();
            }
        });

        //beim auswählen eines relativen Datums
        relativeRadio.addItemListener(e ->
        {
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
                //blende das relative Panel ein
                timeRelativePanel.setVisible(true);
                // Shows the formula panel and hides the fixed-time panel.
                timeAbsolutePanel.setVisible(false);

                //leere den Bewertungszeitpunkt
                startTimeText.setText("");
                startClearButton.setVisible(false);
                endTimeText.setText("");
                // Emptying both labels excludes the fixed bounds from validateInput. The Calendar
                // values themselves stay unchanged.
                endClearButton.setVisible(false);

                // Repacks so the dialog fits the formula panel.
                packDialog();
            }
        });

        //integriere das Panel zur Zeitfilterung
        content.add(rightPanel);

        // The enabled state is not set here. onShow sets it through onActivateToggled once the
        // fields are filled.
        return content;
    }

    /**Setzt die Kataloge für die Ergebnisfilterung.
     * @param catalogs die Kataloge, die verwendet werden sollen
     * **/
    public void setCatalogs(List<FragenkatalogQuestionCatalog> catalogs)
    {
        // Only stores the reference. The catalogs take effect at the next onShow, which
        // loadCatalogs needs to be non-null.
        this.catalogs = catalogs;
    }

    /**
     * Loads the dialog state in a required order. It first sets the flags and the respondent
     * fields, then reloads catalogs and questions, restores the answer filter, resets and restores
     * the time fields, and updates the language box. Finally it calls onActivateToggled, which
     * reads the filled boxes' item counts and selections to set enabled states and tooltips.
     */
    @Override
    public void onShow()
    {
        //setze, ob die Filterung aktiv ist
        activateBox.setSelected(filterActive);
        // Both check boxes reflect the values given to setFilters. Setting activateBox here does
        // not by itself update the enabled state, which happens at the end of onShow.
        allConditionsBox.setSelected(matchAll);

        //wenn die Befragten nicht ausgewertet werden
        if (!FilterOperator.isMappingKnown(Application.getDatabase().getParticipantType()))
        {
            //dann entferne auch die Einträge zum einstellen der Befragtentabelle
            this.respondentLabel.setVisible(false);
            // Respondent filtering is offered only when the participant type of the current
            // database has a known mapping. The same condition selects the help text.
            respondentFieldBox.setVisible(false);
            operatorBox.setVisible(false);
            valueField.setVisible(false);
        }
        //else: zeige all diese Felder an
        else
        {
            this.respondentLabel.setVisible(true);
            respondentFieldBox.setVisible(true);
            operatorBox.setVisible(true);
            // The fields are shown again, because an earlier onShow with another database may have
            // hidden them.
            valueField.setVisible(true);

            //setze die verfügbaren Befragtenfilterung wieder auf Anfang
            loadRespondentFields();

            //für den neuen Datensatz leeres Vergleichsfeld vorhanden
            valueField.setText("");
        }

        //wenn in den angegebenen Filterungseinstellungen Befragtendetails aufgeführt sind
        if (filters != null)
        {
            // Any filter with a non-null getLabel() is treated as a respondent filter and restores
            // column, operator and value. If there are several, the last one in the list stays in
            // the fields.
            for (Filter3 filter : filters)
            {
                // A non-null label marks a respondent filter. Other filter kinds are skipped here.
                String columnId = filter.getLabel();
                if (columnId != null)
                {
                    // Shows the stored column id by its display name, because the box lists
                    // display names.
                    Evaluation data = Application.getDatabase();
                    // If the display name is not among the box's items, the previous selection may
                    // remain. The operator and value are set anyway.
                    respondentFieldBox.setSelectedItem(ParticipantField.labelForDbName(data, columnId));
                    operatorBox.setValue(filter.getParticipant());
                    // The stored comparison value is shown as it is, and a null key leaves
                    // whatever the text field accepts for null.
                    valueField.setText(filter.getKey());
                }
            }
        }

        //setze Ergebnisfilterung
        loadCatalogs();

        //fülle die Katalogselektierung aus und führt nachfolgenden Funktionen aus
        onCatalogChanged();

        //setzt das Antworteingabeformular zurück
        showAnswerEditor(null, null);

        //versuche den Fragenfilter zu finden der zu dieser Angabe passt
        if (filters != null)
        {
            //durchsuche die ungefilterte Liste nach der angegebenen Frage
            for (Iterator<Filter3> it = filters.iterator(); it.hasNext(); )
            {
                // The explicit iterator is used because invalid filters are removed while the list
                // is being walked.
                Filter3 filter = it.next();

                // A non-null question marks an answer filter. Other filter kinds pass through
                // unchanged.
                Frage question = filter.getQuestion();

                //wenn eine Frage vorhanden ist
                if (question != null)
                {
                    //wenn diese Frage valide ist
                    if (question.getRecordId() != null && question.getForm().getEvaluation().equals(Application.getDatabase()))
                    {
                        //fülle ihre Werte dem Dialog auf
                        catalogBox.setSelectedItem(question.getForm());
                        // The catalog is set before the question, so the question box has already
                        // been filled for that catalog when the question is selected.
                        questionBox.setSelectedItem(question);

                        // Loads the filter's stored answers into the matching editor, so they
                        // appear preselected.
                        showAnswerEditor(question, filter);
                    }
                    //ungültige Frage
                    else
                    {
                        //lösche den Filter
                        it.remove();
                    }
                }
            }
        }

        //setze dann noch den Bewertungszeitpunkt
        startTimeText.setText("");
        // All time fields are reset first, so values from the previous opening never remain when
        // the new filters have no time bounds.
        this.startClearButton.setVisible(false);
        endTimeText.setText("");
        this.endClearButton.setVisible(false);

        //setze alle relativen Zeitpunkt-Inputs zurück
        startFormulaField.setText(null);
        // Formula fields are cleared as well before any filter is read.
        endFormulaField.setText(null);

        if (filters != null)
        {
            //wenn ein fester Startzeitpunkt gesetzt ist
            for (Filter3 filter : filters)
            {
                //suche den Zeitfilter heraus
                Timestamp start = filter.getStartTime();

                //wenn dieser auch tatsächlich existiert
                if (start != null)
                {
                    // The picker is synchronised and its text copied to the label, which is what
                    // marks the start bound as set.
                    startTime.setTimeInMillis(start.getTime());
                    startPicker.setSelection(startTime);
                    startTimeText.setText(startPicker.getSelectionText());
                    // The clear button appears only when a start was loaded, as the picker
                    // listener also handles it.
                    this.startClearButton.setVisible(true);
                }

                //wenn fester Endzeitpunkt gesetzt ist
                Timestamp end = filter.getEndTime();
                if (end != null)
                {
                    endTime.setTimeInMillis(end.getTime());
                    endPicker.setSelection(endTime);
                    endTimeText.setText(endPicker.getSelectionText());
                    // The end is loaded the same way. The picker listeners are not involved, so
                    // inverted stored bounds are shown unchanged.
                    this.endClearButton.setVisible(true);
                }

                if (start != null || end != null)
                {
                    // Selecting absolute mode fires its listener, which empties the formula
                    // fields. The caption and description read just below are then written
                    // afterwards.
                    absoluteRadio.setSelected(true);
                }

                // Every filter writes both formula fields, including null values, so the last
                // filter in the list decides their content. It also selects the relative option
                // when either formula is set.
                String from = filter.getCaption();
                // Read for every filter kind. Filters without a formula return null for it here.
                startFormulaField.setText(from);
                String to = filter.getDescription();
                endFormulaField.setText(to);

                if (from != null || to != null)
                {
                    // If a later filter sets absolute mode again, its listener clears these
                    // formulas, so the order of filters in the list matters.
                    relativeRadio.setSelected(true);
                }
            }
        }

        // With no time filter loaded, the fixed-time option is the default, so exactly one time
        // panel is visible.
        if (!relativeRadio.isSelected() && !absoluteRadio.isSelected())
        {
            // For example, a list with only a language filter opens on the fixed-time panel with
            // both bounds empty.
            absoluteRadio.setSelected(true);
        }

        //zeige die Sprachauswahl nur bei mehreren verfügbaren Sprachen
        if (languageBox != null)
        {
            // The languages are read from the current database on every showing, not from the list
            // given when the box was created.
            List<Language> languages = Application.getDatabase().getLanguages();
            // The language choice only appears when there is more than one language to choose
            // from.
            languageBox.setVisible(languages.size() > 1);
            // The language list is refreshed even while the box is hidden.
            languageBox.setLanguages(languages);
            // The label follows the box, so both appear and disappear together.
            languageLabel.setVisible(languages.size() > 1);
        }

        //übernehme den Aktivierungszustand
        onActivateToggled();
    }

    /**Diese Funktion wird aufgerufen, falls die CheckBox "zum Filtern aktivieren" gecheckt oder entcheckt wurde.
     * Sie passt die Einträge des Dialoges an.
     * **/
    private void onActivateToggled()
    {
        //übernehme Daten
        filterActive = activateBox.isSelected();

        //passe die Inhalte an
        setEnabled(filterActive);
    }

    /**
     * Switches every filter control on or off. Several controls also need content: the respondent
     * box needs more than the placeholder entry, operator and value need a chosen column, and the
     * question box needs a selected catalog. The tooltips are recalculated at the end.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        // The matchAll box follows the activation state directly.
        allConditionsBox.setEnabled(enabled);

        //aktiviere den Befragten-Box nur wenn es mehr als nur den Default-Eintrag gibt
        respondentFieldBox.setEnabled(enabled && respondentFieldBox.getItemCount() > 1);

        //prüfe nach, ob zum Befragtenfeld etwas eingestellt ist
        boolean respondentIdentifierSelected = respondentFieldBox.getSelectedValue() != null;

        // Operator and value only make sense once a respondent column is chosen.
        operatorBox.setEnabled(enabled && respondentIdentifierSelected);
        // For example, with filtering on but the respondent box on "<nicht gefiltert>", the
        // operator and value stay disabled.
        valueField.setEnabled(enabled && respondentIdentifierSelected);

        //Elemente der Ergebnis- und Zeitfilterung
        catalogBox.setEnabled(enabled && catalogBox.getItemCount() > 0);
        // Questions can only be chosen after a catalog, including one that was selected
        // automatically.
        questionBox.setEnabled(enabled && catalogBox.getSelectedValue() != null);
        // The choice editor follows the activation flag. Its visibility is still controlled by
        // showAnswerEditor.
        choiceEditor.setEnabled(enabled);
        // Only the pick buttons are switched. Clear buttons stay as the picker listeners and
        // onShow left them.
        startPickButton.setEnabled(enabled);
        endPickButton.setEnabled(enabled);
        startFormulaField.setEnabled(enabled);
        endFormulaField.setEnabled(enabled);
        // Disabling the radios keeps the time mode fixed while filtering is off.
        absoluteRadio.setEnabled(enabled);
        relativeRadio.setEnabled(enabled);

        //aktiviere auch ggf. die Sprache-Box
        if (languageBox != null)
        {
            // Switched even while hidden. validateInput also requires the box to be visible.
            languageBox.setEnabled(enabled);
        }

        // Run last, because the messages depend on the enabled state and selections set above.
        updateTooltips();
    }

    /**
     * Sets the tooltips that explain why fields cannot be used. Everything first gets the inactive
     * message, or null when filtering is on. With filtering on, the catalog-related fields then
     * get a specific reason.
     */
    private void updateTooltips()
    {
        // Reads the check box itself rather than filterActive, so it is also correct when called
        // from onCatalogChanged.
        boolean active = activateBox.isSelected();
        String inactiveMessage = null;
        if (!active)
        {
            inactiveMessage = "Filterung ist nicht aktiviert";
        }
        respondentFieldBox.setToolTipText(inactiveMessage);
        operatorBox.setToolTipText(inactiveMessage);
        valueField.setToolTipText(inactiveMessage);
        if (languageBox != null)
        {
            languageBox.setToolTipText(inactiveMessage);
        }
        startPickButton.setToolTipText(inactiveMessage);
        endPickButton.setToolTipText(inactiveMessage);

        catalogBox.setToolTipText(inactiveMessage);
        questionBox.setToolTipText(inactiveMessage);
        choiceEditor.getComponent().setToolTipText(inactiveMessage);
        // Both answer editors get the same message, whichever of them is visible.
        textEditor.getComponent().setToolTipText(inactiveMessage);

        // When filtering is inactive, every field shows only the inactive message. Otherwise the
        // specific explanations below override the cleared tooltips.
        if (!active)
        {
            // With filtering off, the catalog-specific messages below are not applied, so the
            // inactive text stays.
            return;
        }
        //erkläre, warum die Ergebnisfilterung nicht nutzbar ist
        if (catalogBox.getItemCount() == 1)
        {
            // An item count of one is read as only the placeholder entry being present, in line
            // with the check in setEnabled.
            String message = "Es stehen keine Kataloge zur Auswahl";
            catalogBox.setToolTipText(message);
            questionBox.setToolTipText(message);
            choiceEditor.getComponent().setToolTipText(message);
            textEditor.getComponent().setToolTipText(message);
        }
        else if (catalogBox.getItemCount() > 1 && catalogBox.getSelectedValue() == null)
        {
            // The catalog box itself can be used, so its tooltip is cleared while the dependent
            // fields explain the missing choice.
            catalogBox.setToolTipText(null);

            // For example, with two catalogs and none chosen, the question box and both editors
            // show this hint.
            String message = "Bitte erst einen Katalog auswählen";
            questionBox.setToolTipText(message);
            choiceEditor.getComponent().setToolTipText(message);
            textEditor.getComponent().setToolTipText(message);
        }
        else if (catalogBox.getItemCount() > 1 && catalogBox.getSelectedValue() != null && questions.size() == 0)
        {
            // The catalog box needs no hint when a catalog is chosen.
            catalogBox.setToolTipText(null);

            // Chosen when onCatalogChanged found no filterable questions in the selected catalog,
            // which also leaves the question box disabled.
            String message = "Im gewählten Katalog gibt es gar keine Multiple-Choice-, Skalierte- oder Datumsfragen";
            questionBox.setToolTipText(message);
            choiceEditor.getComponent().setToolTipText(message);
            textEditor.getComponent().setToolTipText(message);
        }
    }
}
