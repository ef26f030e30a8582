/*
 * Column list for the survey wave table in online view. It holds the survey name, online state,
 * start and end dates, an optional participant limit, response counts and a rating summary.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;

public class WaveOnlineTableModel extends SurveyTableModel {
    @Override
    protected String getConfigName() {
        return "de.talvano.zensus.gui.views.TableModelWellenOnline";
    }

    @Override
    protected ArrayList<TableColumn2<?>> buildColumns() {
        ArrayList<TableColumn2<?>> columns = new ArrayList<>();
        columns.add(new SurveyNameColumn(this, false));
        columns.add(new OnlineStateColumn(this));
        columns.add(new SurveyStartDateColumn(this));
        columns.add(new SurveyEndDateColumn(this));
        final Evaluation database = Application.getDatabase();
        // The limit column is skipped only for ANONYMOUS_GROUPS with participant settings
        // disabled; any other participant type always shows it.
        if (database.getParticipantType() != ParticipantType.ANONYMOUS_GROUPS ||
                database.getParticipantSettings().isEnabled()) {
            columns.add(new ParticipantLimitColumn2(this));
        }
        // Here ALL gets false while ONLINE, PENDING and ONLINE_QUEST_SHOWN get true, the reverse
        // of the export and results tables. The paper counts keep false.
        columns.add(new KeyedValueColumn(this,false,ResponseCountType.ALL));
        columns.add(new KeyedValueColumn(this,true,ResponseCountType.ONLINE));
        columns.add(new KeyedValueColumn(this,true,ResponseCountType.PENDING));
        columns.add(new KeyedValueColumn(this,true,ResponseCountType.ONLINE_QUEST_SHOWN));

        if (Initializer.isFeatureAllowed(Feature.PAPER_QUESTIONNAIRES)) {
            columns.add(new KeyedValueColumn(this,false,ResponseCountType.PAPER));
            if (Initializer.isFeatureAllowed(Feature.PARKED_PAPER)) {
                columns.add(new KeyedValueColumn(this,false,ResponseCountType.PARKED_PAPER));
            }
            columns.add(new KeyedValueColumn(this,false,ResponseCountType.STRAY_PAPER));
        }
        // The rating summary gets false, true here, as in the standard course table, and unlike
        // the export and results tables.
        columns.add(new RatingSummaryColumn(this, false, true));
        return columns;
    }
}
