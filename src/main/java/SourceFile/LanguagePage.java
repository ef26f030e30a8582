/*
 * Language list panel whose action sections create, change, clean up and specially handle
 * questionnaires for the selected languages. The sections are built once and cached. The
 * user-designed questionnaire actions appear only when that feature is allowed, and the export and
 * import pages only while dialogs are suppressed. The table model listener passed in goes to the
 * base panel, the action group is an IndexedItemList that calls refreshAndFocus, and the language
 * model is a ProjectSetupTabs.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.event.TableModelListener;

import org.jetbrains.annotations.NotNull;

public class LanguagePage extends LanguageListPanel
{
    private static final Logger logger = Logger.getLogger(LanguagePage.class.getName());

    public LanguagePage(TableModelListener listener)
    {
        super(listener);
    }

    private List<DataSection<List<Language>>> columns;

    @Override
    protected List<DataSection<List<Language>>> getExtraActions()
    {
        if (columns == null)
        {

            columns = new ArrayList<>();

            List<DataDialog<List<Language>>> createPanel = new LinkedList<>();
            List<DataDialog<List<Language>>> changePanel = new LinkedList<>();
            List<DataDialog<List<Language>>> cleanupPanel = new LinkedList<>();
            List<DataDialog<List<Language>>> specialPanel = new LinkedList<>();

            // Without this feature only the plain create, reprint and invalidate actions remain.
            if (Initializer.isFeatureAllowed(Feature.USER_DESIGNED_QUESTIONNAIRES))
            {
                createPanel.add(new UserDesignedQuestionnairePanel(this));
                changePanel.add(new ChangeQuestionnaireFromPdfPanel(this));
                if (SwingHelpers.getSuppressDialogs())
                {
                    specialPanel.add(new CustomQuestionnaireExportPage(this));
                    specialPanel.add(new ImportQuestionnairePage(this));
                }

                changePanel.add(new ActionWrapper<>(new PrintCalibrationSheetForLanguagesAction(this)));
            }
            createPanel.add(new QuestionnaireAction(this));
            // The label is chosen when the sections are first built, so a later change to the
            // cover letter setting does not update it.
            changePanel.add(new QuestionnaireAction(this, Application.getDatabase().isCoverLetterActive() ? "Fragebogen/Anschreiben erneut drucken" : "Fragebogen erneut drucken", true));
            cleanupPanel.add(new InvalidateQuestionnaireAction(this));


            // All four sections are added in this order even when their lists are empty, so the
            // special section can be empty.
            columns.add(new SectionGroup<>(ActionType.CREATE, createPanel));
            columns.add(new SectionGroup<>(ActionType.CHANGE, changePanel));
            columns.add(new SectionGroup<>(ActionType.CLEANUP, cleanupPanel));
            columns.add(new SectionGroup<>(ActionType.SPECIAL, specialPanel));
        }
        return columns;
    }

    @Override
    @NotNull
    protected ActionGroupsPanel<Language> createActionGroup(List list)
    {
        return new IndexedItemList<>(list, this::refreshAndFocus, this);
    }

    @Override
    protected LanguageTableModel createLanguageModel()
    {
        return new ProjectSetupTabs();
    }
}
