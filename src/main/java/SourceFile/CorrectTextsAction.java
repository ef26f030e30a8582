/*
 * Correction action exposed through the value-accessor interface. formatValue yields the reason
 * the action is disabled, or null when it may run. setValue runs the correction, opening one
 * CorrectTextsDialog per selected answer range.
 */
package SourceFile;

import java.util.Collection;
import java.util.logging.Logger;

public class CorrectTextsAction extends ValueAccessor {
    private static final Logger logger = Logger.getLogger(CorrectTextsAction.class.getName());

    private Survey catalog;

    public void setCatalog(Survey catalog) {
		this.catalog = catalog;
	}

	/**
	 * Confirms only for more than three items, e.g. four ranges prompt and three do not; declining
	 * opens no dialog at all. The dialogs are created one after another in the collection's order.
	 */
	public void correctTexts(Collection<DAnswerRange> items) {
		int count = items.size();

        if(count > 3) {
        	if(!GuiFactory.confirm(Messages.getString("correcttexts.confirmation.ti"), Messages.getString("correcttexts.confirmation.qu", count))) {
        		return;
        	}
        }

        for (final DAnswerRange item : items) {
			CorrectTextsDialog dialog = new CorrectTextsDialog(this, item);
			dialog.loadSelection(item);
			dialog.setVisible(true);
        }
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
	 * The checks run in order: missing items or catalog, an unlocked catalog, then a linked
	 * catalog that disallows correction; null means the action is enabled.
	 */
	public String checkDisabledReason(
			final Collection<DAnswerRange> answerItems) {
				if (answerItems == null || answerItems.isEmpty() ||
	                    catalog == null) {
	                return Messages.getString("toolbaritemenabler.er.noelement");
	            }

	                if(!catalog.isLocked()) {
	                    return Messages.getString("correcttexts.er.notlocked");
	            }

	            if(catalog.isLinked() && !catalog.isCorrectionAllowed()) {
	                return Messages.getString("correcttexts.er.nocorrectioninlinkedcatalogs");
	            }

	    		return null;
			}

	@Override
	public String formatValue(Object elem) {
		// The value is cast to a raw Collection, so any other type throws ClassCastException.
		return checkDisabledReason((Collection) elem);
	}

	@Override
	public void setValue(Object elem) {
		correctTexts((Collection) elem);

	}
}
