/*
 * Merges person records within one faculty that share the same 32-character STUDIP_HASH attribute.
 * It runs only when the STUD_IP feature is allowed for the connection. For each duplicated hash
 * and fachid, the person with the lowest id is kept and every other one is merged into it. A merge
 * moves that person's lecturer, additional-lecturer and tutor data for each event to the kept
 * person, then moves the mail log and deletes indicator values, attributes and the person row. The
 * per-event transfer covers tutor and lecturer assignments, ratings, raw data, comments, image
 * comments and pending questionnaire data.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

public class FixStudipPersonsMigration extends Migration {
  /**
   * Also used by transferEvaluations for FINE row-count logging.
   */
  public static final Logger logger = Logger.getLogger(FixStudipPersonsMigration.class.getName());

	@Override
  public String getName() { return "fix_studip_persons"; }

	@Override
	public Date getDate() {
		return new GregorianCalendar(2015, Calendar.NOVEMBER, 30, 12, 40).getTime();
	}

	@Override
  public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		if (!Initializer.isFeatureAllowedFor(connection, Feature.STUD_IP)) {
			return;
		}

		// The inner query counts persons per hash and faculty, restricted to the hash attribute
		// type and to values exactly 32 characters long. The outer query keeps only groups with
		// more than one person.
		PreparedStatement duplicatePersons = prepare(connection, dialect,
    "SELECT att, fachid"
    + " FROM  ( SELECT att,fachid,count(*) AS c"
    + "      FROM personatt pa, person p"
    + "     WHERE " + dialect.lenFunction("att") + "=32"
    + "       AND pa.id=p.id"
    + "       AND attid=?"
    + "     GROUP BY att, fachid"
    + "  ) AS sub"
    + "  WHERE c>1");
		duplicatePersons.setString(1, ExternalIdType.STUDIP_HASH.getDbName());

		// Ordered by id, so the first row of each group is the lowest id, which becomes the kept
		// person.
		PreparedStatement personByHashForFaculty = prepare(connection, dialect,       
				"SELECT p.id"
        + "  FROM person p, personatt pa"
        + "  WHERE p.id=pa.id AND pa.attid=? AND pa.att=? AND p.fachid=?"
        + "  ORDER BY p.id");
    personByHashForFaculty.setString(1,ExternalIdType.STUDIP_HASH.getDbName());
    
    // These statements are prepared once and reused for every merge. The select statements give
    // the events where the removed person is the main lecturer, an additional lecturer or a tutor.
    PreparedStatement laSQL = prepare(connection, dialect, "SELECT id FROM veranstaltung WHERE dozentid=?");
    PreparedStatement la2SQL = prepare(connection, dialect, "SELECT veranstaltungid FROM istdozent WHERE personid=?");
    PreparedStatement lt2SQL = prepare(connection, dialect, "SELECT veranstaltungid FROM isttutor WHERE tutorid=?");
    PreparedStatement sp1SQL = prepare(connection, dialect, "UPDATE veranstaltung SET dozentid=? WHERE id=?");
    PreparedStatement copySQL = prepare(connection, dialect, "UPDATE personmaillog SET personid=? WHERE personid=?");
    PreparedStatement dnvSQL = connection.prepareStatement("DELETE FROM indikatorvalue WHERE dozentid=?");
    PreparedStatement dpaSQL = prepare(connection, dialect, "DELETE FROM personatt WHERE id=?");
    PreparedStatement deleteSQL = prepare(connection, dialect, "DELETE FROM person WHERE id=?");
    PreparedStatement selectPerson = prepare(connection, dialect,
    		"SELECT name,vorname,title,suffixtitle FROM person WHERE id=?");

		ResultSet rs = duplicatePersons.executeQuery();
		while (rs.next()) {
			String hash = rs.getString(1);
			int fId = rs.getInt(2);
			
			personByHashForFaculty.setString(2, hash);
      personByHashForFaculty.setInt(3, fId);
      ResultSet rs2 = personByHashForFaculty.executeQuery();
      
      // The first person of a group is kept, and each later person is merged into it and deleted.
      PersonInfo leftPerson = null;
      while (rs2.next()) {
        int pId = rs2.getInt(1);
        
        // Loads the name fields so the display names that pendingdata answers hold can be swapped.
        PersonInfo rightPerson = new PersonInfo(pId, selectPerson);
        if (leftPerson == null) {
          leftPerson = rightPerson;
        } else {
          reassignPerson(connection, leftPerson, rightPerson, laSQL, la2SQL, lt2SQL, copySQL, dnvSQL, deleteSQL, dpaSQL, sp1SQL);
        }
      }

      // The kept person's indicator values are deleted as well, as each removed person's are in
      // reassignPerson.
      if (leftPerson != null) {
        dnvSQL.setInt(1, leftPerson.personId);
        dnvSQL.executeUpdate();
      }
		}
	}

  /**
   * Runs in a fixed order. All three role lookups and transfers finish while the removed person
   * still exists, and the person row is deleted last, after the mail log, indicator values and
   * attributes.
   */
  private void reassignPerson(Connection connection, PersonInfo leftPerson, PersonInfo rightPerson, PreparedStatement laSQL,
			PreparedStatement la2SQL, PreparedStatement lt2SQL, PreparedStatement copySQL, PreparedStatement dnvSQL,
			PreparedStatement deleteSQL, PreparedStatement dpaSQL, PreparedStatement sp1SQL) throws SQLException {
		
    // Both display names are built before anything changes, because pendingdata answers are
    // matched by the old name.
    String keepDisplayName = leftPerson.getDisplayName();
    String renamedDisplayName = rightPerson.getDisplayName();
    
    laSQL.setInt(1, rightPerson.personId);
    ResultSet l1RS = laSQL.executeQuery();
    while (l1RS.next()) {
    	int vaId = l1RS.getInt(1);

    	// Daten tauschen
      transferEvaluations(connection, vaId, leftPerson.personId, keepDisplayName, rightPerson.personId, renamedDisplayName, PersonRole.DOZENT, null, null);

      // neuen ID in Veranstaltung speichern
      sp1SQL.setInt(1, leftPerson.personId);
      // For the main-lecturer role the event itself is repointed here; transferEvaluations only
      // moves the attached data.
      sp1SQL.setInt(2, vaId);
      sp1SQL.executeUpdate();
    }
    // Additional lecturers are linked through istdozent, which transferEvaluations rewrites for
    // this role.
    la2SQL.setInt(1, rightPerson.personId);
    l1RS = la2SQL.executeQuery();
    while (l1RS.next()) {
    	int vaId = l1RS.getInt(1);
    	// Dozenten
    	transferEvaluations(connection, vaId, leftPerson.personId, keepDisplayName, rightPerson.personId, renamedDisplayName, PersonRole.ADDITIONAL_DOZENT, null, null);
    }
    
    // Tutor links live in isttutor, and the tutor role selects tutor questions (ist = 1) in every
    // later step.
    lt2SQL.setInt(1, rightPerson.personId);
    l1RS = lt2SQL.executeQuery();
    while(l1RS.next()) {
      int vaId = l1RS.getInt(1);
      // Tutoren
      
      transferEvaluations(connection, vaId, leftPerson.personId, keepDisplayName, rightPerson.personId, renamedDisplayName, PersonRole.TUTOR, null, null);
    }
    
    // The mail log is moved to the kept person rather than deleted.
    copySQL.setInt(1, leftPerson.personId);
    copySQL.setInt(2, rightPerson.personId);
		copySQL.executeUpdate();
		
    dnvSQL.setInt(1, rightPerson.personId);
    dnvSQL.executeUpdate();

    dpaSQL.setInt(1, rightPerson.personId);
    dpaSQL.executeUpdate();
    deleteSQL.setInt(1, rightPerson.personId);
    deleteSQL.executeUpdate();
	}

	/**
	 * Moves one event's data from the removed person to the kept person in up to nine
	 * progress-reported steps. Every call in this class passes null for paperVaIds and
	 * progressListener, so the paper-XML update and all progress calls are skipped here.
	 */
	private void transferEvaluations(Connection connection, Integer vaId, int keptPersonId, String keptDisplayName,
			int renamedPersonId, String renamedDisplayName, PersonRole _role, @Nullable List<Integer> paperVaIds, @Nullable ProgressReporter2 progressListener) throws SQLException {
		
		int step = 0;
		int maxSteps = 9;

		if (progressListener != null) {
			progressListener.fireProgress(step++, maxSteps, "Paper-XML anpassen", "passe Paper-XML an");
		}

		if (_role != PersonRole.TUTOR && paperVaIds != null && !paperVaIds.isEmpty()) {
			AnswerDao.updateXmlByIds(connection, paperVaIds, renamedPersonId, keptPersonId);
		}

		if (progressListener != null) {
			progressListener.fireProgress(step++, maxSteps, "Bewertungen übertragen", "übertrage Bewertung");
		}
		// ist is 1 for the tutor role and 0 for both lecturer roles. It is compared with
		// frage.tutor and rawdataperson.istutor, so each step touches only the questions of the
		// matching kind.
		int ist = 0;
		// The main-lecturer role updates neither link table; its event row is changed by the
		// caller.
		if (_role == PersonRole.TUTOR) {
			ist = 1;
			try (PreparedStatement updateIstTutorSql = connection.prepareStatement("UPDATE isttutor SET tutorid=? WHERE veranstaltungid=? AND tutorid=?")) {
				updateIstTutorSql.setInt(1, keptPersonId);
				updateIstTutorSql.setInt(2, vaId);
				updateIstTutorSql.setInt(3, renamedPersonId);
				int cnt = updateIstTutorSql.executeUpdate();
				FixStudipPersonsMigration.logger.log(Level.FINE, "reassign isttutor: updated " + cnt + " rows");
			}
		} else {
			if (_role == PersonRole.ADDITIONAL_DOZENT) {
				try (PreparedStatement updateIstDozentSql = connection.prepareStatement("UPDATE istdozent SET personid=? WHERE veranstaltungid=? AND personid=?")) {
					updateIstDozentSql.setInt(1, keptPersonId);
					updateIstDozentSql.setInt(2, vaId);
					updateIstDozentSql.setInt(3, renamedPersonId);
					int cnt = updateIstDozentSql.executeUpdate();
					FixStudipPersonsMigration.logger.log(Level.FINE, "reassign istdozent: updated " + cnt + " rows");
				}
			}
		}
		if (progressListener != null) {
			progressListener.fireProgress(step++, maxSteps, "Bewertungen übertragen", "übertrage Bewertung");
		}

		// The removed person's ratings on questions of the matching kind are deleted, not
		// reassigned. The raw rows moved below are flagged unprocessed.
		try (PreparedStatement bewertungSQL2 = connection.prepareStatement(
				"DELETE FROM bewertung WHERE veranstaltungid=? AND personid=?" + 
				" AND (" + 
				"SELECT tutor FROM frage WHERE id=klickfrageid" + 
				")=" + ist)) {
      bewertungSQL2.setInt(1, vaId);
      bewertungSQL2.setInt(2, renamedPersonId);
      
      int cnt = bewertungSQL2.executeUpdate();
      FixStudipPersonsMigration.logger.log(Level.FINE, "reassign person bewertung: updated " + cnt + " rows");
    }

		if (progressListener != null) {
			progressListener.fireProgress(step++, maxSteps, "Bewertungen übertragen", "übertrage Bewertung");
		}
    try (PreparedStatement updateSQL5 = connection.prepareStatement(
    		"UPDATE rawdataperson SET personid=? WHERE id IN (SELECT id FROM rawdatavl WHERE veranstaltungid=?) AND istutor=" + ist + " AND personid=?")) {
			updateSQL5.setInt(1, keptPersonId);
			updateSQL5.setInt(2, vaId);
			updateSQL5.setInt(3, renamedPersonId);
			int cnt = updateSQL5.executeUpdate();
			FixStudipPersonsMigration.logger.log(Level.FINE, "reassign person rawdataperson: updated " + cnt + " rows");
		}

		if (progressListener != null) {
			progressListener.fireProgress(step++, maxSteps, "Bewertungen übertragen", "übertrage Bewertung");
		}
		// Besides changing the person, this sets processed to false on the moved raw rows.
		try (PreparedStatement updateSQL4 = connection.prepareStatement(
				"UPDATE rawdata SET personid=?, processed=? WHERE id IN (SELECT id FROM rawdatavl WHERE veranstaltungid=?) AND personid=? AND (SELECT tutor FROM frage WHERE id=frageid)=" + ist)) {
      updateSQL4.setInt(1, keptPersonId);
      updateSQL4.setBoolean(2, false);
      updateSQL4.setInt(3, vaId);
      updateSQL4.setInt(4, renamedPersonId);
      int cnt = updateSQL4.executeUpdate();
      FixStudipPersonsMigration.logger.log(Level.FINE, "reassign person rawdata: updated " + cnt + " rows");
    }
		
		if (progressListener != null) {
			progressListener.fireProgress(step++, maxSteps, "Bewertungen übertragen", "übertrage Bewertung");
		}
    try (PreparedStatement updateSQL2 = connection.prepareStatement(
				"UPDATE kommentar SET person=? WHERE veranstaltungid=? AND person=? AND (SELECT tutor FROM frage WHERE id=frageid)=" + ist)) {
			updateSQL2.setInt(1, keptPersonId);
			updateSQL2.setInt(2, vaId);
			updateSQL2.setInt(3, renamedPersonId);
			int cnt = updateSQL2.executeUpdate();
			FixStudipPersonsMigration.logger.log(Level.FINE, "reassign kommentar: updated " + cnt + " rows");
		}

		if (progressListener != null) {
			progressListener.fireProgress(step++, maxSteps, "Bewertungen übertragen", "übertrage Bewertung");
		}
		try (PreparedStatement updateSQL3 = connection.prepareStatement(
				"UPDATE imagecomment SET person=? WHERE veranstaltungid=? AND person=? AND (SELECT tutor FROM frage WHERE id=frageid)=" + ist)) {
			updateSQL3.setInt(1, keptPersonId);
      updateSQL3.setInt(2, vaId);
      updateSQL3.setInt(3, renamedPersonId);
      int cnt = updateSQL3.executeUpdate();
      FixStudipPersonsMigration.logger.log(Level.FINE, "reassign imagecomment: updated " + cnt + " rows");
    }

		if (progressListener != null) {
			progressListener.fireProgress(step++, maxSteps, "Bewertungen übertragen", "übertrage Bewertung");
		}
		
		// For lecturer roles, pendingdata question ids have the form question id, plus sign,
		// person id. For example, with removed id 42 and kept id 5, the id 17+42 becomes 17+5.
		if (_role != PersonRole.TUTOR) {
			try (PreparedStatement selectPendingSQL = connection.prepareStatement(
					"SELECT frageid FROM pendingdata, pendingquestionnaire WHERE pendingid=id AND veranstaltungid=? AND frageid LIKE '%+" + renamedPersonId + "'");
					PreparedStatement updatePendingSQL = connection.prepareStatement(
							"UPDATE pendingdata SET frageid=? WHERE pendingid IN (SELECT id FROM pendingquestionnaire WHERE veranstaltungid=?) AND frageid=?")) {
				selectPendingSQL.setInt(1, vaId);
				try (ResultSet rs4 = selectPendingSQL.executeQuery()) {
					int cnt = 0;
					while (rs4.next()) {
						// Everything from the first plus sign onward is stripped. A prefix that is
						// not a number makes parseInt throw NumberFormatException.
						int fId = Integer.parseInt(rs4.getString(1).replaceFirst("\\+.*$", ""));
						updatePendingSQL.setString(1, fId + "+" + keptPersonId);
						updatePendingSQL.setInt(2, vaId);
						updatePendingSQL.setString(3, fId + "+" + renamedPersonId);
						cnt += updatePendingSQL.executeUpdate();
					}
					FixStudipPersonsMigration.logger.log(Level.FINE, "reassign pendingdata: updated " + cnt + " rows");
				}
			}
		}
		
		if (progressListener != null) {
			progressListener.fireProgress(step++, maxSteps, "Bewertungen übertragen", "übertrage Bewertung");
		}

		// Pending rows with this marker question id hold a person's display name as the answer.
		// Only answers equal to the removed person's name are rewritten to the kept person's name.
		String prefix = _role == PersonRole.TUTOR ? "-2" : "-3";
		try (PreparedStatement updatePendingSQL2 = connection.prepareStatement(
				"UPDATE pendingdata SET antwort=? WHERE pendingid IN(SELECT id FROM pendingquestionnaire WHERE veranstaltungid=?) AND frageid=? AND antwort=?")) {
			updatePendingSQL2.setString(1, keptDisplayName);
			updatePendingSQL2.setInt(2, vaId);
			updatePendingSQL2.setString(3, prefix);
			updatePendingSQL2.setString(4, renamedDisplayName);
			int cnt = updatePendingSQL2.executeUpdate();
			FixStudipPersonsMigration.logger.log(Level.FINE, "reassign pendingdata: updated " + cnt + " rows");
		}
	}

}
