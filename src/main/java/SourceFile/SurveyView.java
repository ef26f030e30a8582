/*
 * Panel listing the waves. It creates its table model, its editor panel and its action sections on
 * first request and reuses them afterwards. Showing an item loads that course into the editor
 * panel. Committing writes the panel's name, prefix, rows and limit back to the course, then
 * updates the course's state. refresh rebuilds the wave columns and keeps the user's selection
 * across the rebuild.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

/**
 * View listing the waves
 */
public class SurveyView extends BasePanel {

    protected SurveyTableModel tableModel;
    protected SurveyTablePanel surveyPanel;
    private List<DataSection<List<Course>>> groups;

    @Override
    protected List<DataSection<List<Course>>> getExtraActions() {
        if (groups == null) {
            groups = new ArrayList<>();
            // For a single-wave, single-questionnaire survey the cached list stays empty, so no
            // actions are offered; since the list is no longer null, it is never rebuilt.
            if (Application.getDatabase().getSurveyType() == SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE) {
                return groups;
            }

            List<DataDialog<List<Course>>> create = new ArrayList<>();
            create.add(new CreateWaveTask());
            create.add(ItemFactory.createItem(new CsvImportWizard(), this::fireDataChanged));

            // Duplication of the selected waves runs only after the user confirms in this dialog.
            create.add(new ConfirmDialog(new MultiItemAction(new DuplicateItemAction()), "Folgende Wellen duplizieren?", "Bestätigung"));

            List<DataDialog<List<Course>>> organize = new ArrayList<>();
            List<MassChangeOperation<Course>> editors = new ArrayList<>();
            // All mass-change editors share one dialog; the language selector is added only when
            // questionnaire translation is allowed.
            editors.add(new CatalogueSelector());

            if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
                editors.add(new LanguageSelector());
            }

            organize.add(new MassChangeDialog(editors));

            List<DataDialog<List<Course>>> cleanup = List.of(new ConfirmDialog(new DeleteWavesAction(), "Wollen Sie die folgenden Wellen wirklich löschen?", "Wellen löschen", Course.nameFormatter));

            groups.add(new SectionGroup(ActionType.CREATE, create));
            groups.add(new SectionGroup(ActionType.ORGANIZE, organize));
            groups.add(new SectionGroup(ActionType.CLEANUP, cleanup));
        }

        return groups;
    }

    @Override
    public void refresh() {
        super.refresh();
        // The selection is captured after the base refresh but before the columns are rebuilt, and
        // restored last, because refreshColumns fires a table structure change.
        List<Course> previouslySelectedItems = getSelectedItems();

        // Rebuilds the wave columns from the current wave names and makes newly added ones
        // visible.
        tableModel.refreshColumns();

        removeUnusedColumns();
        restoreSelection(previouslySelectedItems);
    }

    @Override
    protected AbstractModelEditor<Course> getTitle() {
        if (surveyPanel == null) {
            surveyPanel = new SurveyTablePanel();
        }
        return surveyPanel;
    }

    /**
     * Creates the tabbed panel of the row details
     */
    @Override
    protected List<ObservableTab<Course>> onEnter() {
        List<ObservableTab<Course>> tabPanel = new ArrayList<>();
        CatalogueAssignmentTab rs = new CatalogueAssignmentTab(this, false, false);
        // The handler reports changes made in the catalogue tab back to this view.
        rs.addListener(new TabDataChangeHandler(this, rs));
        tabPanel.add(rs);

        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            tabPanel.add(new CatalogueTableHolder(this));
        }

        return tabPanel;
    }

    @Override
    protected AbstractDataTableModel<Course> onLeave() {
        if (tableModel == null) {
            tableModel = new SurveyTableModel();
        }
        return tableModel;
    }

    protected void applyPanelToCourse(Course tableData) {
        // Needs surveyPanel from getTitle. updateState runs last, after every field has been
        // written.
        tableData.setName(surveyPanel.getNameText());
        tableData.setCodeplanPrefix(surveyPanel.getCodePlanText());
        surveyPanel.writeRows(tableData);
        tableData.setParticipants(surveyPanel.getLimit());
        tableData.updateState();
    }

    protected void loadPanel(Course tableData) {
        surveyPanel.applyValue(tableData);
    }

    @Override
    protected void getHeaderText() {
        // Needs onLeave to have created tableModel already.
        tableModel.setItems(Application.getDatabase().getCourses());
    }

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("questorpro.surveyview.ti");
    }

    @Override
    public String getFinishError() {
        return Messages.getString("questorpro.surveyview.cat.ti");
    }

    @Override
    public String getAction() {
        return Messages.getString("questorpro.surveyview.tt");
    }

    @Override
    public String getIconName() {
        return "waves";
    }

    /**
     * Committing the selected item writes the panel's values into that course.
     */
    @Override
    protected void setData(Object data) {
        applyPanelToCourse((Course) data);
    }

    @Override
    protected void showItem(Object item) {
        loadPanel((Course) item);
    }

}
