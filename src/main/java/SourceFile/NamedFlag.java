/*
 * A serializable pair of a selection state and a fixed name, of which only the name has a getter.
 */
package SourceFile;

import java.io.Serializable;

public class NamedFlag implements Serializable {
    private boolean selected;
    private final String name;

    public NamedFlag(boolean selected, String name) {
        this.selected = selected;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
