/*
 * Catalog page that shows the questions of one survey in a weight ranking table, with a change
 * action that opens a weights editor for a single selected question. Edit permission is derived
 * from the catalog: the table is editable when the catalog is unlocked or editable by the user.
 * Title and description mention question weights only when the ranking feature is allowed.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class WeightEditPage extends CatalogPage<AbstractQuestion<?>> {
    private WeightRankingTableModel model;
    final WeightTableFactory parent;

    public WeightEditPage(WeightTableFactory weightTableFactory, Survey catalog) {
        super(catalog);
        parent = weightTableFactory;
        initPage();
    }

    @Override
    public void onSelectionChanged() {
        // Reloads all questions of the catalog on each selection change and works out edit
        // permission again.
        model.setItems(catalog.getQuestions(), !catalog.isLocked() || catalog.isEditableByUser());
    }

    @Override
    public AbstractDataTableModel<AbstractQuestion<?>> getModel() {
        if (model == null)
            model = new WeightRankingTableModel(new Vector<>(), catalog != null && (!catalog.isLocked() || catalog.isEditableByUser()));
        return model;
    }

    @Override
    protected String getTitle() {
        if (Initializer.isFeatureAllowed(Feature.RANKING))
            return "Frage- und Antwortgewichte";
        else
            return "Antwortgewichte";
    }

    @Override
    public String getTitleKey() {
        return "Festlegen";
    }

    @Override
    public String getDescription() {
        if (Initializer.isFeatureAllowed(Feature.RANKING))
            return "Frage- und Antwortgewichte festlegen";
        else
            return "Antwortgewichte festlegen";
    }

    @Override
    protected List<DataSection<List<AbstractQuestion<?>>>> getExtraActions() {
        List<DataSection<List<AbstractQuestion<?>>>> list = new ArrayList<>();
        // A single change section holding one action that works on a single selected item.
        list.add(new SectionGroup(ActionType.CHANGE, List.of(new SingleSelectionItem(this, new WeightsEditorDialog()))));
        return list;
    }
}
