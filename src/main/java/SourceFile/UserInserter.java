/*
 * Builds the INSERT for a new User and creates User objects for given ids. createStatements
 * receives the already chosen id and writes all initial columns, cutting text to the same lengths
 * as the UPDATE in User. When CREATE_USER is audited, the audit statement is returned after the
 * insert in the same array.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

class UserInserter extends RecordInserter<User, MailRecipient> {
    @Override
    AbstractQuery createInsertStatement(MailRecipient state) {
        // Single-statement insert is not supported; inserts go through createStatements.
        throw new UnsupportedOperationException();
    }

    @Override
    AbstractQuery[] createStatements(int id, MailRecipient state) {
        AbstractQuery statement = User.database.createStatement("INSERT INTO benutzer (id,name,passwordrep,areaCoordination,areaRole,fullname,email,telefon,note,ldap,passwordhistory,validuntil) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
        statement.setIntParam(1, id);
        statement.setString(2, state.name);
        // A missing password hash is stored as an empty string.
        statement.setString(3, Stuff.nullToEmpty(state.getPasswordHash()));
        statement.setBoolean(4, state.active);
        statement.setString(5, state.type.getDbId());
        statement.setString(6, Stuff.limitLength(state.displayName, 50));
        statement.setString(7, Stuff.limitLength(state.address, 50));
        statement.setString(8, Stuff.limitLength(state.note, 50));
        statement.setString(9, Stuff.limitLength(state.title, 150));
        statement.setBoolean(10, state.confirmed);
        statement.setStringParam(11, state.joinTokens());
        statement.setNullableInstant(12, state.getValidUntil());

        if (AuditLog.isLogged(AuditEventType.CREATE_USER)) {
            List<AbstractQuery> auditStatements = new LinkedList<>();
            // Example: name user1, id 7 and active true give "user1 [7]: " then full name, role,
            // email and phone separated by semicolons, ending in "; fachcoordination".
            // MessageFormat applies locale grouping, so id 1234 may appear as 1,234.
            String entry = MessageFormat.format("{0} [{1}]: {2}; {3}; {4}; {5}{6}", state.name, id,
                    state.displayName, state.type, state.address, state.note, state.active ? "; fachcoordination" : "");
            AuditLog.addAuditEntry(auditStatements, AuditEventType.CREATE_USER, Application.getUser(), null, null, entry);
            // addAuditEntry appends to the fresh list, so its first element is the audit
            // statement.
            return new AbstractQuery[] {statement, auditStatements.get(0)};

        } else {
            return new AbstractQuery[] {statement};
        }
    }

    @Override
    String getTableName() {
        return "benutzerseq";
    }

    @Override
    AbstractQuery createSelectStatement(Area2 area) {
        throw new UnsupportedOperationException();
    }

    @Override
    public User get(Integer key) {
        User obj = new User();
        obj.state4.id = key;
        obj.close();
        return obj;
    }

}
