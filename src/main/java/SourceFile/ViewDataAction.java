/*
 * Opens the selected lectures' data in the Daten-Destille view by configuring a DataDestilleAction
 * with fixed export settings and queuing it. execute first guards against a second open view, then
 * takes the lock and chooses how records are consolidated. Finally it either queues the action or
 * releases the lock if no action could be created.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.actions.ActionRunner;

import java.util.List;

public class ViewDataAction extends ParameterizedAction {
    private final DataDestilleAction action = new DataDestilleAction();

    public ViewDataAction() {
    }

    @Override
    public void execute() {
        // While a view is already open, further executions do nothing.
        if (action.isDataOpen()) {
            return;
        }

        action.lockWhileOpen();

        Evaluation database = Application.getDatabase();

        ConsolidationMode consolidationMode = ConsolidationMode.NONE;
        // Consolidation is considered only for more than one lecture. Person codes on all lectures
        // take priority, then a uniquely keyed participant type, and otherwise the mode stays
        // NONE; a single lecture always stays NONE.
        if (((List) value).size() > 1) {
            if (DestilleExportBase.allHavePersonCode((List) value)) {
                consolidationMode = ConsolidationMode.PERSON_CODE;
            } else if (database.getParticipantType().isUniqueKeyed()) {
                consolidationMode = ConsolidationMode.PARTICIPANT;
            }
        }

        // The store is built from an empty JSON object, so only the values set below are given
        // explicitly.
        JsonParamStore jsonParamStore = new JsonParamStore(new JSONObject(), database);

        DestilleExportSettings.mergeMode.setValue(jsonParamStore, ExportFileMode.ONE_FILE);
        DestilleExportSettings.consolidationMode.setValue(jsonParamStore, consolidationMode);
        DestilleExportSettings.originalDataOnly.setValue(jsonParamStore, false);
        DestilleExportSettings.includePending.setValue(jsonParamStore, true);
        DestilleExportSettings.includeFreetext.setValue(jsonParamStore, true);
        DestilleExportSettings.includeOtherAnswers.setValue(jsonParamStore, true);
        DestilleExportSettings.excludeParticipantData.setValue(jsonParamStore, false);

        // A null result means nothing was created, so the lock taken above is released here. When
        // the action is queued instead, the lock is not released in this method.
        if (action.createDestilleAction(database, (List) value, jsonParamStore) == null) {
            action.unlock();
        } else {
            ActionRunner.enqueueAction(action);
        }
    }

    @Override
    public String getName() {
        return "In der Daten-Destille ansehen";
    }

    @Override
    public String getImageIconName() {
        return "tb_show";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.NONE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return null;
    }

    public String describeLectures(List<Course> value) {
        return RawDataExporter.checkResults(value);
    }

    @Override
    public String check(Object object) {
        // The check result is the message RawDataExporter produces for the given lectures.
        return describeLectures((List) object);
    }
}
