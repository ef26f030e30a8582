/*
 * Builds the insert statements for a new participant row and creates participant objects by id.
 * insertParticipant binds the participant's fields into one INSERT and, when CREATE_PARTICIPANT
 * events are audited, adds the audit entry's statement as a second element. The overrides route
 * the base class's generic calls to these methods by casting the data object to ParticipantData
 * and the id to Integer.
 */
package SourceFile;

import java.sql.Types;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles the insertion of a participant record.
 */
class ParticipantInserter extends RecordInserter {

    /**
     * Queries a statement for inserting a new participant.
     *
     * @param data the row data
     * @return the statement
     */
    AbstractQuery buildInsertStatement(ParticipantData data) {
        throw new UnsupportedOperationException();
    }

    /**
     * Queries a set of statements (1-2) for inserting a participant.
     *
     * @param id   the participant id to preset if possible
     * @param data the participant data
     * @return an array containing 1-2 statements
     */
    AbstractQuery[] insertParticipant(int id, ParticipantData data) {
        // The 24 placeholders match the 24 listed columns, and the bind calls below fill them in
        // the same order, so adding a column means adding a placeholder and a bind at the same
        // position.
        AbstractQuery pst = Participant.database.prepare("INSERT INTO participant (id,salutation," +
                "title,lastname,firstname,co,street,housenumber,zipcode,city,country,countryshort," +
                "emailaddress,telephone1,telephone2,faxnumber,free1,free2,free3,free4,free5,token," +
                "projectid,archived) VALUES " +
                "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        // idx is post-incremented, so the first bind uses 1 and each following call takes the next
        // position, ending at 24 for archived.
        int idx = 1;
        pst.setIntParam(idx++, id);
        pst.setStringWithFlag(idx++, data.salutation, false);
        pst.setStringWithFlag(idx++, data.title, false);
        pst.setStringWithFlag(idx++, data.lastName, false);
        pst.setStringWithFlag(idx++, data.firstName, false);
        pst.setStringWithFlag(idx++, data.co, false);
        pst.setStringWithFlag(idx++, data.street, false);
        pst.setStringWithFlag(idx++, data.houseNumber, false);
        pst.setStringWithFlag(idx++, data.zipCode, false);
        pst.setStringWithFlag(idx++, data.city, false);
        pst.setStringWithFlag(idx++, data.country, false);
        pst.setStringWithFlag(idx++, data.countryShort, false);
        pst.setStringWithFlag(idx++, data.emailAddress, false);
        pst.setStringWithFlag(idx++, data.telephone1, false);
        pst.setStringWithFlag(idx++, data.telephone2, false);
        pst.setStringWithFlag(idx++, data.faxNumber, false);
        pst.setStringWithFlag(idx++, data.free1, false);
        pst.setStringWithFlag(idx++, data.free2, false);
        pst.setStringWithFlag(idx++, data.free3, false);
        pst.setStringWithFlag(idx++, data.free4, false);
        pst.setStringWithFlag(idx++, data.free5, false);
        // The token prefers the pseudonym object's text over the plain pseudonym string; when both
        // are null the column gets SQL NULL.
        String token = null;
        if (data.pseudonym != null || data.pseudonymStr != null) {
            if (data.pseudonym != null) {
                token = data.pseudonym.getTextrep();
            } else {
                token = data.pseudonymStr;
            }
        }
        if (token != null) {
            pst.setString(idx++, token);
        } else {
            pst.setNull(idx++, Types.VARCHAR);
        }
        // The project must be set, since its id is read here and, when auditing is on, its owner
        // too.
        pst.setIntParam(idx++, data.project.getId());
        // New participants are always inserted as not archived.
        pst.setBoolean(idx++, false);
        // Without auditing, one statement is returned; otherwise the audit statement follows the
        // insert, so a caller running them in order creates the row before its log entry.
        if (!AuditLog.isLogged(AuditEventType.CREATE_PARTICIPANT)) {
            return new AbstractQuery[] {pst};
        } else {
            List<AbstractQuery> list = new LinkedList<>();
            // The audit message shows the token, or "<NULL>" when there is none, then the id in
            // brackets, the name and the five free fields, for example "<NULL> [12]: Ann Lee - f1
            // a; f2 b; f3 c; f4 d; f5 e".
            String m = MessageFormat.format("{0} [{1}]: {2} {3} - f1 {4}; f2 {5}; f3 {6}; f4 {7}; f5 {8}",
                    token == null ? "<NULL>" : token, id, data.firstName, data.lastName,
                    data.free1, data.free2, data.free3, data.free4, data.free5);
            AuditLog.addAuditEntry(list, AuditEventType.CREATE_PARTICIPANT,
                    Application.getUser(), data.project.getOwner(), data.project, m);
            // Only the first statement that addAuditEntry put into the list is returned.
            return new AbstractQuery[] {pst, list.get(0)};
        }
    }

    @Override
    String getTableName() {
        return "participantseq";
    }

    @Override
    AbstractQuery createSelectStatement(Area2 data) {
        throw new UnsupportedOperationException();
    }

    /**
     * Positive ids give a plain participant; zero or negative ids give a PseudonymRow for the
     * evaluation with the negated id, so -3 loads evaluation 3.
     */
    public Participant newParticipant(Integer id) {
        if (id > 0) {
            Participant i = new Participant();
            i.data.id = id;
            // The id is set before close(), so the participant loads its fields only on demand.
            i.close();
            return i;
        } else {
            // Non-positive ids denote pseudonymous participants
            return new PseudonymRow(Evaluation.loadById(-id));
        }
    }

    @Override
    AbstractQuery[] createStatements(int id, Object data) {
        return insertParticipant(id, ((ParticipantData) data));
    }

    @Override
    AbstractQuery createInsertStatement(Object data) {
        return buildInsertStatement(((ParticipantData) data));
    }

    @Override
    public KeyedEntity get(Object id) {
        return newParticipant(((Integer) id));
    }
}
