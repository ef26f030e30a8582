/*
 * Creates Person objects and person rows for the Person cache. getById makes a Person holding only
 * its id and closes it, so its fields are loaded later on demand. buildInsertStatement trims the
 * PersonData to the column lengths and binds parameters 2 to 17 of the insert; the id placeholder
 * is not set in this method. get and createInsertStatement adapt the raw RecordInserter calls to
 * these two methods.
 */
package SourceFile;

class PersonFactory extends RecordInserter {

    public Person getById(Integer id) {
        Person person = new Person();
        person.data.id = id;
        person.close();
        return person;
    }

    AbstractQuery buildInsertStatement(PersonData person) {
        // Trims the passed data in place before any value is bound.
        person.trimToColumnLengths();
        AbstractQuery query = Person.database.prepareQuery("INSERT INTO person (id,email,name,vorname,"
                + "sekretariat,zusatz,resultspublic,archived,fachid,title,suffixtitle,free1,free2,free3,extid,"
                + "preflang,salutation) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        query.setString(2, person.email);
        query.setString(3, person.lastName);
        query.setString(4, person.firstName);
        // As in Person.getSaveStatement, a secretariat of none is stored as SQL NULL.
        if (person.gender != Secretariat.none) {
            query.setIntParam(5, person.gender.getId());
        } else {
            query.setNull(5, java.sql.Types.INTEGER);
        }
        query.setString(6, person.code);
        query.setIntParam(7, person.active ? 1 : 0);
        query.setIntParam(8, person.visible ? 1 : 0);
        query.setIntParam(9, person.faculty.getId());
        query.setString(10, person.title);
        query.setString(11, person.suffix);
        query.setString(12, person.getNameAt(1));
        query.setString(13, person.getNameAt(2));
        query.setString(14, person.getNameAt(3));
        query.setStringParam(15, person.note);
        query.setString(16, person.language.getTwoLetterCode());
        query.setString(17, person.academicTitleSuffix);
        return query;
    }

    @Override
    String getTableName() {
        // Returns "personseq", unlike Person.getTableName, which returns "person".
        return "personseq";
    }

    @Override
    AbstractQuery createSelectStatement(Area2 fachbereich) {
        // Loading persons by area is not supported here and always throws.
        throw new UnsupportedOperationException("use Fach#getPersons instead");
    }

    @Override
    AbstractQuery createInsertStatement(Object bean) {
        return buildInsertStatement((PersonData) bean);
    }

    @Override
    public KeyedEntity get(Object id) {
        // The key must be an Integer; any other type throws a ClassCastException.
        return getById((Integer) id);
    }
}
