/*
 * Abstract item that carries only a display text, built with the default catalog type. It is never
 * complete and always reports polarity. Refresh reloads its database record, if one exists, and
 * refreshes that.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.logging.Logger;

public abstract class LayoutMarker<T extends LayoutMarker<T>> extends Item<T> {

    private static final Logger LOGGER = Logger
            .getLogger(LayoutMarker.class.getName());

    String text;

    protected LayoutMarker(Integer dbId, String text) {
        super(dbId, null, CatalogType.DEFAULT);
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public boolean isComplete() {
        return false;
    }

    @Override
    public void refresh() {
        // Refresh is skipped when the item has no id or no record with that id exists.
        if (getDbId() != null && Frage.existsId(getDbId())) {
            Frage frage = Frage.loadFromDB(getDbId());
            frage.refresh();
        }
    }

    @Override
    public boolean isPolarity() {
        return true;
    }

}
