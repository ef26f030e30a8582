/*
 * Value key of area, document name and language, with equals and hashCode over all three, so it
 * can serve as a hash map key.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Objects;

/**
 * Key of the local file that holds a document's content in one language.
 */
class DocumentFileKey {

    final Area2 area;
    final String name;
    final Language language;

    DocumentFileKey(Area2 area, String name, Language language) {
        this.area = area;
        this.name = name;
        this.language = language;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // getClass is used instead of instanceof, so an instance of a subclass never equals a
        // DocumentFileKey.
        if (o == null || getClass() != o.getClass()) return false;
        final DocumentFileKey other = (DocumentFileKey) o;
        // Objects.equals accepts null fields, so two keys with the same null name can be equal.
        return Objects.equals(area, other.area) && Objects.equals(name, other.name) && Objects.equals(language, other.language);
    }

    @Override
    public int hashCode() {
        return Objects.hash(area, name, language);
    }
}
