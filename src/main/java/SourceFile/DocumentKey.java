/*
 * Value key of area and document name, with equals and hashCode over both for use in hash maps; it
 * is DocumentFileKey without the language.
 */
package SourceFile;

import java.util.Objects;

/**
 * Key of a cached {@link DocumentEntry}: the area and the document's name.
 */
class DocumentKey {

    final Area2 area;
    final String name;

    DocumentKey(Area2 area, String name) {
        this.area = area;
        this.name = name;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final DocumentKey other = (DocumentKey) o;
        return Objects.equals(area, other.area) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(area, name);
    }

    @Override
    public String toString() {
        // Name first, then the area, joined by a comma; a null field prints as "null".
        return name + "," + area;
    }
}
