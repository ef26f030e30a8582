/*
 * After a submit, shows the item again in the block editor, notifies the catalog about the item
 * and its parent, and refreshes the current view.
 */
package SourceFile;

class SubmitHandler implements SubmitListener3 {

    final AbstractBlockEditor handler;

    final Item item;

    SubmitHandler(CorrectionTextsAction action, AbstractBlockEditor handler, Item item) {
        this.handler = handler;
        this.item = item;
    }

    @Override
    public void submitted() {
        handler.showItem(item);
        CatalogPerspective.notifyChange(item, item.getParent());
        CatalogPerspective.refreshCurrentView();
    }
}
