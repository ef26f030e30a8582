/*
 * Dialog for limiting the evaluation to some of the answerable questions from the catalogs that
 * all selected surveys share. The owner calls updateFromSelection, which reloads the table only
 * when the catalog set changed and then also clears the owner's grouping. Four buttons act on the
 * table through small listener classes that read its package-private field. On confirm, the
 * table's IDs go to the owner's setSelectedQuestionIds, with an empty list becoming null, which
 * means all questions.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.JButton;
import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Dialog to select questions from a list of catalogs.
 */
public class QuestionSelectionDialog extends ZensusDialog
{
    private FilteredSingleAnswerDialog owner;
    /**
     * Package-private so that the button listener classes can reach the table.
     */
    QuestionTableView questionList;
    private Set<FragenkatalogQuestionCatalog> selectedSet;

    /**
     * Creates the Dialog.
     *
     * @param owner The owning dialog.
     */
    public QuestionSelectionDialog(FilteredSingleAnswerDialog owner)
    {
        super();

        this.owner = owner;

        build();
    }

    @Override
    public String createTitle()
    {
        return "Fragen auswählen";
    }

    @Override
    public boolean validateInput()
    {
        // An empty selection is not an error: it becomes null, meaning all questions, and the user
        // is told so.
        List<Integer> selectedIds = questionList.getQuestionIds();
        if (selectedIds.isEmpty())
        {
            selectedIds = null;
            SwingHelpers.showDialogOwned(
                    "Keine Fragen ausgewählt",
                    "Es wurden keine Fragen ausgewählt, die in der "
                            + "Auswertung enthalten sein "
                            + "sollen.\nDaher werden ALLE Fragen in der "
                            + "Auswertung enthalten sein.",
                    true, this);
        }
        owner.setSelectedQuestionIds(selectedIds);
        return true;
    }

    @Override
    public JComponent createContent()
    {
        // main panel
        ScrollablePanel panel = new ScrollablePanel(new LC().fill());

        // table
        questionList = new QuestionTableView();

        // buttons
        JButton selectAllButton = GuiFactory.createButton("Alle wählen");
        selectAllButton.addActionListener(
                new SelectAllListener4(this));
        JButton deselectAllButton = GuiFactory.createButton("Alle abwählen");
        deselectAllButton.addActionListener(
                new DeselectAllListener2(this));
        JButton selectMarkedButton =
                GuiFactory.createButton("Markierte wählen");
        selectMarkedButton.addActionListener(
                new SelectMarkedListener(this));
        JButton deselectMarkedButton =
                GuiFactory.createButton("Markierte abwählen");
        deselectMarkedButton.addActionListener(
                new DeselectMarkedListener(this));
        // Growing empty labels on both sides centre the button row.
        panel.add(GuiFactory.createLabel(),
                new CC().growX().pushX());
        panel.add(selectAllButton);
        panel.add(deselectAllButton, new CC().gapAfter("unrel"));
        panel.add(selectMarkedButton);
        panel.add(deselectMarkedButton);
        panel.add(GuiFactory.createLabel(),
                new CC().growX().pushX().wrap());
        panel.add(questionList, new CC().spanX().grow().push());

        return panel;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        questionList.setEnabled(enabled);
    }

    @Override
    public void onShow()
    {
        setEnabled(true);
    }

    /**
     * Collects all questions with answers from the given catalogs.
     * 
     * @param selectedSet The catalogs.
     * 
     * @return the list of questions, in the order of the given catalogs.
     */
    public static List<Frage> collectSelectableQuestions(
            Collection<FragenkatalogQuestionCatalog> selectedSet)
    {
        // selectedSet must be non-null, since unlike GroupingDialog.collectQuestions there is no
        // null check; questions without answers are skipped.
        List<Frage> columns = new ArrayList<Frage>();
        for (FragenkatalogQuestionCatalog cat : selectedSet)
        {
            for (Frage q : cat.getQuestions())
            {
                if (q.hasAnswers())
                {
                    columns.add(q);
                }
            }
        }
        return columns;
    }

    /**
     * Updates the question list from the currently
     * selected surveys.
     */
    protected void updateFromSelection(List<Course> selected)
    {
        SortedSet<FragenkatalogQuestionCatalog> cats =
                FragenkatalogQuestionCatalog.intersectQuestions(selected);

        // Unchanged catalogs keep the table as it is, so reopening with the same surveys preserves
        // the user's choice.
        if (selectedSet == null || !selectedSet.equals(cats))
        {
            selectedSet = cats;
            List<Frage> questions = collectSelectableQuestions(selectedSet);
            questionList.setQuestions(questions);
            questionList.setEnabled(!questions.isEmpty());
            owner.setGrouping(null, null, null, null);
        }
    }

    @Override
    public void setVisible(boolean state)
    {
        // After the visibility change, a dialog with no stored selection refreshes its rows with
        // refreshRows, the same call the select-all button makes. On hiding, the table is
        // reloaded.
        super.setVisible(state);
        if (owner.getSelectedQuestionIds() == null)
        {
            questionList.refreshRows();
        }
        if (!state)
        {
            questionList.reload();
        }
    }
}
