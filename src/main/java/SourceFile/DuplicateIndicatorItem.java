/*
 * Duplicates in the indicator view, reached as a ValueAccessor: setValue runs duplicate and
 * formatValue runs reasonNotApplicable, and both ignore their argument and use the view's tree
 * selection.
 */
package SourceFile;

import java.util.Collection;

/**
 * Used for duplicate-type operations inside the indicator view.
 */
class DuplicateIndicatorItem extends ValueAccessor {
    final IndicatorView view;

    DuplicateIndicatorItem(IndicatorView indicatorView) {
        super();
        view = indicatorView;
    }

    @Override
    public String getValue() {
        return "Duplizieren";
    }

    /**
     * Duplicates the selected indicator.
     *
     * @param irrelevantValue not used
     */
    public void duplicate(Collection<? extends Item<?>> irrelevantValue) {
        Collection itemPaths = view.getTreeSelection();
        // An empty selection returns silently without asking.
        if (!(itemPaths.size() >= 1)) {
            return;
        }
        String msg = null;
        if (itemPaths.size() > 1) {
            msg = "Wollen Sie die gew\u00E4hlten Elemente wirklich duplizieren?";
        } else {
            msg = "Wollen Sie das gew\u00E4hlte Element wirklich duplizieren?";
        }
        if (!GuiFactory.confirm("Wirklich duplizieren?", msg)) {
            return;
        }
        for (ItemPath path : (Collection<ItemPath>) itemPaths) {
            Survey qc = path.getItem().getCatalog();
            // Each item is copied into its own catalog, then view.setCurrentItem adds the copy as
            // an indicator to the original's catalog, fires the change and selects it.
            view.setCurrentItem(path.getItem().duplicate(null, qc), path.getItem());
        }
    }

    /**
     * @param irrelevantValue not used
     * @return the reason why an item is not applicable, or null, if everything is applicable
     */
    public String reasonNotApplicable(Collection<? extends Item<?>> irrelevantValue) {
        Collection itemPaths = view.getTreeSelection();
        if (itemPaths.isEmpty()) {
            return Messages.getString("toolbaritemenabler.er.noelement", new Object[0]);
        }
        // Stops at the first failing path, so only one reason is shown. A selection of an
        // indicator followed by a question yields the indicators-only message.
        for (ItemPath path : (Collection<ItemPath>) itemPaths) {
            Item item = path.getItem();
            if (item.asIndicator() == null) {
                return "Nur Indikatoren k\u00F6nnen dupliziert werden.";
            } else {
                String error = item.reasonNotCopyable();
                if (error != null) {
                    return error;
                }
            }
        }
        return null;
    }

    @Override
    public String formatValue(Object o) {
        return reasonNotApplicable((Collection) o);
    }

    @Override
    public void setValue(Object o) {
        duplicate((Collection) o);
    }
}
