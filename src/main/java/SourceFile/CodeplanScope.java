/*
 * Scope choices for codeplan values; toString yields the label text, and because EVAL has no
 * description, its toString returns null.
 */
package SourceFile;

public enum CodeplanScope {

    EVAL(null),
    SINGLE_VA("Gültig für jeweils eine der gewählten Veranstaltungen"),
    MULTI_VA("Gültig für alle gewählten Veranstaltungen");

    private String description;

    private CodeplanScope(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
