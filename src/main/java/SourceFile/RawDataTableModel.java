/*
 * Table model for raw data records. setItems copies the records into its row list. Columns are
 * built once, on the first getColumns call, according to feature and settings switches. Each
 * column keeps this model and reads its row back through getRow.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class RawDataTableModel extends AbstractDataTableModel {

    private final static Logger logger = Logger.getLogger(RawDataTableModel.class.getName());
    private List<SurveyParticipation> rows = new ArrayList<>();
    protected ArrayList<TableColumn2<?>> columns;

    @Override
    public TableColumn2<?>[] getColumns() {
        // The list is cached, but each call returns a new array copied from it.
        if (columns == null) {
            columns = new ArrayList<>();
            columns.add(new RawDataIdColumn2(this));
            columns.add(new TypeColumn4(this));
            if (Initializer.isFeatureEnabled(Feature.QUESTIONNAIRE_I18N)) 
                columns.add(new LanguageColumn2(this));
            columns.add(new DateColumn2(this, "Gesendet"));
            columns.add(new NameColumn7(this));

            // The group column needs both the areas switch and a database whose participant
            // settings equal ANONYMOUS_GROUPS.
            if (Initializer.isAreasEnabled() &&
                    ((Application.getDatabase())).getSettings()
                    == ParticipantType.ANONYMOUS_GROUPS)
                columns.add(new GroupColumn2(this));

            if (Initializer.isLecturersEnabled())
                columns.add(new TeacherColumn(this));
            columns.add(new ScanFilesColumn2(this));

            // Extensions get the built list together with this model before the list is cached.
            Initializer.getExtensions().extend(columns, this, null);
        }

        return columns.toArray(new TableColumn2[0]);
    }

    /**
     * The index must be below getRowCount, or ArrayList.get throws.
     */
    public SurveyParticipation getRow(int index) { return (this.rows.get(index)); }

    @Override
    public int getRowCount() { return this.rows.size(); }

    @Override
    protected String getConfigName() { return "de.talvano.zensus.gui.views.TableModelRawDataMetaData"; }

    public void setItems(List rows) {
        this.rows.clear();
        this.rows.addAll(rows);
    }

    @Override
    public Object getRowObject(int i) { return getRow(i); }

}
