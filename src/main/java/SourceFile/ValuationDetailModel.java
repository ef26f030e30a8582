package SourceFile;

import java.util.ArrayList;

/**
 * Tabellenmodell fuer die Bewertungsuebersicht eines Teilnehmenden
 */
class ValuationDetailModel extends RowTableModel {

    final ValuationOverviewDialog owner;

    /**
     * Creates an instance.
     */
    ValuationDetailModel(ValuationOverviewDialog owner) {
        super();
        this.owner = owner;
    }


    @Override
    protected String getModelName() {
        return "ParticipantBewertungDetailModel";
    }

    @Override
    protected ArrayList<TableColumn2<?>> createColumns() {
        ArrayList<TableColumn2<?>> columns = new ArrayList<TableColumn2<?>>();
        columns.add(new AbstractColumn(this, false));
        columns.add(new ParticipationStatusColumn(this));
        return columns;
    }
}
