/*
 * Variant of the correction action that builds editors showing ids and answers and applies a
 * different selection check. The check also rejects items that have no other languages, and it
 * tests isLocked rather than a lock in the default language. The lock test comes before the
 * linked-catalog test.
 */
package SourceFile;

import java.util.Collection;
import java.util.logging.Logger;

public class CorrectionTextsValidator extends CorrectionTextsAction {

    private static final Logger logger = Logger.getLogger(CorrectionTextsValidator.class.getName());

    @Override
    protected AbstractBlockEditor<?> createEditor(Item<?> item) {
        return AbstractBlockEditor.createEditorWithIdsAndAnswers(item.getClass(), false, true, true);
    }

    @Override
    public String formatValue(Collection<? extends Item<?>> items) {
        if (items == null || items.isEmpty()) {
            return Messages.getString("toolbaritemenabler.er.noelement");
        }
        for (Item<?> item : items) {
            if (item.getOtherLanguages().isEmpty()) {
                // This case returns a fixed text rather than a message looked up by key.
                return "Es sind keine zus\u00e4tzlichen Sprachen f\u00fcr diesen Fragenkatalog eingerichtet.";
            }
            if (!(item.supportsCorrection() && item.isCorrectionEnabled())) {
                return Messages.getString("correcttexts.er.nocorrectionpossible");
            }
            if (item.isLocked()) {
                return Messages.getString("correcttexts.er.notlocked");
            }
            Survey catalog = item.getCatalog();
            if (catalog != null && catalog.isLinked() && !catalog.allowsCorrection()) {
                return Messages.getString("correcttexts.er.nocorrectioninlinkedcatalogs");
            }
        }
        return null;
    }
}
