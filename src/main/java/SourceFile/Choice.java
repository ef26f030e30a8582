/*
 * Holds one selectable option: a label shown by toString, a stored value and a hint.
 */
package SourceFile;

public class Choice {

    String label;

    String value;

    String hint;

    public String getHint() {
        return hint;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
