/*
 * Holds a scan key with descriptive fields and ten free-text slots. Equality depends only on the
 * database id: two keys are equal only when this key's id is set and both ids match. The hash code
 * uses the id, or 0 if it is unset, so an unsaved key equals only itself. Free values are
 * addressed 1 to 10 through getFreeValue and setFreeValue, which map to array slots 0 to 9.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * ScanKey + Freitexte
 */
public class ScanKey implements Serializable {

    Integer id;

    String label, comment;
    Boolean enabled;
    Evaluation event;
    Person sourceRecord;
    Category target;
    CourseType location;
    EvaluationStatus kind;
    WebBox category;
    PaperSettings2 type;

    int pageNumber;
    /**
     * Every constructor allocates exactly ten slots; unset slots stay null.
     */
    @NotNull
    final String[] freeValues;

    /**
     * Neuen Key anlegen. Keine ID notwendig.
     *
     * @param label       scankey
     * @param comment     Kurzbeschreibung
     * @param pageNumber  Seitennummer im Scan
     * @param enabled      Schlüssel aktivieren
     */
    public ScanKey(Evaluation event, String label, String comment,
            Person sourceRecord, Category target, CourseType courseType,
            EvaluationStatus kind, int pageNumber,
            Boolean enabled, WebBox category,  PaperSettings2 type) {
        // Delegates with a null array, which yields ten null slots.
        this(event, label, comment, sourceRecord, target, courseType, kind,
                pageNumber, enabled, category,  type, (String[]) null);
    }

    public ScanKey(Evaluation event, String label, String comment,
            Person sourceRecord, Category target, CourseType courseType,
            EvaluationStatus kind, int pageNumber, Boolean enabled,
            WebBox category,  PaperSettings2 type, String... freeValues) {
        this.label = label;
        this.enabled = enabled;
        this.comment = comment;
        this.event = event;
        this.sourceRecord = sourceRecord;
        this.type = type;
        this.kind = kind;
        this.target = target;
        this.location = courseType;
        this.category = category;
       
        this.pageNumber = pageNumber;
        // Arrays.copyOf pads shorter input with nulls: three values fill slots 0 to 2 and leave 3
        // to 9 null. It also copies, so later changes to the caller's array do not reach this key.
        // More than ten values are rejected.
        if (freeValues != null) {
            if (freeValues.length > 10)
                throw new IllegalArgumentException("Maximum of 10 free values allowed");
            this.freeValues = Arrays.copyOf(freeValues, 10);
        } else {
            this.freeValues = new String[10];
        }
    }

    /**
     * Used by copyWithComment; the remaining fields keep their defaults (null or 0).
     */
    ScanKey() {
        this.freeValues = new String[10];
    }

    public Integer getId() {
        return id;
    }

    /**
     * Requires sourceRecord to be set.
     */
    public PersonData getSourceRecord() { return sourceRecord.getData(); }

    public int getPageNumber() {
        return pageNumber;
    }

   
    /**
     * Schneide den Kommentar auf die maximale Länge zu.
     */
    public void truncateComment() {
        // Applies Stuff.truncate with a limit of 200 to the comment.
        comment = Stuff.truncate(comment, 200);
    }

    /**
     * Schlüssel sind gleich, wenn ihre Datenbank-Einträge gleich sind
     *
     * @param o weitere Instanz
     * @return true, wenn Datensätze der Datenbank übereinstimmen
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ScanKey skey))
            return false;

        // Keys without an id are only equal through the identity check above.
        if (this.id == null)
            return false;

        if (!this.id.equals(skey.id)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * The copy gets the new comment. Its id and type are left unset and its category is set to
     * null, so it counts as a new, unsaved key.
     */
    public ScanKey copyWithComment(String newComment) {
        ScanKey sk2 = new ScanKey();
        sk2.label = this.label;
        sk2.enabled = this.enabled;
        sk2.comment = newComment;
        sk2.event = this.event;
        sk2.sourceRecord = this.sourceRecord;
        sk2.target = this.target;
        sk2.location = this.location;
        sk2.category = null;
        sk2.pageNumber = this.pageNumber;
        sk2.kind = this.kind;

        // Values are copied into the new key's own array, so later setFreeValue calls on either
        // key do not affect the other.
        for (int i = 0; i < freeValues.length; i++) {
            sk2.freeValues[i] = this.freeValues[i];
        }
        return sk2;
    }

    /**
     * The index is 1-based: i = 1 reads slot 0 and i = 10 reads slot 9. Indexes above 10 throw. A
     * null slot is passed through Stuff.nullToEmpty.
     */
    public String getFreeValue(int i) {
        if (i > freeValues.length) {
            throw new IllegalArgumentException("Maximum of 10 free values allowed");
        }
        return Stuff.nullToEmpty(freeValues[i - 1]);
    }

    /**
     * Uses the same 1-based mapping as getFreeValue; null may be stored.
     */
    public void setFreeValue(int i, String value) {
        if (i > freeValues.length) {
            throw new IllegalArgumentException("Maximum of 10 free values allowed");
        }
        this.freeValues[i - 1] = value;
    }
}
