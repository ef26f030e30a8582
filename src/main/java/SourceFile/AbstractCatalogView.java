/*
 * Keeps a view's model in step with the catalogs of a SurveyContext, taking either the selected
 * catalogs or all of them, and listens on those catalogs so that an item change refreshes the
 * view. Subclasses supply the model, the component, the flag mask and the insertion logic. Because
 * refresh is final, the listener bookkeeping always runs the same way.
 */
package SourceFile;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;

public abstract class AbstractCatalogView implements ElementInserter, Disposable {
    private static final Logger log = Logger.getLogger(AbstractCatalogView.class.getName());

    protected SurveyContext owner;
    private List<Survey> catalogs;
    private boolean useSelection;

    protected AbstractCatalogView(SurveyContext owner, boolean useSelection) {
        super();
        this.owner = owner;
        this.useSelection = useSelection;
    }

    /**
     * Runs the subclass hook first, then detaches from the catalogs held before and attaches to
     * the new ones, so that no catalog keeps notifying this view after it stops showing it; an
     * empty list is stored as null.
     */
    public final void refresh() {
        onRefresh();
        List<Survey> catalogs = useSelection ? owner.getSelectedCatalogs() : owner.getCatalogs();
        if (this.catalogs != null)
            for (Survey catalog : this.catalogs) {
                catalog.removeListener(this);
            }
        if (catalogs != null && !catalogs.isEmpty()) {
            getModel().setCatalogs(catalogs);
            for (Survey catalog : catalogs) {
                catalog.addListener(this);
            }
        } else {
            catalogs = null;
            getModel().setCatalogs(null);
        }
        this.catalogs = catalogs;
    }

    public void onRefresh() {

    }

    /**
     * Called when an item of a catalog changed; by default the whole view is refreshed.
     */
    public void notifyChange(Item<?> item, QuestionBlock<?> to) {
        refresh();
    }

    public List<Survey> getCatalogs() {
        return catalogs;
    }

    /**
     * True only if the item accepts this view's flag mask and at least one given flag shares a bit
     * with it; null entries among the extra flags are skipped. With mask 0b0110, the flags 0b0001
     * and 0b0100 match through the second.
     */
    final boolean matchesFlags(Item<?> item, Integer flag1, Integer... flags) {
        if (!item.supportsFlags(getFlags())) return false;
        if ((flag1 & getFlags()) != 0)
            return true;
        for (Integer flag : flags) {
            if (flag != null && (flag & getFlags()) != 0)
                return true;
        }
        return false;
    }

    public abstract int getFlags();

    public abstract JComponent createComponent();

    protected abstract CatalogModel<?> getModel();

    public abstract void insertInto(Item<?> item, QuestionBlock<?> target);
}
