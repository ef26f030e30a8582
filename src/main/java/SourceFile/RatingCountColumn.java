/*
 * Integer column that counts one response kind per row, read from the row's return-rate target and
 * headed by that kind's label.
 */
package SourceFile;

import java.util.Arrays;

class RatingCountColumn extends TableColumn2 {

    final SurveyResponseTableModel model;
    private final ResponseCountType kind;
    private static final ResponseCountType[] VISIBLE_KINDS = new ResponseCountType[]{
        ResponseCountType.ALL, ResponseCountType.ONLINE, ResponseCountType.PAPER
    };

    RatingCountColumn(SurveyResponseTableModel model, ResponseCountType kind) {
        this.model = model;
        this.kind = kind;
    }

    @Override
    protected boolean isResizable() {
        // Resizable only when the kind is ALL, ONLINE or PAPER; a column for any other kind stays
        // fixed in size.
        return Arrays.stream(VISIBLE_KINDS).anyMatch(k -> kind == k);
    }

    @Override
    public String getName3() {
        return kind.getLabel();
    }

    @Override
    protected Class<Integer> getType() {
        return Integer.class;
    }

    public Integer getValue(int row) {
        ReturnRateTarget target = model.getTargetAt(row);
        return target.getCount(kind);
    }


}
