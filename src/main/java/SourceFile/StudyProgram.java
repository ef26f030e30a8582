/*
 * Immutable value holding a study program's key, name and short name; its only behaviour is its
 * display string.
 */
package SourceFile;

/**
 * A study program (Studiengang) of an imported course, as read from the course import file:
 * its key, name and short name.
 */
public class StudyProgram {

    private final String key;

    private final String name;

    private final String shortName;

    public StudyProgram(String key, String name, String shortName) {
        this.key = key;
        this.name = name;
        this.shortName = shortName;
    }

    @Override
    public String toString() {
        // Example: key "B01", name "Physik", short name "PHY" give "B01 Physik (PHY)"; a null part
        // prints as "null".
        return key + " " + name + " (" + shortName + ")";
    }
}
