/*
 * Column list for the survey wave table in export view. It holds the survey name and code plan
 * prefix, an optional participant limit, response counts and a rating summary. The paper counts
 * follow the same feature nesting as the course table.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;

public class WaveExportTableModel extends SurveyTableModel {
    @Override
    protected String getConfigName() {
        return "de.talvano.zensus.gui.views.TableModelWellenExport";
    }

    @Override
    protected ArrayList<TableColumn2<?>> buildColumns() {
        ArrayList<TableColumn2<?>> columns = new ArrayList<>();
        columns.add(new SurveyNameColumn(this, false));
        columns.add(new CodePlanPrefixColumn(this));
        final Evaluation database = Application.getDatabase();
        // The participant limit column is left out only when the participant type is
        // ANONYMOUS_GROUPS and participant settings are disabled. For example, ANONYMOUS_GROUPS
        // with settings enabled still shows it.
        if (database.getParticipantType() != ParticipantType.ANONYMOUS_GROUPS ||
                database.getParticipantSettings().isEnabled()) {
            columns.add(new ParticipantLimitColumn2(this));
        }
        // As in the results table, only the ALL count gets true as its second argument.
        columns.add(new KeyedValueColumn(this,true, ResponseCountType.ALL));
        columns.add(new KeyedValueColumn(this,false, ResponseCountType.ONLINE));
        columns.add(new KeyedValueColumn(this,false, ResponseCountType.PENDING));
        columns.add(new KeyedValueColumn(this,false, ResponseCountType.ONLINE_QUEST_SHOWN));

        if (Initializer.isFeatureAllowed(Feature.PAPER_QUESTIONNAIRES)) {
            columns.add(new KeyedValueColumn(this,false, ResponseCountType.PAPER));
            if (Initializer.isFeatureAllowed(Feature.PARKED_PAPER)) {
                columns.add(new KeyedValueColumn(this,false, ResponseCountType.PARKED_PAPER));
            }
            columns.add(new KeyedValueColumn(this,false, ResponseCountType.STRAY_PAPER));
        }
        // The rating summary gets true, true here, while the online table passes false, true.
        columns.add(new RatingSummaryColumn(this, true, true));
        return columns;
    }
}
