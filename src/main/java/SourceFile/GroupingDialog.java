/*
 * Dialog for choosing how a filtered single-answer evaluation is grouped: by chosen answers to one
 * multiple-choice question of a common catalog, or by the values of a respondent attribute. When
 * one checkbox is selected, its handler unchecks the other, so the UI keeps at most one mode
 * active. The owner calls updateFromSelection with the surveys. It rebuilds the catalog section
 * and the attribute section only when their inputs changed, and then clears the owner's grouping.
 * On confirm, validateInput turns the widget state into a question ID with answer IDs, or into an
 * attribute name with its distinct values. It passes the result to the owner's setGrouping and
 * falls back to no grouping, with a notice, when the choice is incomplete.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.gui.dialogs.ZensusDialog;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Allows to specify a grouping question and answer, or a respondent attribute.
 */
public class GroupingDialog extends ZensusDialog
{
    private final FilteredSingleAnswerDialog owner;
    private ListenedCheckBox byQuestionCheckBox;
    private EmptyAwareComboBox<FragenkatalogQuestionCatalog> catalogCombo;
    private EmptyAwareComboBox<Frage> questionCombo;
    private AnswerOptionsPanel answerSelector;
    private JLabel hintLabel;
    /**
     * Catalog set from the last updateFromSelection; it is null before the first call and is
     * compared against to detect a change.
     */
    private Set<FragenkatalogQuestionCatalog> selectedCatalogs;
    /**
     * Project, participant type and attribute names seen last; a difference in any of them
     * rebuilds the respondent section.
     */
    private Evaluation currentProject;
    private ParticipantType currentSurveyType;
    private ListenedCheckBox byRespondentCheckBox;
    private EmptyAwareComboBox<String> attributeCombo;
    private List<String> attributeNames;

    /**
     * Create a new Dialog.
     *
     * @param owner The owning dialog.
     */
    public GroupingDialog(FilteredSingleAnswerDialog owner)
    {
        super();

        this.owner = owner;

        build();
    }

    @Override
    public String createTitle()
    {
        return "Gruppierung auswählen";
    }

    @Override
    public boolean validateInput()
    {
        // All four start null, so a section whose checkbox is not selected contributes no
        // grouping.
        List<Integer> answerIds = null;
        Integer questionId = null;
        String attributeName = null;
        List<String> values = null;

        if (byQuestionCheckBox.isSelected())
        {
            answerIds = new ArrayList<Integer>();
            Frage frage =
                    questionCombo.getSelectedValue();
            if (frage != null)
            {
                questionId = frage.getRecordId();
            }
            if (questionId != null)
            {
                // Each selected answer label is converted through the question into its canonical
                // integer ID.
                for (String selectedAnswer : answerSelector.getSelectedValues())
                {
                    answerIds.add(frage.toIntCanonical(selectedAnswer));
                }
                // With no answers chosen, both values return to null, so the owner records no
                // question grouping.
                if (answerIds.isEmpty())
                {
                    questionId = null;
                    answerIds = null;
                    SwingHelpers.showDialogOwned(
                            "Keine Antworten ausgewählt",
                            "Es wurden keine Antworten ausgewählt, um die "
                                    + "Auswertung zu gruppieren.\n"
                                    + "Daher wird die Auswertung "
                                    + "NICHT gruppiert sein.",
                            true, this);
                }
            }
            else
            {
                // No question chosen: questionId is already null, and answerIds is reset to match.
                answerIds = null;
                SwingHelpers.showDialogOwned(
                        "Keine Frage ausgewählt",
                        "Es wurde keine Frage ausgewählt, um die "
                                + "Auswertung zu gruppieren.\n"
                                + "Daher wird die Auswertung "
                                + "NICHT gruppiert sein.",
                        true, this);
            }
        }

        // The two sections are read independently. If both were selected, setGrouping would
        // receive both, and the owner's label would show the question grouping.
        if (byRespondentCheckBox.isSelected())
        {
            if (attributeCombo.getSelectedValue() == null)
            {
                SwingHelpers.showDialogOwned(
                        "Kein Attribut ausgewählt",
                        "Es wurde kein Attribut für die Gruppierung "
                                + "nach Befragten ausgewählt.\n"
                                + "Daher wird die Auswertung "
                                + "NICHT gruppiert sein.",
                        true, this);
            }
            else
            {
                // The combo shows a label, which is mapped back to the database column name. The
                // column's distinct values are read at confirm time, so they reflect the data
                // present then.
                attributeName = ParticipantField.dbNameForLabel(
                        (String) attributeCombo.getSelectedItem(),
                        Application.getDatabase());
                values = new LinkedList<String>(
                        ParticipantFilter.distinctColumnValues(
                                Application.getDatabase(), attributeName));
            }
        }

        owner.setGrouping(questionId, answerIds, attributeName, values);
        // Always accepts, because incomplete choices were downgraded above instead of blocking the
        // dialog.
        return true;
    }

    @Override
    public JComponent createContent()
    {
        // by-question-grouping section
        byQuestionCheckBox = new ListenedCheckBox(
                "Gruppierung nach Frage aktivieren",
                () ->
                {
                    // Enabled states are recomputed first; then the respondent box is unchecked if
                    // question grouping was just selected.
                    setEnabled(true);
                    if (byQuestionCheckBox.isSelected())
                    {
                        byRespondentCheckBox.setSelected(false);
                    }
                });

        // catalog combo
        catalogCombo = new EmptyAwareComboBox<>(
                () -> updateQuestionCombo(catalogCombo.getSelectedValue()),
                "<Katalog wählen>", null);

        // question combo
        questionCombo = new EmptyAwareComboBox<>(
                () -> updateAnswerList(questionCombo.getSelectedValue()),
                "<Frage wählen>", null);
        questionCombo.setItemFormatter(
                new CanonicalFormatter("<Frage wählen>"));

        // multi-select hint
        hintLabel = GuiFactory.createLabel3("<u>Hinweis</u>: diese MC-Frage "
                + "erlaubt Mehrfachauswahl<br>"
                + "und wird daher keine scharfe Trennung der Gruppen bewirken!");
        // Stays hidden until updateAnswerList meets a multiple-choice question that allows several
        // answers.
        hintLabel.setVisible(false);

        // answer selector
        answerSelector = new AnswerOptionsPanel(null);

        // by-respondent-grouping section
        byRespondentCheckBox = new ListenedCheckBox(
                "Gruppierung nach Befragten aktivieren",
                () ->
                {
                    // Mirror of the question-box handler: selecting respondent grouping unchecks
                    // question grouping.
                    setEnabled(true);
                    if (byRespondentCheckBox.isSelected())
                    {
                        byQuestionCheckBox.setSelected(false);
                    }
                });

        // attribute combo
        attributeCombo = new EmptyAwareComboBox<>(
                null, "<Attribut wählen>", null);

        // main panel
        ScrollablePanel panel = new ScrollablePanel(
                new LC().wrapAfter(1), new AC().grow());
        // hideMode(3) keeps hidden components out of the layout, so hiding the respondent rows or
        // the single-catalog combo leaves no gap.
        panel.add(byRespondentCheckBox, new CC().hideMode(3));
        panel.add(attributeCombo,
                new CC().gapBottom("unrel").hideMode(3));
        panel.add(byQuestionCheckBox);
        panel.add(catalogCombo, new CC().grow().hideMode(3));
        panel.add(questionCombo, new CC().grow());
        panel.add(hintLabel, new CC().grow().hideMode(3));
        panel.add(answerSelector.getComponent(), new CC().grow());

        return panel;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // by-question
        boolean questionEnabled = enabled &&
                                  byQuestionCheckBox.isSelected();
        // The catalog combo needs at least one entry, and the question combo needs a chosen
        // catalog.
        catalogCombo.setEnabled(questionEnabled
                                && catalogCombo.getItemCount() > 0);
        questionCombo.setEnabled(questionEnabled
                                 && catalogCombo.getSelectedValue() != null);
        answerSelector.setEnabled(questionEnabled);

        // by-respondent
        boolean attributeEnabled = enabled &&
                                   byRespondentCheckBox.isSelected();
        // The attribute combo is enabled only with more than one entry, a different threshold from
        // the catalog combo's.
        attributeCombo.setEnabled(
                attributeEnabled && attributeCombo.getItemCount() > 1);

        updateTooltips();
    }

    @Override
    public void onShow()
    {
        setEnabled(true);
    }

    /**
     * Updates the catalog and attribute combos from the selected surveys.
     */
    protected void updateFromSelection(
            List<Course> selected)
    {
        SortedSet<FragenkatalogQuestionCatalog> catalogs =
                FragenkatalogQuestionCatalog.intersectQuestions(selected);

        // The catalog section is rebuilt only when the intersected catalogs differ from the last
        // set. For example, reopening with the same surveys keeps the chosen question and answers.
        if (selectedCatalogs == null ||
            !selectedCatalogs.equals(catalogs))
        {
            selectedCatalogs = catalogs;
            byQuestionCheckBox.setSelected(false);
            catalogCombo.setItemsList(catalogs, true);
            catalogCombo.setEnabled(!catalogs.isEmpty());
            // A single common catalog is preselected and its combo hidden, so only the question
            // choice remains visible.
            if (catalogs.size() == 1)
            {
                FragenkatalogQuestionCatalog catalog = catalogs.iterator().next();
                catalogCombo.setSelectedItem(catalog);
                catalogCombo.setVisible(false);
            }
            else
            {
                catalogCombo.setVisible(true);
                // With several catalogs, or none, no catalog is selected yet, so the question
                // combo and answer list are emptied.
                updateQuestionCombo((FragenkatalogQuestionCatalog)null);
            }
            // Any rebuild invalidates the grouping the owner has stored.
            owner.setGrouping(null, null, null, null);
        }

        Evaluation project = Application.getDatabase();
        ParticipantType surveyType = project.getParticipantType();
        List<String> names =
                FilterOperator.buildColumns(project, false);
        // Any null or differing part of project, participant type or attribute names triggers a
        // rebuild of the respondent section.
        if (currentProject == null ||
            !currentProject.equals(project) ||
            currentSurveyType == null ||
            !currentSurveyType.equals(surveyType) ||
            attributeNames == null ||
            !attributeNames.equals(names))
        {
            currentProject = project;
            currentSurveyType = surveyType;
            attributeNames = names;
            // Respondent grouping is offered only when the participant type's mapping is known;
            // otherwise its checkbox and combo are hidden.
            if (FilterOperator.isMappingKnown(surveyType))
            {
                byRespondentCheckBox.setVisible(true);
                attributeCombo.setVisible(true);
                updateAttributeCombo();
            }
            else
            {
                byRespondentCheckBox.setVisible(false);
                attributeCombo.setVisible(false);
            }
            owner.setGrouping(null, null, null, null);
        }
    }

    /**
     * Collects MC-choice questions from the given catalogs.
     * 
     * @param catalogs to collect from
     * @return the list of all multiple-choice questions
     */
    public static List<Frage> collectQuestions(
            Collection<FragenkatalogQuestionCatalog> catalogs)
    {
        // A null collection yields an empty list. Order follows catalog iteration and then
        // question order, keeping only multiple-choice questions.
        List<Frage> columns = new ArrayList<Frage>();
        if (catalogs != null)
        {
            for (FragenkatalogQuestionCatalog cat : catalogs)
            {
                for (Frage question : cat.getQuestions())
                {
                    if (question.isMcChoice())
                    {
                        columns.add(question);
                    }
                }
            }
        }
        return columns;
    }

    /**
     * Updates the question combo from the given catalog.
     * 
     * @param selectedCatalog the catalog to filter for
     */
    private void updateQuestionCombo(FragenkatalogQuestionCatalog selectedCatalog)
    {
        List<FragenkatalogQuestionCatalog> catalogs =
                new ArrayList<FragenkatalogQuestionCatalog>();
        // A null catalog leaves the list empty, so the question combo ends up empty and disabled.
        if (selectedCatalog != null)
        {
            catalogs.add(selectedCatalog);
        }
        List<Frage> questions = collectQuestions(catalogs);
        questionCombo.setItemsList(questions, true);
        questionCombo.setEnabled(!questions.isEmpty());
        // The previous question no longer applies, so its answers are cleared as well.
        updateAnswerList((Frage)null);
        updateTooltips();
    }

    private void updateAnswerList(Frage frage)
    {
        // The selection is cleared first, so answers chosen for another question cannot carry
        // over.
        answerSelector.clearSelection();

        if (frage != null)
        {
            List<String> labels =
                    AnswerOptionsPanel.getOptionLabels(frage);
            if (!labels.isEmpty())
            {
                // The scaled test below is a separate if, so it runs after this branch too and
                // sets the options again.
                if (frage.hasPolarityProfile())
                {
                    answerSelector.setOptionsWithLabels(labels,
                            frage.getFirstLine(Language.CANONICAL_LANGUAGE),
                            frage.getRemainingLines(Language.CANONICAL_LANGUAGE),
                            labels, frage.hasRefuse());
                }
                if (frage.isScaled())
                {
                    answerSelector.setIndexOptions(labels, labels,
                            frage.hasRefuse());
                }
                else
                {
                    answerSelector.setOptions(labels, labels);
                }
            }

            // The hint warns that a multi-select question does not split the groups cleanly.
            hintLabel.setVisible(frage.isMcChoice() &&
                                 frage.hasMultiSelect());
        }

        // pack resizes the dialog for the new answer list and the hint.
        pack();
    }

    private void updateAttributeCombo()
    {
        // The combo starts cleared and disabled; it is re-enabled, with index 0 selected, only
        // when attribute names exist.
        attributeCombo.clearItems();
        attributeCombo.setEnabled(false);

        attributeCombo.setItemsList(attributeNames, true);

        if (attributeNames.size() > 0)
        {
            attributeCombo.setEnabled(true);
            attributeCombo.setSelectedIndex(0);
        }
    }

    protected void updateTooltips()
    {
        // Tooltips explain why controls are disabled, one case per branch.
        if (!byRespondentCheckBox.isSelected())
        {
            attributeCombo.setToolTipText(
                    "Gruppierung nach Befragten ist nicht aktiviert");
        }
        else
        {
            attributeCombo.setToolTipText(null);
        }

        if (!byQuestionCheckBox.isSelected())
        {
            String tooltip =
                    "Gruppierung nach Frage ist nicht aktiviert";
            catalogCombo.setToolTipText(tooltip);
            questionCombo.setToolTipText(tooltip);
            answerSelector.getComponent().setToolTipText(tooltip);
        }
        else if (catalogCombo.getItemCount() == 1)
        {
            String tooltip = "Die gewählten " + Course.getTermNamePlural() +
                             " haben keine gemeinsamen Kataloge";
            catalogCombo.setToolTipText(tooltip);
            questionCombo.setToolTipText(tooltip);
            answerSelector.getComponent().setToolTipText(tooltip);
        }
        else if (catalogCombo.getItemCount() > 1 &&
                 catalogCombo.getSelectedValue() == null)
        {
            catalogCombo.setToolTipText(null);
            String tooltip = "Bitte erst einen Katalog auswählen";
            questionCombo.setToolTipText(tooltip);
            answerSelector.getComponent().setToolTipText(tooltip);
        }
        else if (catalogCombo.getItemCount() > 1 &&
                 catalogCombo.getSelectedValue() != null &&
                 questionCombo.getItemCount() == 1)
        {
            catalogCombo.setToolTipText(null);
            String tooltip = "Im gewählten Katalog gibt es gar keine " +
                    "MC-Fragen";
            questionCombo.setToolTipText(tooltip);
            answerSelector.getComponent().setToolTipText(tooltip);
        }
        else
        {
            catalogCombo.setToolTipText(null);
            questionCombo.setToolTipText(null);
            answerSelector.getComponent().setToolTipText(null);
        }
    }

}
