/*
 * Carries a secretariat's id, place, email and subject between the database code and Secretariat.
 * Equality and hash rest on the id alone, so two objects without an id count as equal.
 */
package SourceFile;

import de.talvano.common.Stuff;

public class SecretariatData {
    Integer id;
    String ort;
    String email;
    SourceFile.Area2 subject;

    SecretariatData() {
    }

    public SecretariatData(String o, String email, SourceFile.Area2 s) {
        ort = o;
        this.email = email;
        subject = s;
    }

    public String getOrt() {
        return ort;
    }

    public void truncateOrt() {
        // Shortens the place with Stuff.truncate and a limit of 50; SecretariatSeq calls this
        // before inserting.
        ort = Stuff.truncate(ort, 50);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SourceFile.SecretariatData that = (SourceFile.SecretariatData) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
