/*
 * DataSection backed by an ActionType and a list of dialogs. Label, icon key and the
 * evaluation-wide flag are delegated to the ActionType. getItems returns the stored list itself,
 * so additions by callers change this section. register passes the label and the items to the
 * extensions registry and returns the item count.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.List;

public class SectionGroup<X> implements DataSection<X> {
    private final ActionType actionType;
    private final List<DataDialog<X>> items;

    public SectionGroup(ActionType actionType, List<DataDialog<X>> items) {
        this.actionType = actionType;
        this.items = items;
    }

    @Override
    public String getLabel() {
        return actionType.getLabel();
    }

    @Override
    public String getIconKey() {
        return actionType.getIconKey();
    }

    @Override
    public boolean isEvalWide() {
        return actionType.isEvalWide();
    }

    @Override
    public List<DataDialog<X>> getItems() {
        return items;
    }

    @Override
    public int register(Class<?> owningBundle) {
        Initializer.getExtensions().registerSection(owningBundle, getLabel(), items);
        return items.size();
    }
}
