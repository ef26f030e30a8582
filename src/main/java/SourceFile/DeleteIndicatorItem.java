/*
 * Deletes in the indicator view, reached as a ValueAccessor: setValue runs delete and formatValue
 * runs reasonNotApplicable, both reading the view's current tree selection. delete keeps the paths
 * it can act on, asks for confirmation and hands each path to view.deleteItem. reasonNotApplicable
 * collects the distinct reasons from the qualifying items into one HTML text.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Used for delete-type operations inside the indicator view.
 */
class DeleteIndicatorItem extends ValueAccessor {
    final IndicatorView view;

    DeleteIndicatorItem(IndicatorView indicatorView) {
        super();
        view = indicatorView;
    }

    @Override
    public String getValue() {
        return "L\u00F6schen/Frage entfernen";
    }

    /**
     * Deletes the selected indicators or removes the selected questions from their indicators.
     *
     * @param irrelevantValue not used
     */
    public void delete(Collection<? extends Item<?>> irrelevantValue) {
        // The selection is read fresh on each call; the argument is never used.
        Collection itemPaths = view.getTreeSelection();

        // drop everything that cannot be deleted
        List<ItemPath> selectedItems = new ArrayList();
        // A question stays only if its parent in the tree is a deletable indicator, from which it
        // will be removed. Any other item stays only if it is deletable itself; everything else is
        // collected for removal.
        for (ItemPath path : (Collection<ItemPath>) itemPaths) {
            Item item = path.getItem();
            if (item.asQuestion() != null) {
                Context2 group = view.getParentGroup(path.getTreePath());
                if (group != null && group.isDeletable()) {
                    continue;
                }
                selectedItems.add(path);
                continue;
            }
            if (item.isDeletable()) {
                continue;
            }
            selectedItems.add(path);
        }
        // This removes the collected paths from the collection returned by getTreeSelection
        // itself.
        itemPaths.removeAll(selectedItems);
        // If nothing deletable remains, no dialog appears.
        if (itemPaths.isEmpty()) {
            return;
        }
        String msg = null;
        // Three selected paths with one undeletable leave two, so the plural message is shown.
        if (itemPaths.size() > 1) {
            msg = "Wollen Sie die gew\u00E4hlten Elemente wirklich l\u00F6schen?";
        } else {
            msg = "Wollen Sie das gew\u00E4hlte Element wirklich l\u00F6schen?";
        }
        // Declining the confirmation deletes nothing.
        if (!GuiFactory.confirm("Wirklich l\u00F6schen?", msg)) {
            return;
        }
        for (ItemPath path : (Collection<ItemPath>) itemPaths) {
            // deleteItem detaches an editable indicator, or removes a question from its parent
            // indicator.
            view.deleteItem(path);
        }
    }

    /**
     * @param irrelevantValue passed on to the items' checks
     * @return the reason why the item is not applicable, or null if it is applicable
     */
    public String reasonNotApplicable(Collection<? extends Item<?>> irrelevantValue) {
        Collection itemPaths = view.getTreeSelection();
        Vector reasonList = new Vector();
        List<ItemPath> selectedItems = new ArrayList();
        for (ItemPath path : (Collection<ItemPath>) itemPaths) {
            Item item = path.getItem();
            String errorReason;
            // Questions count only under a deletable parent group, and that group supplies the
            // reason. Indicators count only when deletable; all other items are skipped.
            if (item.asQuestion() != null) {
                Context2 group = view.getParentGroup(path.getTreePath());
                if (group != null && group.isDeletable()) {
                    errorReason = group.reasonNotDeletable(irrelevantValue);
                } else {
                    continue;
                }
            } else if (item.asIndicator() != null && item.isDeletable()) {
                errorReason = item.reasonNotDeletable(irrelevantValue);
            } else {
                continue;
            }
            selectedItems.add(path);
            // Each reason appears once; two questions under the same group with the same reason
            // give a single line.
            if (errorReason != null && !(reasonList.contains(errorReason))) {
                reasonList.add(errorReason);
            }
        }
        if (selectedItems.isEmpty()) {
            // Returned when the selection contains no qualifying item at all.
            return Messages.getString("toolbaritemenabler.er.noelement", new Object[0]);
        }
        if (!reasonList.isEmpty()) {
            StringBuilder sb = new StringBuilder("<html>");
            for (String reason : (Vector<String>) reasonList) {
                // Each reason is wrapped at 80 characters and followed by a line break inside the
                // HTML text.
                sb.append(Stuff.wrap(reason, 80, false));
                sb.append("<br>");
            }
            sb.append("</html>");
            return sb.toString();
        }
        // Null when qualifying items exist and none reports a reason.
        return null;
    }

    @Override
    public String formatValue(Object o) {
        return reasonNotApplicable((Collection) o);
    }

    @Override
    public void setValue(Object o) {
        delete((Collection) o);
    }
}
