/*
 * Rebuilds the primary key of documents around a call that passes keyrep with the type VARCHAR(50)
 * to the dialect's createIndex.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ChangeDocumentNameSize extends Migration {

	@Override
	public String getName() {
		return "change_document_name_size";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2021, Calendar.NOVEMBER, 25, 11, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
		// Dropped before and restored after the createIndex call on keyrep, which is one of the
		// three columns (keyrep, fachid, lang) of the restored key.
		sqlDialect.dropConstraint(connection, "documents", "documents_pkey");
		sqlDialect.createIndex(connection, "documents", "keyrep", "VARCHAR(50)");
		executeUpdate3(connection, sqlDialect, "ALTER TABLE documents ADD CONSTRAINT documents_pkey PRIMARY KEY (keyrep, fachid, lang)");
	}
}
