/*
 * A short, serializable summary of a question catalog for lists. The constructors fill the
 * descriptive fields, and identity rests only on id: two items with the same id are equal and
 * share a hash code, whatever their titles or keys.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.Serializable;

import org.jetbrains.annotations.NonNls;

/**
 * A short representation of a questioncatalog for lists and similar structures.
 */
public class CatalogItem implements Serializable {
    /**
     * Stays null after either constructor, since neither sets it.
     */
    Integer id;
    String title;
    String subtitle;
    Evaluation kind;
    String key; /* the catalog key */
    int order;
    Language language;
    boolean hidden;
    PaperSettings2 group;

    CatalogItem() {
    }

    /**
     * Leaves id null and hidden false.
     */
    public CatalogItem(@NonNls String title,Language language, Evaluation kind, @NonNls String key, String subtitle, int order, PaperSettings2 group) {
        this.title = title;
        this.language = language;
        this.kind = kind;
        this.key = key;
        this.subtitle = subtitle;
        this.order = order;
        this.group = group;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof CatalogItem)) {
            return false;
        }

        CatalogItem otherItem = (CatalogItem) other;
        // An item without an id equals only itself, which the identity check above already covers.
        if (this.id == null) {
            return false;
        }

        if (!this.id.equals(otherItem.id)) {
            return false;
        }

        return true;
    }

    /**
     * Uses the same id as equals; a null id hashes to 0, so equal items always share a hash code.
     */
    @Override
    public int hashCode() {
        return ((id != null) ? id.hashCode() : 0);
    }
}
