/*
 * Page listing raw survey participation records. Its rows are loaded by a shared refresh action
 * that the page hands out as its pre-task and queues again after any data-changing job finishes.
 * The action sections are built once: showing raw data and refreshing for checking; plausibility
 * prepare and confirmed discard plus a project-wide plausibility CSV import when that feature is
 * allowed; and a confirmed delete of selected ratings in the Pro edition or with the
 * delete-by-raw-id feature. The page's own refresh is blocked, so the inherited refresh runs only
 * through refreshBase, which the refresh action calls after loading.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

public class RawDataPage2 extends BasePanel {
    /**
     * Created lazily in onLeave; the refresh action writes its items into this model, so onLeave
     * must have run before that action executes.
     */
    protected RawDataTableModel model;
    /**
     * Built by the first getExtraActions call and returned unchanged afterwards.
     */
    private List<DataSection<List<SurveyParticipation>>> actions;

    /**
     * One instance serves as the pre-task, as the refresh entry in the check section and as the
     * reload after finished jobs.
     */
    private final RefreshDataAction refreshAction = new RefreshDataAction(this);
    /**
     * Its start() result, when present, supplies the view name quoted in the delete confirmation.
     */
    private final RawDataPage view;

    public RawDataPage2(RawDataPage rawpage) {
        super(DetailLevel.FULL);
        this.view = rawpage;
    }


    @Override
    public AbstractModelEditor<SurveyParticipation> getTitle() {
        return null;
    }

    @Override
    public List<ObservableTab<SurveyParticipation>> onEnter() {
        return null;
    }

    @Override
    protected List<DataSection<List<SurveyParticipation>>> getExtraActions() {
        // Sections are created on the first call only, so the feature and edition checks below are
        // evaluated just once.
        if (actions == null) {
            actions = new ArrayList<>();
            List<DataDialog<List<SurveyParticipation>>> checkActions = new ArrayList<>();
            checkActions.add(new ActionWrapper(createShowRawDataAction()));
            checkActions.add(new ActionWrapper(refreshAction));
            actions.add(new SectionGroup(ActionType.CHECK, checkActions));


            if (Initializer.isFeatureAllowed(Feature.PLAUSI)) {
                List<DataDialog<List<SurveyParticipation>>> change = new ArrayList<>();
                change.add(new ActionWrapper(new PreparePlausibilityTask(this)));
                // After the user confirms, the selected ratings are reset to the original data;
                // when the task finishes, the cache is cleared and the data is reloaded.
                DiscardPlausibilityTask revert = new DiscardPlausibilityTask(DataSourceType.PLAUSI);
                revert.setFinishedListener(this::onFinished);
                change.add(new ConfirmDialog(revert, "Sollen die Änderungen durch die Plausibilisierung für die ausgewählten Bewertungen wirklich wieder verworfen werden?\n" +
                        "Die Daten werden dabei unwiderruflich in den Zustand der Originaldaten zurückversetzt.", "Plausibilisierung verwerfen", new ParticipationFormatter()));
                actions.add(new SectionGroup(ActionType.CHANGE, change));
                List<DataDialog<List<SurveyParticipation>>> projectwide = new ArrayList<>();
                // The CSV import also triggers the cache clear and reload when it finishes.
                projectwide.add(ItemFactory.createItem(new PlausibilityCsvImport(), this::onFinished));
                actions.add(new SectionGroup(ActionType.PROJECTWIDE, projectwide));
            }

            if (Initializer.isQuestorPro() || Initializer.isFeatureAllowed(Feature.DELETE_BY_RAWID)) {
                List<DataDialog<List<SurveyParticipation>>> cleanup = new ArrayList<>();
                DeleteSelectedRatingsJob job = new DeleteSelectedRatingsJob();
                job.setFinishedListener(this::onFinished);
                // The message is produced by this function from the selection, so it reflects the
                // current database's participant type when the dialog asks for it.
                cleanup.add(new ConfirmDialog(job, selection -> {
                    String msg = "<b>Soll(en) die folgende(n) Bewertung(en) wirklich gelöscht werden?</b>";
                    if (Initializer.isQuestorPro()) {
                        Evaluation db = Application.getDatabase();
                        // Extra notes appear only for these two participant types; any other type,
                        // or no open database, gets the plain question.
                        if (db != null && (db.getParticipantType() == ParticipantType.KNOWN_NO_MAPPING || db.getParticipantType() == ParticipantType.ANONYMOUS_NOGROUPS) ) {
                            if (db.getParticipantType() == ParticipantType.KNOWN_NO_MAPPING) {
                                msg += "<br><br><b><u>Hinweis:</u></b> Aufgrund der Art der Befragten \"" + ParticipantType.KNOWN_NO_MAPPING.getHierarchyLabel() + "\" können der/die betroffene(n) Befragte(n)<br>trotz des Löschens von einzelnen Bewertungen hier <u>nicht</u> erneut an der Befragung teilnehmen!";
                            } else if (db.getParticipantType() == ParticipantType.ANONYMOUS_NOGROUPS) {
                                msg += "<br><br><b><u>Hinweis:</u></b> Aufgrund der Art der Befragten \"" + ParticipantType.ANONYMOUS_NOGROUPS.getHierarchyLabel() + "\" können der/die betroffene(n) Befragte(n)<br>trotz des Löschens von einzelnen Bewertungen hier <u>nicht</u> erneut an der Befragung teilnehmen,<br>wenn diese mit persönlichen Zugangskennwörtern an einer Onlinebefragung teilgenommen haben!";
                            }

                            // A further note naming the view where all ratings of a term can be
                            // deleted, added only when the raw view has a start page.
                            if(view.start() != null) {
                                msg += "<br><br><b><u>Hinweis:</u></b> Wenn Sie <u>alle</u> Bewertungen für eine "+Course.getTermName()+" löschen, dann " +
                                        "können auch alle Befragten erneut teilnehmen.<br>Diese Aktion finden Sie in der Sicht \"" + view.start().getFinishError() + "\".";
                            }
                        }
                    }
                    // Wraps the fragment as HTML so the dialog renders the bold, underline and
                    // line-break tags.
                    return HtmlTags.wrapHtml(msg);
                }, "Bestätigen", new ParticipationFormatter()));
                actions.add(new SectionGroup(ActionType.CLEANUP, cleanup));
            }
        }
        return actions;
    }

    private ShowRawDataAction createShowRawDataAction() {
        return new ShowRawDataAction(this);
    }

    @Override
    public AbstractDataTableModel<SurveyParticipation> onLeave() {
        // Creates the table model on first use and returns the same instance afterwards.
        if (model == null) model = new RawDataTableModel();
        return model;
    }

    public void setData(SurveyParticipation answerRecord) {

    }

    public void showItem(SurveyParticipation answerRecord) {
    }

    @Override
    public void onSelectionChanged() {
    }

    @Override
    protected void getHeaderText() {
        // The rows are put into the model by refreshAction, so there is nothing to load here.
    }

    @Override
    public void refresh() {
        // Direct refresh is unsupported; data is reloaded through the refresh action, which
        // finishes by calling refreshBase.
        throw new UnsupportedOperationException("This class uses a activateAction");
    }

    @Override
    public ActionTask getPreTask() {
        return refreshAction;
    }

    @Override
    protected String isShowErrorDialog() {
        return "Einzelne Rohdatensätze ansehen";
    }

    @Override
    public String getFinishError() {
        return "Rohdaten";
    }

    @Override
    public String getAction() {
        return "Einzelne Rohdatensätze ansehen";
    }

    @Override
    public String getIconName() {
        return "rawdata";
    }

    public void onFinished() {
        // Clears the database cache first so the queued refresh reads current data rather than
        // cached records.
        Application.getDatabase().clearCache();
        ActionRunner.enqueueAction(refreshAction);
    }

    @Override
    public void showItem(Object o) {
        // The object must be a SurveyParticipation, or the cast throws.
        showItem((SurveyParticipation) o);
    }

    @Override
    public void setData(Object o) {
        setData((SurveyParticipation) o);
    }

    static void refreshBase(RawDataPage2 page) {
        // Static entry that lets the refresh action reach the inherited refresh after it has
        // loaded new rows.
        page.superRefresh();
    }

    // Runs the inherited refresh, which this class blocks in its own override
    private void superRefresh() {
        super.refresh();
    }
}
