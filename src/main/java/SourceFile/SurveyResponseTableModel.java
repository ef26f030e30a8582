/*
 * Table model for the return-rate view with one row per database course. Each course is wrapped in
 * a ReturnRateTarget labelled with the course name. loadRows rebuilds that list. getColumns builds
 * a name column, one count column per response kind, the last-rating and participant columns, and
 * one column for each named wave.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

/**
 * The table model
 */
class SurveyResponseTableModel extends AbstractDataTableModel {

    /**
     * Rows follow the order of getCourses at the last loadRows; the list is empty until that
     * method is called.
     */
    List<ReturnRateTarget> targets = new ArrayList<>();
    final ReturnRateView view;

    SurveyResponseTableModel(ReturnRateView view) {
        this.view = view;
    }

    public ReturnRateTarget getTarget(int rowIndex) {
        return targets.get(rowIndex);
    }

    public ReturnRateTarget getTargetAt(int row) {
        return getTarget(row);
    }

    @Override
    public Object getRowObject(int rowIndex) {
        return getTarget(rowIndex);
    }

    @Override
    public int getRowCount() {
        return targets.size();
    }

    @Override
    public TableColumn2<?>[] getColumns() {
        List<TableColumn2<?>> cols = new ArrayList<>();
        cols.add(new NameColumn8(this));

        for (ResponseCountType kind : ResponseCountType.values()) {
            cols.add(new RatingCountColumn(this, kind));
        }
        cols.add(new LastRatingColumn(this));
        cols.add(new ParticipantNumberColumn(this));
        Evaluation eval = Application.getDatabase();
        // Wave indices run from 1 up to and including the free attribute count, and a wave with a
        // null name gets no column; names for waves 1 and 3 only give two wave columns.
        for (int wave=1; wave<=Initializer.getFreeAttributeCount(); wave++) {
            String name = eval.getWaveName(wave);
            if (name != null) {
                cols.add(new WaveColumn(this, wave, name));
            }
        }
        return cols.toArray(new TableColumn2<?>[0]);

    }

    @Override
    protected String getConfigName() {
        return "SurveyResponseViewItemModel";
    }

    /**
     * Load the displayable items into the table.
     */
    public void loadRows() {
        ReturnRateView.LOG.fine("Reloading table for project: " + Application.getDatabase().getName());
        // Cleared before refilling, so repeated loads do not duplicate rows.
        targets.clear();
        Evaluation eval = Application.getDatabase();
        for (Course course : eval.getCourses()) {
            ReturnRateTarget target = createTarget(course);
            targets.add(target);
        }
    }

    ReturnRateTarget createTarget(Course course) {
        ReturnRateTarget target = new ReturnRateTarget();
        target.target = course;
        target.label = course.getName();
        return target;
    }

}
