/*
 * Table model that lists the settings of one or more parameter groups, reading and writing values
 * through the primary context. load keeps the settings the view does not skip, remembers the group
 * of each one, sorts them by collated name and fires a structure change. The column set depends on
 * state: a section column appears only with more than one group, and a translatable column only
 * when i18n is enabled. The columns share editingRow with the model so that a first click on a row
 * can be told apart from a later one.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class DbParamsTableModel extends AbstractDataTableModel {
    private static final Logger logger = Logger.getLogger(DbParamsTableModel.class.getName());
    @NotNull
    ContextResolver primaryContext;
    @NotNull
    ContextResolver secondaryContext;
    int editingRow = -1; // is used to prevent edit on single click
    protected TableColumn2<?>[] columns12;
    protected Setting2[] fields;
    /**
     * Maps each loaded setting to the group it came from; SectionColumn reads group titles from
     * here.
     */
    HashMap<Setting2, ParamGroup2> fieldGroups;
    private int groupCount;

    public DbParamsTableModel(ContextResolver primaryContext, ContextResolver secondaryContext, int groupCount) {
        super(false);

        this.primaryContext = primaryContext;
        this.secondaryContext = secondaryContext;
        this.groupCount = groupCount;

        // The columns depend on the group count, so the configuration is applied only now.
        applyConfiguration();
    }

    /**
     * Both contexts are replaced before filtering, because isSkipped is asked with the new primary
     * context's resolved value.
     */
    void load(ParamGroup2[] groups, ContextResolver primaryContext, ContextResolver secondaryContext, ParamSettingsView view) {
        this.fieldGroups = new HashMap<>();
        this.primaryContext = primaryContext;
        this.secondaryContext = secondaryContext;
        // groupCount is taken from the array length, so loading a single group removes the section
        // column.
        this.groupCount = groups.length;

        ArrayList<Setting2> fields = new ArrayList<>();
        for (ParamGroup2 group : groups) {
            for (Setting2 field : group.getParams()) {
                if (!view.isSkipped(field, this.primaryContext.resolve())) {
                    fields.add(field);
                    fieldGroups.put(field, group);
                }
            }
        }

        sortFields(fields);

        this.fields = fields.toArray(new Setting2[0]);

        fireTableStructureChanged();
    }

    private boolean hasMultipleGroups() {
        return groupCount > 1;
    }

    protected void sortFields(ArrayList<Setting2> fields) {
        // Orders by Messages.compareCollated on the names; subclasses may override sortFields to
        // get another order.
        fields.sort((p1, p2) -> Messages.compareCollated(p1.getName(), p2.getName()));
    }

    public void fillDefaultTranslations() {
        for (Setting2 field : fields) {
            // Only single-valued settings with no stored values in this context are filled: the
            // values at the context's depth are copied, or, when there are none, the setting's
            // text in the default language.
            if (!field.isMultiple() && field.getStringValues3(primaryContext.resolve()).isEmpty()) {
                @SuppressWarnings("UnnecessaryLocalVariable") Map<Language, String> values = field.getStringValues4(primaryContext.resolve().getDepth());

                if (values.isEmpty()) {
                    values = new HashMap<>();
                    values.put(Language.getDefaultLanguage(), field.getTextForLanguage(Language.getDefaultLanguage()));
                }

                field.setStringValues(primaryContext.resolve(), 0, values);
            }
        }
    }

    @Override
    protected String getConfigName() {
        return "de.talvano.zensus.gui.views.TableModelDbParams";
    }

    @Override
    public TableColumn2<?>[] getColumns() {
        List<TableColumn2<?>> cols = new ArrayList<>();

        if (hasMultipleGroups()) {
            cols.add(new SectionColumn(this));
        }

        cols.add(new ParamNameColumn(this));

        if (isI18nEnabled()) {
            cols.add(new TranslatableColumn(this));
        }

        cols.add(new ValueColumn(this));

        return cols.toArray(new TableColumn2<?>[0]);
    }

    protected boolean isI18nEnabled() {
        return Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N);
    }

    public Setting2 getField(int row) {
        return fields[row];
    }

    @Override
    public int getRowCount() {
        // fields stays null until load runs, so the table shows zero rows before the first load.
        return fields == null ? 0 : fields.length;
    }

    @Override
    public Object getRowObject(int row) {
        return getField(row);
    }
}
