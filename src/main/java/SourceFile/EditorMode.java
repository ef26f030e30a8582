/*
 * The two filter editing modes, each shown in the mode selector under its label.
 */
package SourceFile;

enum EditorMode {
    QUESTIONS("Fragen"), FORMULA("Formel");

    private final String label;

    EditorMode(String label) {
        this.label = label;
    }
    @Override
    public String toString() {return label;}
}
