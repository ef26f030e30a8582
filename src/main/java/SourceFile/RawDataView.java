/*
 * Wave status panel that builds its action sections and its status table model on first request
 * and caches both in fields. The feature checks made at that point are not repeated on later
 * calls. Filling the header loads the database's courses into the status model. Item display and
 * data setting are cast to Course and passed to hooks that do nothing.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * View of the wave status with reset and export actions.
 */
public class RawDataView extends BasePanel {

    private static final Logger LOGGER = Logger.getLogger(RawDataView.class.getName());
    protected SurveyStatusTableModel statusModel;
    private List<DataSection<List<Course>>> groups;

    @Override
    protected List<DataSection<List<Course>>> getExtraActions() {
        // Built once; a non-null list is returned as-is afterwards.
        if (groups == null) {
            groups = new ArrayList<>();
            List<DataDialog<List<Course>>> resets = new ArrayList<>();
            List<DataDialog<List<Course>>> maintenance = new ArrayList<>();

            resets.add(new ResetModeAction(ResetMode.DELETE_RESULTS));
            if (Initializer.isFeatureAllowed(Feature.PAPER_QUESTIONNAIRES)) {
                resets.add(new ResetModeAction(ResetMode.DELETE_PAPER_RESULTS));
            }
            resets.add(new ClearScanDataAction());

            // The rating reload task is wrapped so that it fits in the dialog list next to the
            // other actions.
            resets.add(new ActionWrapper<>(new ReloadRatingsTask()));

            if (Application.isTrainingSystem()) {
                resets.add(new GenerateRatingsDialog(isOfflineMode()));
            }
            // The import dialog is also offered when dialogs are suppressed, even if the import
            // feature is not allowed.
            if (Initializer.isFeatureAllowed(Feature.RAWDATA_IMPORT) || SwingHelpers.getSuppressDialogs()) {
                resets.add(new RatingsImportDialog());
            }

            if (Initializer.isFeatureAllowed(Feature.PARKED_PAPER)) {
                resets.add(EntryCaptureView.getResetConfirmation());
            }

            if (Initializer.isFeatureAllowed(Feature.FIELD_STATISTICS)) {
                maintenance.add(new FieldStatisticsDialog());
            }

            // The reset, reload, generate and import actions go under ORGANIZE. The EXPORT section
            // holds only the field statistics dialog and stays empty when that feature is off.
            groups.add(new SectionGroup(ActionType.ORGANIZE, resets));
            groups.add(new SectionGroup(ActionType.EXPORT, maintenance));
        }

        return groups;
    }

    /**
     * Whether the online portal feature is unavailable.
     */
    private boolean isOfflineMode() {
        return !Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL);
    }

    @Override
    public String getIconName() {
        return "wave_status";
    }

    @Override
    protected AbstractModelEditor<Course> getTitle() {
        return null;
    }

    @Override
    protected List<ObservableTab<Course>> onEnter() {
        return null;
    }

    @Override
    protected AbstractDataTableModel<Course> onLeave() {
        // The model type is fixed on the first call: the full model when the online portal is
        // allowed, the basic model otherwise.
        if (statusModel == null) {
            if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
                statusModel = new SurveyStatusFullModel();
            } else {
                statusModel = new SurveyStatusBasicModel();
            }
        }
        return statusModel;
    }

    protected void onItemShown(Course item) {

    }

    protected void onDataSet(Course item) {
    }

    @Override
    public void refresh() {
        // Unused columns are removed before the base refresh runs.
        removeUnusedColumns();
        super.refresh();
    }

    @Override
    protected void getHeaderText() {
        // Needs onLeave to have created statusModel already; otherwise statusModel is still null
        // here.
        statusModel.setItems(Application.getDatabase().getCourses());

    }

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("questorpro.surveystatusview.ti");
    }

    @Override
    public String getFinishError() {
        return Messages.getString("questorpro.surveystatusview.cat.ti");
    }

    @Override
    public String getAction() {
        return Messages.getString("questorpro.surveystatusview.tt");
    }

    @Override
    protected void setData(Object data) {
        // Casts to Course, so an argument of any other type throws ClassCastException; the same
        // holds in showItem.
        onDataSet((Course) data);
    }

    @Override
    protected void showItem(Object item) {
        onItemShown((Course) item);
    }

}
