package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Table model for the waves. One row represents one wave.
 */
public class SurveyTableModel extends EventTableModelBase {

    private static final Logger LOGGER = Logger.getLogger(SurveyTableModel.class.getName());

    private ArrayList<TableColumn2<?>> defaultColumns;
    private ArrayList<TableColumn2<?>> columns;
    private ArrayList<TableColumn2<?>> newWaveColumns;
    private ArrayList<TableColumn2<?>> waveColumns;

    public SurveyTableModel() {
    }

    public SurveyTableModel(boolean showParticipants) {
        super(showParticipants);
    }

    /**
     * Creates the columns on first access.
     */
    @Override
    public ArrayList<TableColumn2<?>> createColumns() {
        // All column lists are set up together on first access; refreshColumns must not run before
        // this, since it uses them.
        if (columns == null){
            defaultColumns = buildColumns();

            waveColumns = new ArrayList<>(5);
            newWaveColumns = new ArrayList<>(5);
            updateWaveColumns();
            // The first build's columns are not new where a column selection is saved: it decides.
            if (getSavedConfig() != null) {
                newWaveColumns.clear();
            }
        }
        return columns;
    }

    /**
     * Creates the name column. Subclasses may override this method.
     *
     * @return table column for the wave name
     */
    protected TableColumn2<?> createNameColumn() {
        return new SurveyNameColumn(this, true);
    }

    /**
     * Creates the wave column.
     *
     * @return table column for the survey wave
     */
    protected TableColumn2<?> createWaveColumn(int num, String name) {
        return new CustomFieldColumn(this, num, name);
    }

    /**
     * Initialize the default columns representing the standard wave data
     */
    protected ArrayList<TableColumn2<?>> buildColumns() {

        ArrayList<TableColumn2<?>> columns = new ArrayList<>(12);

        columns.add(createNameColumn());
        columns.add(new CodePlanPrefixColumn(this));
        columns.add(new ParticipantCountColumn3(this, true));

        Evaluation evaluation = Application.getDatabase();
        if (evaluation.getParticipantType().isAnonymousSubtype() || evaluation.getSurveyType().requiresAssignment()) {
            columns.add(new ParticipantLimitColumn2(this));
        }

        return columns;
    }

    @Override
    protected String getConfigName() {
        return "de.talvano.zensus.gui.views.SurveyTableModel";
    }

    protected Course getCourseAt(int row) {
        return elements.get(row);
    }

    /**
     * Clears column state before rebuilding, lays the columns out again, then makes only the
     * newly added wave columns visible and clears that list so they are not shown again next time.
     */
    protected void refreshColumns() {
        clearColumnState();
        updateWaveColumns();
        applyConfiguration();
        for (TableColumn2 wave : newWaveColumns) {
            setColumnVisible(wave, true);
        }
        newWaveColumns.clear();
        // The column set may have changed, so the table structure is rebuilt, not just the data.
        fireTableStructureChanged();
    }

    /**
     * Update the table columns to take into account new wave columns
     */
    private void updateWaveColumns() {
        //Check for new waves and add them to this view
        ArrayList<TableColumn2<?>> previousCols = new ArrayList<>(waveColumns);
        waveColumns.clear();
        Evaluation eval = Application.getDatabase();
        // Waves are numbered from 1 through the free-attribute count inclusive; unnamed waves get
        // no column.
        for (int wave = 1; wave <= Initializer.getFreeAttributeCount(); wave++) {
            String name = eval.getWaveName(wave);
            if (name != null) {
                waveColumns.add(createWaveColumn(wave, name));
            }
        }

        // Starts from a copy of the defaults so adding wave columns never changes defaultColumns.
        this.columns = new ArrayList<>(this.defaultColumns);
        for (TableColumn2 wave : waveColumns) {
            columns.add(wave);
            // A wave column counts as new if it is not equal to any previous one; columns are
            // newly created here, so this relies on how the column classes define equality.
            if (!previousCols.contains(wave)) {
                newWaveColumns.add(wave);
            }
        }
    }
}
