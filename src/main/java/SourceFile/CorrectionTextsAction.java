/*
 * Checks whether a selection of items can have its texts corrected and, if it can, opens one
 * correction dialog per item, each with a freshly created block editor. formatValue does the check
 * and returns the first error message, or null when the selection passes; checkSelection is
 * another name for it. setValue opens the dialogs, and applyCorrections is another name for it.
 * Subclasses change which editor is built by overriding createEditor.
 */
package SourceFile;

import java.util.Collection;
import java.util.logging.Logger;

public class CorrectionTextsAction extends ValueAccessor<Collection<? extends Item<?>>> {

    private static final Logger logger = Logger.getLogger(CorrectionTextsAction.class.getName());

    @Override
    public void setValue(Collection<? extends Item<?>> value) {
        // With more than three items the user must confirm first; for four items the question is
        // formatted with 4, and declining opens no dialog at all.
        int size = value.size();
        if (size > 3) {
            if (!GuiFactory.confirm(Messages.getString("correcttexts.confirmation.ti"), Messages.getString("correcttexts.confirmation.qu", size))) {
                return;
            }
        }
        for (Item<?> item : value) {
            // The editor is reset before the item is loaded so that no field values from earlier
            // use carry over; each dialog gets its own editor and a submit handler bound to this
            // action, that editor and the item.
            AbstractBlockEditor editor = createEditor(item);
            editor.resetFields();
            editor.setItem(item);
            CorrectTextsDialog2 dialog = new CorrectTextsDialog2(editor);
            dialog.setSubmitListener(new SubmitHandler(this, editor, item));
            dialog.setVisible(true);
        }
    }

    /**
     * Same as {@link #setValue(Collection)}: opens the correction dialogs for the items.
     */
    public void applyCorrections(Collection<? extends Item<?>> items) {
        setValue(items);
    }

    /**
     * Same as {@link #formatValue(Collection)}: the first reason why the items cannot be corrected,
     * or null.
     */
    public String checkSelection(Collection<? extends Item<?>> items) {
        return formatValue(items);
    }

    protected AbstractBlockEditor<?> createEditor(Item<?> item) {
        return AbstractBlockEditor.createEditorFull(item.getClass(), false, true, true);
    }

    @Override
    public String getTitle() {
        return Messages.getString("correcttexts.name");
    }

    @Override
    public String getText() {
        return Messages.getString("correcttexts.name");
    }

    @Override
    public String getValue() {
        return Messages.getString("correcttexts.name");
    }

    /**
     * The checks run in this order: empty or null selection, correction support and enablement,
     * linked catalogs that forbid correction, then a lock in the item's default language. The
     * first failing item decides the message, and null means every item passed.
     */
    @Override
    public String formatValue(Collection<? extends Item<?>> value) {
        if (value == null || value.isEmpty()) {
            return Messages.getString("toolbaritemenabler.er.noelement");
        }
        for (Item<?> item : value) {
            if (!(item.supportsCorrection() && item.isCorrectionEnabled())) {
                return Messages.getString("correcttexts.er.nocorrectionpossible");
            }
            Survey catalog = item.getCatalog();
            if (catalog != null && catalog.isLinked() && !catalog.allowsCorrection()) {
                return Messages.getString("correcttexts.er.nocorrectioninlinkedcatalogs");
            }
            if (item.isLockedIn(item.getDefaultLanguage())) {
                return Messages.getString("correcttexts.er.notlocked");
            }
        }
        return null;
    }
}
