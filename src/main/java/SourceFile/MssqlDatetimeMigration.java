/*
 * Runs only on SQL Server: any other dialect returns at once without touching the database. For a
 * fixed set of tables it passes one date column per call to the dialect, together with the type
 * name DATETIME2. Some columns go through addColumn and the others through createIndex. The tables
 * schloss, serverclosed, questionnare and pendingquestionnaire each get two calls. The dialect
 * methods do the actual schema work, and the calls run in sequence on the given connection.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

/**
 * Migration, die für den Microsoft Sql Server die DATETIME2 Datentypen anstelle der DATETIME Datentypen einsetzt
 */
public class MssqlDatetimeMigration extends Migration {

	public static final Logger LOG = Logger.getLogger(MssqlDatetimeMigration.class.getName());

	@Override
	public String getName() {
		return "change_mssql_datetime_type";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2018, Calendar.APRIL, 24, 15, 0).getTime();
	}

	@Override
	public void migrate(Connection con, SqlDialect dialect, MigrationContext context) throws SQLException {
		// The instanceof check is the only guard, so the type name DATETIME2 below never reaches
		// other databases.
		if (!(dialect instanceof SqlServerDialect)) {
			return;
		}
		//token
		dialect.addColumn(con, "token", "expires", "DATETIME2");
		//participantsurveyevent
		dialect.createIndex(con, "participantsurveyevent", "eventdate", "DATETIME2");
		//participantsurveyparked
		dialect.createIndex(con, "participantsurveyparked", "parktime", "DATETIME2");
		//personmaillog
		dialect.createIndex(con, "personmaillog", "maildate", "DATETIME2");
		//tokenmaillog
		dialect.createIndex(con, "tokenmaillog", "maildate", "DATETIME2");
		//rawdatavl
		dialect.addColumn(con, "rawdatavl", "timerep", "DATETIME2");
		//scans
		dialect.createIndex(con, "scans", "filedate", "DATETIME2");
		//documents
		dialect.createIndex(con, "documents", "lastmodified", "DATETIME2");
		//resultparam
		dialect.createIndex(con, "resultparam", "lastmodified", "DATETIME2");
		//benutzer
		dialect.addColumn(con, "benutzer", "lastLogin", "DATETIME2");
		//schloss
		dialect.createIndex(con, "schloss", "timerep", "DATETIME2");
		// Which dialect method a column goes through is fixed per column, not per table: schloss
		// uses createIndex for timerep and addColumn for requestconfirmed.
		dialect.addColumn(con, "schloss", "requestconfirmed", "DATETIME2");
		//serverschloss
		dialect.createIndex(con, "serverschloss", "timerep", "DATETIME2");
		// ServerClosed
		dialect.createIndex(con, "serverclosed", "starttime", "DATETIME2");
		dialect.addColumn(con, "serverclosed", "estimatedstoptime", "DATETIME2");
		//ImageComment
		dialect.addColumn(con, "imagecomment", "transcribestarted", "DATETIME2");
		//questionimage
		dialect.createIndex(con, "questionimage", "lastmodified", "DATETIME2");
		//questionnare
		dialect.addColumn(con, "questionnare", "printdate", "DATETIME2");
		dialect.createIndex(con, "questionnare", "lastmodified", "DATETIME2");
		//Gewinn
		dialect.addColumn(con, "gewinn", "gesperrtbis", "DATETIME2");
		//pendingQuestionare
		dialect.addColumn(con, "pendingquestionnaire", "lastupdate", "DATETIME2");
		// Any SQLException propagates out of migrate at once, so the columns listed after the
		// failing call are not processed.
		dialect.addColumn(con, "pendingquestionnaire", "starttime", "DATETIME2");
		//evalimage
		dialect.createIndex(con, "evalimage", "lastmodified", "DATETIME2");
		//InternalError
		dialect.createIndex(con, "internalerror", "timestmp", "DATETIME2");
		//scoring
		dialect.createIndex(con, "scoring", "lastmodification", "DATETIME2");
		//failed-logins
		dialect.createIndex(con, "failedlogins", "timestmp", "DATETIME2");
		//auditlogvas
		dialect.createIndex(con, "auditlogvas", "timestmp", "DATETIME2");
		//auditlog
		dialect.createIndex(con, "auditlog", "timestmp", "DATETIME2");
	}

}
