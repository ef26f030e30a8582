/*
 * A serializable holder for one degree row's fields. Its identity is the id alone.
 */
package SourceFile;

import java.io.Serializable;

public class DegreeData implements Serializable {
    /**
     * Public, mutable and static; Degree.getCount returns it.
     */
    public static int MAX_LENGTH = 4000;

    Integer id;
    String name;
    String shortName;
    Evaluation evaluation;

    DegreeData() {
    }

    public DegreeData(String name, String shortName, Evaluation evaluation) {
        this.name = name;
        this.shortName = shortName;
        this.evaluation = evaluation;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DegreeData)) return false;

        // Data without an id equals only itself. Data with equal ids are equal whatever the names.
        if (id == null) return false;
        DegreeData that = (DegreeData) o;
        if (!id.equals(that.id)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null id, which agrees with equals.
        return id != null ? id.hashCode() : 0;
    }

}
