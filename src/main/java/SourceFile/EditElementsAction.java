/*
 * Opens an edit dialog for each selected answer range, after checking that an owner survey is set,
 * editable and not blocked by locked catalogs. formatValue returns that check and setValue opens
 * the dialogs.
 */
package SourceFile;

import java.util.Collection;

public class EditElementsAction extends ValueAccessor {

    /**
     * Must be set through setOwner first, otherwise checkEditable reports that no element is
     * selected.
     */
    private Survey owner;

    public void setOwner(Survey owner) {
        this.owner = owner;
    }

    @Override
    public String getValue() {
        return getEditTitle();
    }

    public String getEditTitle() {
        return Messages.getString("qcstructureview.tt.editelements");
    }

    public void editElements(Collection<DAnswerRange> elements) {
        // One dialog per element, each preloaded with that element.
        for (DAnswerRange el : elements) {
            ElementEditDialog ced = new ElementEditDialog(el);
            ced.loadSelection(el);
            ced.setVisible(true);
        }
    }

    public String checkEditable(Collection<DAnswerRange> elements) {
        // Checks run in order, so only the first failing reason is returned.
        if (elements == null || elements.isEmpty() || owner == null)
            return Messages.getString("toolbaritemenabler.er.noelement");
        if (!owner.isEditable())
            return Messages.getString("correcttexts.er.locked");
        if (owner.hasLockedCatalogs() && !owner.isOwnerAllowed())
            return Messages.getString("correcttexts.er.nocorrectioninlinkedcatalogs");
        return null;
    }

    @Override
    public String formatValue(Object value) {
        return checkEditable((Collection<DAnswerRange>) value);
    }

    @Override
    public void setValue(Object value) {
        editElements((Collection<DAnswerRange>) value);
    }

}
