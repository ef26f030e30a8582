/*
 * Builds the columns of the survey status table from the subclass's isOnlineEnabled answer and the
 * application's feature switches. The order is fixed: survey name; online state and dates;
 * response counts by type; paper counts; rating summary; an optional participant limit; then the
 * three return rate columns. Subclasses only answer isOnlineEnabled, while the column set and the
 * configuration name are defined here.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;

public abstract class SurveyStatusTableModel extends SurveyTableModel {
    
    protected SurveyStatusTableModel() {}

    @Override
    protected String getConfigName() { return "de.talvano.zensus.gui.views.TableModelSurveyStatus"; }

    @Override
    protected ArrayList<TableColumn2<?>> buildColumns() {
        ArrayList<TableColumn2<?>> cols = new ArrayList<>();
        cols.add(new SurveyNameColumn(this, false));

        // Online state and the start and end dates appear only in the online variant.
        if (this.isOnlineEnabled()) {
            cols.add(new OnlineStateColumn(this));
            cols.add(new SurveyStartDateColumn(this));
            cols.add(new SurveyEndDateColumn(this));
        }

        cols.add(new KeyedValueColumn(this, true,
                ResponseCountType.ALL));

        if (this.isOnlineEnabled()) 
            cols.add(new KeyedValueColumn(this, true, 
                    ResponseCountType.ONLINE));

        if (this.isOnlineEnabled())
            cols.add(new KeyedValueColumn(this, true,
                    ResponseCountType.PENDING));

        if (this.isOnlineEnabled()) 
            cols.add(new KeyedValueColumn(this, true, ResponseCountType.ONLINE_QUEST_SHOWN));

        // The paper count columns need PAPER_QUESTIONNAIRES, and the parked paper count also needs
        // PARKED_PAPER.
        if (Initializer.isFeatureEnabled(Feature.PAPER_QUESTIONNAIRES)) {
            cols.add(new KeyedValueColumn(this, true, ResponseCountType.PAPER));
            if (Initializer.isFeatureEnabled(Feature.PARKED_PAPER)) 
                cols.add(new KeyedValueColumn(this, true, ResponseCountType.PARKED_PAPER));
            cols.add(new KeyedValueColumn(this, true, ResponseCountType.STRAY_PAPER));
        }

        cols.add(new RatingSummaryColumn(this, true, this.isOnlineEnabled()));

        Evaluation evaluation = Application.getDatabase();
        // The participant limit column shows when the settings are limited or the survey type
        // assigns questionnaires (categories, board election).
        if (evaluation.getSettings().isLimited()
                || evaluation.getSurveyType().requiresAssignment()) 
            cols.add(new ParticipantLimitColumn2(this));

        // The three return rate columns are added in both variants, whatever the online and paper
        // switches say.
        cols.add(new ReturnRateColumn(this));

        cols.add(new PaperReturnRateColumn(this));

        cols.add(new OnlineReturnRateColumn(this));

        return cols;
    }
    
    protected abstract boolean isOnlineEnabled();
    
}
