/*
 * Table model for the valuation overview with a survey name column and a participation status
 * column; the dialog sets the rows, and the status column reads the selected participant back
 * through owner.
 */
package SourceFile;

import java.util.ArrayList;

/**
 * Tabellenmodell fuer die Bewertungsuebersicht eines Teilnehmenden
 */
class ValuationDetailModel extends EventTableModelBase {

    final ValuationOverviewDialog owner;

    /**
     * Creates an instance.
     */
    ValuationDetailModel(ValuationOverviewDialog owner) {
        super();
        this.owner = owner;
    }


    @Override
    protected String getConfigName() {
        return "ParticipantBewertungDetailModel";
    }

    @Override
    public ArrayList<TableColumn2<?>> createColumns() {
        ArrayList<TableColumn2<?>> columns = new ArrayList<TableColumn2<?>>();
        columns.add(new SurveyNameColumn(this, false));
        columns.add(new ParticipationStatusColumn(this));
        return columns;
    }
}
