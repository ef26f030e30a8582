package SourceFile;

import de.talvano.common.Stuff;

import java.io.Serializable;
import java.sql.Date;

/**
 * Payload. Settings for a global form.
 */
public class GlobalEvaluationData implements Serializable {

    /**
     * Label text. Unique identifier for a form.
     */
    String name;

    /**
     * Start date (inclusive) for this form.
     */
    Date fromDate;

    /**
     * End date (default inclusive) for this form.
     */
    Date toDate;

    /**
     * Optional description text.
     */
    String description;

    /**
     * Db id for reference. May be null.
     */
    Integer id;

    /**
     * Cant be deleted.
     */
    boolean locked;

    /**
     * Preselected if true.
     */
    boolean preset;

    GlobalEvaluationData() {
    }

    public GlobalEvaluationData(final String name, final String description, final Date fromDate, final Date toDate, boolean locked, boolean preset) {
        this.name = name;
        this.description = description;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.locked = locked;
        this.preset = preset;
    }

    public String getName() {
        return name;
    }

    /**
     * Corrects col lengths for DBMS.
     */
    public void truncateFields() {
        // Column limits are 60 for the name and 500 for the description.
        name = Stuff.truncate(name, 60);
        description = Stuff.truncate(description, 500);
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final GlobalEvaluationData that = (GlobalEvaluationData) o;

        // Without an id, data equals nothing but itself, which keeps unsaved instances distinct.
        if (id == null) {
            return false;
        }

        if (!id.equals(that.id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
