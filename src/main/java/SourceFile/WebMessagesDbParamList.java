package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Parameter table model for portal texts with a key column, a value column and, when questionnaire
 * translation is allowed, one localized text column per language of the secondary context. The
 * columns are built once and saved under a fixed config name.
 */
class WebMessagesDbParamList extends DbParamsTableModel {
    public WebMessagesDbParamList(@NotNull ContextResolver paramList, @NotNull ContextResolver numbers) {
        super(paramList, numbers, 1);
    }

    @Override
    public TableColumn2<?>[] getColumns() {
        // Cached after the first build, so languages added later are not shown by this model.
        // Example: two languages give four columns.
        if (columns12 == null) {
            List<TableColumn2> columns = new ArrayList<>();
            columns.add(new KeyColumnParam(this));
            columns.add(new ValueColumn(this));
            if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
                for (Language base : secondaryContext.resolve().getLanguages()) {
                    columns.add(new LocalizedTextColumn(this, base));
                }
            }
            columns12 = columns.toArray(new TableColumn2[0]);
        }
        return columns12;
    }

    @Override
    protected String getConfigName() {
        return "TableModelWebMessagesDbParams";
    }
}
