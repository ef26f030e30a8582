package SourceFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Page listing courses in a wave results table and offering result actions in one section. Calling
 * refresh directly throws; loading runs through the pre-task LoadEvaluationsAction, which calls
 * reload2 and then superRefresh to reach the inherited refresh. The table model is created on
 * first use in onLeave and its rows are filled from the database's surveys in getHeaderText.
 */
public class GenerateEvaluationsPage extends BasePanel<Course> {


    private WaveResultsTableModel loader;
    private LoadEvaluationsAction resetAction = new LoadEvaluationsAction(this);
    private List<DataSection<List<Course>>> groups;

    @Override
    protected AbstractDataTableModel<Course> onLeave() {
        // Created once; every later call returns the same model.
        if (loader == null) {
            loader = new WaveResultsTableModel();
        }
        return loader;
    }

    @Override
    protected void getHeaderText() {
        // Expects onLeave to have run first, since loader is null until then.
        loader.setRows(Application.getDatabase().getSurveys());
    }

    @Override
    protected List<DataSection<List<Course>>> getExtraActions() {
        // Built once: five actions in a single RESULTS section, held in a raw list because dialogs
        // and wrapped actions have different types.
        if (groups == null) {
            groups = new ArrayList<>();
            FormDialog detail = new FormDialog(DetailEvaluationExporter.getInstance());
            FormDialog withOtherStuff = new FormDialog(OverallEvaluationExporter.getInstance());
            FilteredSingleAnswerDialog filteredSlider = new FilteredSingleAnswerDialog();
            ActionWrapper indicatorOverviewAction = new ActionWrapper(new IndicatorOverviewAction());
            ActionWrapper showData = new ActionWrapper(new ViewDataAction());
            List actions = List.of(detail, withOtherStuff, filteredSlider, indicatorOverviewAction, showData);

            groups.add(new SectionGroup(ActionType.RESULTS, actions));
        }

        return groups;
    }

    @Override
    protected AbstractModelEditor<Course> getTitle() {
        return null;
    }

    @Override
    protected List<ObservableTab<Course>> onEnter() {
        return null;
    }

    protected void setData(Course owner) {
    }

    protected void showItem(Course item) {
    }

    @Override
    public void refresh() {
        // Refreshing only happens through the pre-task, which calls superRefresh after loading.
        throw new UnsupportedOperationException("This class uses a activateAction");
    }

    // Lets the load action run the inherited refresh once the data is loaded.
    void superRefresh() {
        super.refresh();
    }


    @Override
    public ActionTask getPreTask() {
        // The same action instance is returned on every call.
        return resetAction;
    }

    @Override
    protected String isShowErrorDialog() {
        return "Erzeugen";
    }

    @Override
    public String getIconName() {
        return "generate";
    }

    @Override
    public String getFinishError() {
        return "Erzeugen";
    }

    @Override
    public String getAction() {
        return "Auswertungen erzeugen";
    }


}
