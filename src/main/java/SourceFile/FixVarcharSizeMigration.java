/*
 * Resizes text columns across the schema by handing each table, column and target VARCHAR type to
 * SqlDialect, in one long fixed sequence. Where a column sits in a primary key, unique constraint,
 * index or foreign key, that object is dropped first, the type call follows, and the object is
 * added back under the same name with the same column list. Unique constraints are restored with
 * plain ALTER TABLE statements through executeUpdate3, while keys and foreign keys go through the
 * dialect. The token section depends on order most, because every foreign key into token must be
 * gone before token's key can drop. The run also removes the globalevent and userlog tables.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class FixVarcharSizeMigration extends Migration {

	@SuppressWarnings("unused")
	public static final Logger LOG = Logger.getLogger(FixVarcharSizeMigration.class.getName());

	@Override
	public String getName() {
		return "fix_varchar_size";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2017, Calendar.APRIL, 17, 11, 0).getTime();
	}

	@Override
	public void migrate(Connection conn, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {
		// Widths are passed as literal type strings, VARCHAR(MAX) included; a column with no drop
		// before it needs just this one call.
		dialect.addColumn(conn, "fach", "note", "VARCHAR(500)");
		dialect.addColumn(conn, "evaluation", "description", "VARCHAR(200)");
		dialect.addColumn(conn, "evaluation", "note", "VARCHAR(200)");
		dialect.addColumn(conn, "evaluation", "globalevalnameaddon", "VARCHAR(4000)");
		dialect.addColumn(conn, "evaluation", "grouping", "VARCHAR(4000)");
		dialect.addColumn(conn, "evaluation", "free1", "VARCHAR(4000)");
		dialect.addColumn(conn, "evaluation", "free2", "VARCHAR(4000)");
		dialect.addColumn(conn, "evaluation", "free3", "VARCHAR(4000)");
		dialect.addColumn(conn, "evaluationatt", "att", "VARCHAR(4000)");
		dialect.addColumn(conn, "antwortalt", "text", "VARCHAR(4000)");
		dialect.addColumn(conn, "questionblock", "name", "VARCHAR(30000)");
		dialect.addColumn(conn, "questionblockatt", "att", "VARCHAR(4000)");
		dialect.addColumn(conn, "frage", "textrep", "VARCHAR(30000)");
		dialect.addColumn(conn, "frage", "notelabel", "VARCHAR(4000)");
		dialect.addColumn(conn, "frage", "note", "VARCHAR(MAX)");
		dialect.addColumn(conn, "fragei18n", "textrep", "VARCHAR(30000)");
		dialect.addColumn(conn, "fragei18n", "notelabel", "VARCHAR(4000)");
		dialect.addColumn(conn, "fragei18n", "note", "VARCHAR(MAX)");
		dialect.addColumn(conn, "frageatt", "att", "VARCHAR(4000)");
		// key columns are changed by dropping the primary key, altering the column and recreating the key
		dialect.dropConstraint(conn, "filteranswer", "filteranswer_pkey");

		dialect.createIndex(conn, "filteranswer", "answer", "VARCHAR(4000)");

		// The column list must match the key dropped above so the resized answer column stays part
		// of it; a different list would change which rows count as duplicates.
		dialect.addPrimaryKey(conn, "filteranswer", "filteranswer_pkey", "(questionblockid, questionid, answer)");

		dialect.addColumn(conn, "fragenkatalog", "beschreibung", "VARCHAR(4000)");
		dialect.addColumn(conn, "fragenkatalog", "about", "VARCHAR(4000)");
		dialect.addColumn(conn, "fragenkatalogi18n", "beschreibung", "VARCHAR(4000)");
		dialect.addColumn(conn, "fragenkatalogatt", "att", "VARCHAR(4000)");
		// extid belongs to person_extid_unique, so both the constraint and an index of that name
		// are removed before the type call; dropConstraintIfExists lets this run where the
		// constraint is absent.
		dialect.dropConstraintIfExists(conn, "person", "person_extid_unique");
		dialect.dropIndex(conn, "person_extid_unique", "person", null, null);
		dialect.addColumn(conn, "person", "extid", "VARCHAR(500)");
		// Uniqueness comes back over (extid, fachid); this ALTER TABLE fails if duplicate pairs
		// exist.
		executeUpdate3(conn, dialect, "ALTER TABLE person ADD CONSTRAINT person_extid_unique UNIQUE (extid, fachid)");

		dialect.addColumn(conn, "person", "free1", "VARCHAR(4000)");
		dialect.addColumn(conn, "person", "free2", "VARCHAR(4000)");
		dialect.addColumn(conn, "person", "free3", "VARCHAR(4000)");
		dialect.addColumn(conn, "personatt", "att", "VARCHAR(4000)");
		dialect.addColumn(conn, "categoryatt", "att", "VARCHAR(4000)");
		dialect.addColumn(conn, "veranstaltung", "kvvid", "VARCHAR(50)");
		dialect.addColumn(conn, "veranstaltung", "free1", "VARCHAR(MAX)");
		dialect.addColumn(conn, "veranstaltung", "free2", "VARCHAR(MAX)");
		dialect.addColumn(conn, "veranstaltung", "free3", "VARCHAR(MAX)");
		dialect.addColumn(conn, "veranstaltung", "free4", "VARCHAR(MAX)");
		dialect.addColumn(conn, "veranstaltung", "free5", "VARCHAR(MAX)");
		dialect.addColumn(conn, "veranstaltung", "free6", "VARCHAR(MAX)");
		dialect.addColumn(conn, "veranstaltung", "free7", "VARCHAR(MAX)");
		dialect.addColumn(conn, "veranstaltung", "free8", "VARCHAR(MAX)");
		dialect.addColumn(conn, "veranstaltung", "free9", "VARCHAR(MAX)");
		dialect.addColumn(conn, "veranstaltung", "free10", "VARCHAR(MAX)");
		dialect.addColumn(conn, "degree", "name", "VARCHAR(4000)");
		dialect.addColumn(conn, "degree", "shortname", "VARCHAR(4000)");
		dialect.addColumn(conn, "degreeatt", "att", "VARCHAR(4000)");
		
		dialect.dropConstraint(conn, "bewertung", "bewertung_pkey");

		dialect.createIndex(conn, "bewertung", "antwort", "VARCHAR(4000)");

		// Same drop, change, restore pattern as filteranswer: antwort is part of the four-column
		// key, which returns with the name and columns it had.
		dialect.addPrimaryKey(conn, "bewertung", "bewertung_pkey", "(veranstaltungid, personid, antwort, klickfrageid)");

		dialect.addColumn(conn, "tokentyp", "typname", "VARCHAR(50)");
		dialect.addColumn(conn, "tokentyp", "beschreibung", "VARCHAR(100)");
		// all token references are dropped before the token columns are resized and restored afterwards
		dialect.dropConstraintIfExists(conn, "shortlink", "shortlink_token_ref");
		dialect.dropConstraintIfExists(conn, "tokenmaillog", "tokenmaillog_token_ref");
		dialect.dropConstraintIfExists(conn, "participant", "participant_token_ref");
		dialect.dropConstraintIfExists(conn, "wurdebenutzt", "wurdebenutzt_token_ref");

		// Only once those four references are gone can token_pkey be dropped, since a database
		// refuses to drop a primary key that foreign keys still point at; the self-reference
		// token_token_ref goes just before it.
		dialect.dropConstraint(conn, "wurdebenutzt", "wurdebenutzt_pkey");
		dialect.dropConstraintIfExists(conn, "token", "token_token_ref");
		dialect.dropConstraint(conn, "token", "token_pkey");
		// This index on textrep is dropped with the function name LOWER; the setColumnDefaultImpl
		// call at the end of this block uses the same index name, table and column with LOWER($$).
		dialect.dropIndex(conn, "token_textrep_lower_idx", "token", "textrep", "LOWER");
		dialect.dropIndex(conn, "shortlink_token_idx", "shortlink", null, null);
		dialect.createIndex(conn, "token", "textrep", "VARCHAR(100)");
		// universal gets the same VARCHAR(100) as textrep because token_token_ref, added again
		// below, makes it reference token's key.
		dialect.addColumn(conn, "token", "universal", "VARCHAR(100)");
		// type needs to be same as token(textrep)
		dialect.createIndex(conn, "wurdebenutzt", "token", "VARCHAR(100)");
		// participant.token sits in participant_token_idx, so that index is dropped here and named
		// again, with the same table and column, in the setColumnDefaultImpl call right after the
		// resize.
		dialect.dropIndex(conn, "participant_token_idx", "participant", "token", null);
		dialect.addColumn(conn, "participant", "token", "VARCHAR(100)");
		dialect.setColumnDefaultImpl(conn, "participant_token_idx", "participant", "token", null);
		// type needs to be same as token(textrep)
		dialect.addColumn(conn, "tokenmaillog", "token", "VARCHAR(100)");
		dialect.addColumn(conn, "shortlink", "token", "VARCHAR(100)");
		// token_pkey must be back before the foreign keys below, since REFERENCES token with no
		// column list points at token's primary key.
		dialect.addPrimaryKey(conn, "token", "token_pkey", "(textrep)");
		dialect.addConstraint(conn, "token", "token_token_ref",
				"FOREIGN KEY (universal) REFERENCES token");

		dialect.addPrimaryKey(conn, "wurdebenutzt", "wurdebenutzt_pkey", "(token, veranstaltungid)");
		// Only this reference cascades deletes; through participant, tokenmaillog and shortlink a
		// token that is still referenced cannot be deleted.
		dialect.addConstraint(conn, "wurdebenutzt", "wurdebenutzt_token_ref",
				"FOREIGN KEY (token) REFERENCES token ON DELETE CASCADE");
		dialect.addConstraint(conn, "participant", "participant_token_ref", "FOREIGN KEY (token) REFERENCES token");
		dialect.addConstraint(conn, "tokenmaillog", "tokenmaillog_token_ref", "FOREIGN KEY (token) REFERENCES token");
		dialect.addConstraint(conn, "shortlink", "shortlink_token_ref", "FOREIGN KEY (token) REFERENCES token");
		dialect.setColumnDefaultImpl(conn, "token_textrep_lower_idx", "token", "textrep", "LOWER($$)");
		dialect.setColumnDefaultImpl(conn, "shortlink_token_idx", "shortlink", "token", null);
		// istmoeglich loses its key and the reihenfolge unique constraint with its index before
		// antwort and externalid get their types; the key comes back over (frageid, antwort, lang)
		// and the unique constraint over (frageid, lang, reihenfolge).
		dialect.dropConstraint(conn, "istmoeglich", "istmoeglich_pkey");
		dialect.noopHook(conn, "istmoeglich", "externalid");
		dialect.dropConstraintIfExists(conn, "istmoeglich", "istmoeglich_reihenfolge_unique");
		dialect.dropIndex(conn, "istmoeglich_reihenfolge_unique", "istmoeglich", null, null);
		dialect.createIndex(conn, "istmoeglich", "antwort", "VARCHAR(4000)");
		dialect.addColumn(conn, "istmoeglich", "externalid", "VARCHAR(4000)");
		dialect.addPrimaryKey(conn, "istmoeglich", "istmoeglich_pkey", "(frageid, antwort, lang)");
		executeUpdate3(conn, dialect, "ALTER TABLE istmoeglich ADD CONSTRAINT istmoeglich_reihenfolge_unique" +
			" UNIQUE (frageid, lang, reihenfolge)");

		// The wurdebenutzt key and token reference pass through drop and restore once more around
		// the same VARCHAR(100) type call; this time the foreign key is added before the key.
		dialect.dropConstraint(conn, "wurdebenutzt", "wurdebenutzt_pkey");
		dialect.dropConstraintIfExists(conn, "wurdebenutzt", "wurdebenutzt_token_ref");
		dialect.createIndex(conn, "wurdebenutzt", "token", "VARCHAR(100)");
		dialect.addConstraint(conn, "wurdebenutzt", "wurdebenutzt_token_ref",
				"FOREIGN KEY (token) REFERENCES token ON DELETE CASCADE");
		dialect.addPrimaryKey(conn, "wurdebenutzt", "wurdebenutzt_pkey", "(token, veranstaltungid)");


		// Only name is in the mailtemplate key, so subject and content are resized without needing
		// the drop; content's call comes after the key is back.
		dialect.dropConstraint(conn, "mailtemplate", "mailtemplate_pkey");
		dialect.createIndex(conn, "mailtemplate", "name", "VARCHAR(100)");
		dialect.addColumn(conn, "mailtemplate", "subject", "VARCHAR(500)");
		dialect.addPrimaryKey(conn, "mailtemplate", "mailtemplate_pkey", "(name, evalid)");
		dialect.addColumn(conn, "mailtemplate", "content", "VARCHAR(MAX)");
		
		dialect.addColumn(conn, "properties", "value", "VARCHAR(MAX)");
		dialect.addColumn(conn, "evalproperties", "value", "VARCHAR(MAX)");
		// The participant address and contact fields each take their own width, from VARCHAR(5)
		// for countryshort up to VARCHAR(150) for emailaddress, the same width
		// tokenmaillog.emailaddress gets below.
		dialect.addColumn(conn, "participant", "salutation",  "VARCHAR(50)");
		dialect.addColumn(conn, "participant", "title",  "VARCHAR(20)");
		dialect.addColumn(conn, "participant", "lastname",  "VARCHAR(50)");
		dialect.addColumn(conn, "participant", "firstname",  "VARCHAR(50)");
		dialect.addColumn(conn, "participant", "co",  "VARCHAR(50)");
		dialect.addColumn(conn, "participant", "street",  "VARCHAR(60)");
		dialect.addColumn(conn, "participant", "housenumber",  "VARCHAR(10)");
		dialect.addColumn(conn, "participant", "zipcode",  "VARCHAR(10)");
		dialect.addColumn(conn, "participant", "city",  "VARCHAR(40)");
		dialect.addColumn(conn, "participant", "country",  "VARCHAR(50)");
		dialect.addColumn(conn, "participant", "countryshort",  "VARCHAR(5)");
		dialect.addColumn(conn, "participant", "emailaddress",  "VARCHAR(150)");
		dialect.addColumn(conn, "participant", "telephone1",  "VARCHAR(50)");
		dialect.addColumn(conn, "participant", "telephone2",  "VARCHAR(50)");
		dialect.addColumn(conn, "participant", "faxnumber",  "VARCHAR(50)");
		dialect.addColumn(conn, "participant", "free1",  "VARCHAR(90)");
		dialect.addColumn(conn, "participant", "free2",  "VARCHAR(90)");
		dialect.addColumn(conn, "participant", "free3",  "VARCHAR(90)");
		dialect.addColumn(conn, "participant", "free4",  "VARCHAR(90)");
		dialect.addColumn(conn, "participant", "free5",  "VARCHAR(90)");
		dialect.addColumn(conn, "tokenmaillog", "emailaddress", "VARCHAR(150)");
		dialect.addColumn(conn, "rawdatavl", "cryptedparticipantid", "VARCHAR(200)");
		dialect.addColumn(conn, "scans", "filename", "VARCHAR(4000)");
		dialect.addColumn(conn, "documents", "description", "VARCHAR(300)");
		// description is not in the documents key and is resized first; lang is, so it gets its
		// VARCHAR(2) only while documents_pkey is dropped.
		dialect.dropConstraint(conn, "documents", "documents_pkey");
		dialect.createIndex(conn, "documents", "lang", "VARCHAR(2)");
		dialect.addPrimaryKey(conn, "documents", "documents_pkey", "(keyrep, fachid, lang)");
		
		dialect.addColumn(conn, "rawdata", "antwort", "VARCHAR(4000)");
		dialect.addColumn(conn, "kommentar", "textrep", "VARCHAR(MAX)");
		// globalevent is dropped outright rather than resized, and its rows go with it.
		dialect.dropTable(conn, "globalevent");
		dialect.addColumn(conn, "schloss", "requestmessage", "VARCHAR(4000)");
		dialect.addColumn(conn, "serverclosed", "reason", "VARCHAR(4000)");
		dialect.addColumn(conn, "serverclosed", "contact", "VARCHAR(4000)");
		dialect.addColumn(conn, "vaatt", "att", "VARCHAR(MAX)");
		dialect.addColumn(conn, "imagecomment", "dimensions", "VARCHAR(100)");
		dialect.addColumn(conn, "imagecomment", "transcription", "VARCHAR(MAX)");
		dialect.addColumn(conn, "tombola", "personident", "VARCHAR(4000)");
		// identifier carries tombola_identifier_unique, so the constraint and its index go first;
		// the ALTER TABLE below restores uniqueness on identifier alone and fails if duplicate
		// values exist.
		dialect.dropConstraintIfExists(conn, "tombola", "tombola_identifier_unique");
		dialect.dropIndex(conn, "tombola_identifier_unique", "tombola", null, null);
		dialect.addColumn(conn, "tombola", "identifier", "VARCHAR(10)");
		executeUpdate3(conn, dialect, "ALTER TABLE tombola ADD CONSTRAINT tombola_identifier_unique" +
				" UNIQUE (identifier)");
				
		dialect.addColumn(conn, "questionnare", "xmlstring", "VARCHAR(MAX)");
		dialect.addColumn(conn, "gewinn", "name", "VARCHAR(200)");
		dialect.addColumn(conn, "gewinn", "beschreibung", "VARCHAR(4000)");
		dialect.addColumn(conn, "gewinn", "code", "VARCHAR(200)");
		dialect.addColumn(conn, "indikator", "userid", "VARCHAR(100)");
		dialect.addColumn(conn, "indikator", "name", "VARCHAR(100)");
		dialect.addColumn(conn, "indikator", "type", "VARCHAR(50)");
		dialect.addColumn(conn, "indikator", "templatetext", "VARCHAR(4000)");
		dialect.addColumn(conn, "indikator", "fixedtext", "VARCHAR(4000)");
		// indikatoratt's key keeps the name indikatorid_pkey on both drop and add, and keyrep is
		// resized between them.
		dialect.dropConstraint(conn, "indikatoratt", "indikatorid_pkey");
		dialect.createIndex(conn, "indikatoratt", "keyrep", "VARCHAR(50)");
		dialect.addPrimaryKey(conn, "indikatoratt", "indikatorid_pkey" ,"(indikatorid, keyrep)");
		dialect.addColumn(conn, "indikatoratt", "value", "VARCHAR(4000)");
		// email is part of the vaabo key (veranstaltungid, email), so the same drop, change,
		// restore pattern applies.
		dialect.dropConstraint(conn, "vaabo", "vaabo_pkey");
		dialect.createIndex(conn, "vaabo", "email", "VARCHAR(150)");
		dialect.addPrimaryKey(conn, "vaabo", "vaabo_pkey", "(veranstaltungid, email)");
		// pendingq_vaid_token_idx covers two columns; dropIndex gets no column, and
		// setColumnDefaultImpl afterwards receives the list "veranstaltungid, token" as one
		// string.
		dialect.dropIndex(conn, "pendingq_vaid_token_idx", "pendingquestionnaire", null, null);
		dialect.addColumn(conn, "pendingquestionnaire", "token", "VARCHAR(200)");
		dialect.setColumnDefaultImpl(conn, "pendingq_vaid_token_idx", "pendingquestionnaire",
				"veranstaltungid, token", null);
		
		dialect.addColumn(conn, "pendingdata", "frageid", "VARCHAR(100)");
		dialect.addColumn(conn, "pendingdata", "antwort", "VARCHAR(4000)");
		
		dialect.dropConstraint(conn, "evalimage", "evalimage_pkey");
		// evalimage.lang gets VARCHAR(2), as documents.lang did, while its key (keyrep, typ,
		// evalid, lang) is dropped.
		dialect.createIndex(conn, "evalimage", "lang", "VARCHAR(2)");
		dialect.addPrimaryKey(conn, "evalimage", "evalimage_pkey", "(keyrep, typ, evalid, lang)");
		dialect.addColumn(conn, "evalimage", "description", "VARCHAR(300)");
		
		dialect.addColumn(conn, "stampfield", "fieldname", "VARCHAR(100)");
		dialect.addColumn(conn, "stampfield", "textvalue", "VARCHAR(4000)");
		dialect.addColumn(conn, "questionnairestampfield", "fieldname", "VARCHAR(100)");
		dialect.addColumn(conn, "questionnairestampfield", "textvalue", "VARCHAR(4000)");
		// userlog and its sequence are removed rather than resized.
		dialect.dropSequence(conn, "userlogseq");
		dialect.dropTable(conn, "userlog");
		
		dialect.addColumn(conn, "shortlink", "target", "VARCHAR(50)");
		
		// shortlink.token repeats the drop, VARCHAR(100), restore sequence from the token section,
		// with its reference and index put back afterwards.
		dialect.dropConstraintIfExists(conn, "shortlink", "shortlink_token_ref");
		dialect.dropIndex(conn, "shortlink_token_idx", "shortlink", null, null);
		// type needs to be same as token(textrep)
		dialect.addColumn(conn, "shortlink", "token", "VARCHAR(100)");
		dialect.addConstraint(conn, "shortlink", "shortlink_token_ref", "FOREIGN KEY (token) REFERENCES token");
		dialect.setColumnDefaultImpl(conn, "shortlink_token_idx", "shortlink", "token", null);
		
		dialect.addColumn(conn, "indikatori18n", "name", "VARCHAR(100)");
		dialect.addColumn(conn, "indikatori18n", "templatetext", "VARCHAR(4000)");
		dialect.addColumn(conn, "indikatori18n", "fixedtext", "VARCHAR(4000)");
		
		dialect.addColumn(conn, "scoring", "name", "VARCHAR(95)");
		dialect.addColumn(conn, "scoring", "description", "VARCHAR(250)");
		dialect.addColumn(conn, "scoring", "expression", "VARCHAR(250)");
		
		dialect.addColumn(conn, "webboxi18n", "content", "VARCHAR(4000)");
		
		// questionnaireatt.att ends with the 4000 width used for the other att columns such as
		// frageatt and personatt.
		dialect.addColumn(conn, "questionnaireatt", "att", "VARCHAR(4000)");
		
	}

}
