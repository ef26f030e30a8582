/*
 * Base class for migrations that move stored binary resources into the resultparam table, plus
 * factories for three PropertyConverter lookups. Each copy method first selects the source rows.
 * For each one it inserts a resultparam row carrying that row's evaluation id, language, mimetype,
 * timestamp and binary content. Only after the whole loop does it delete the source rows by the
 * same key, so an exception inside the loop means the delete never runs. The three lookup
 * factories differ only in how their PropertyConverter subclass finds a catalog evaluation id.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

abstract class EvalResourceMigration extends Migration {

	public static final Logger logger = Logger.getLogger(EvalResourceMigration.class.getName());

	protected static final Language language = Language.getLanguage("de");

	/**
	 * Copies every evalimage row matching aSrcName and aSrcType to resultparam under keyrep
	 * aDstName, with idx fixed at 0 by the SQL text and the value column set to aDstLang, then
	 * deletes those evalimage rows.
	 */
	void copyEvalImages(Connection aConnection, SqlDialect aDialect, @NotNull @NonNls String aSrcName, int aSrcType,
			@NotNull @NonNls String aDstName, @NotNull String aDstLang) throws SQLException {
		PreparedStatement ps = prepare(aConnection, aDialect,
				"SELECT evalid,lang,mimetype,lastmodified,value FROM evalimage WHERE keyrep=? AND typ=?");
		PreparedStatement rs = prepare(aConnection, aDialect, "DELETE FROM evalimage WHERE keyrep=? AND typ=?");
		PreparedStatement is = prepare(aConnection, aDialect,
				"INSERT INTO resultparam (keyrep,lang,idx,value,evalid,mimetype,binaryvalue,lastmodified) VALUES (?,?,0,?,?,?,?,?)");

		ps.setString(1, aSrcName);
		ps.setInt(2, aSrcType);
		try (ResultSet rr = ps.executeQuery();) {
			while (rr.next()) {
				int evalId = rr.getInt(1);
				String lang = rr.getString(2);
				String mimetype = rr.getString(3);
				Timestamp lastModified = rr.getTimestamp(4);
				// The stream from column 5 is passed to the insert and closed by this try block
				// once that row's insert has finished, before the next source row is fetched.
				try (InputStream contentStream = rr.getBinaryStream(5);) {
					is.setString(1, aDstName);
					is.setString(2, lang);
					is.setString(3, aDstLang);
					is.setInt(4, evalId);
					is.setString(5, mimetype);
					is.setBinaryStream(6, contentStream);
					is.setTimestamp(7, lastModified);
					// Exactly one inserted row is required. Any other count aborts with
					// IllegalStateException, and the source rows are not deleted.
					if (1 != is.executeUpdate()) {
						throw new IllegalStateException("could not insert into resultparam table");
					}
				} catch (IOException ex) {
					logger.log(Level.SEVERE, "qp-web-logo conversion failed", ex);
					throw new SQLException(ex.getMessage(), ex.getCause());
				}
			}
			// The delete uses the same name and type as the select, so it removes exactly the set
			// of rows that was just copied.
			rs.setString(1, aSrcName);
			rs.setInt(2, aSrcType);
			rs.executeUpdate();
		}
	}

	/**
	 * Works like copyEvalImages, but reads documents joined to evaluation rows of the same fachid
	 * whose globalevalid is the smallest globalevaluation id named pubcatalogs, and writes aDstTyp
	 * into idx. A document whose fachid has several such evaluations produces one resultparam row
	 * per evaluation. The final delete removes every documents row with keyrep aSrcName, including
	 * rows the join did not match, which therefore get no copy.
	 */
	void copyDocuments(Connection aConnection, SqlDialect aDialect, String aSrcName, String aDstName, String aDstLang, int aDstTyp)
			throws SQLException {
		PreparedStatement ps = prepare(aConnection, aDialect,
				"SELECT e.id, d.lang, d.mimetype, d.lastmodified, d.value"
						+ " FROM documents d, evaluation e"
						+ " WHERE d.keyrep = ? AND d.fachid = e.fachid"
						+ " AND e.globalevalid = (SELECT MIN(id) FROM globalevaluation WHERE name='pubcatalogs')");
		PreparedStatement rs = prepare(aConnection, aDialect, "DELETE FROM documents WHERE keyrep=?");
		PreparedStatement is = prepare(aConnection, aDialect,
				"INSERT INTO resultparam (keyrep,lang,idx,value,evalid,mimetype,binaryvalue,lastmodified) VALUES (?,?,?,?,?,?,?,?)");

		ps.setString(1, aSrcName);

		try (ResultSet rr = ps.executeQuery();) {
			while (rr.next()) {
				int evalId = rr.getInt(1);
				String lang = rr.getString(2);
				String mimetype = rr.getString(3);
				Timestamp lastModified = rr.getTimestamp(4);
				try (InputStream contentStream = rr.getBinaryStream(5);) {
					is.setString(1, aDstName);
					is.setString(2, lang);
					is.setInt(3, aDstTyp);
					is.setString(4, aDstLang);
					is.setInt(5, evalId);
					is.setString(6, mimetype);
					is.setBinaryStream(7, contentStream);
					is.setTimestamp(8, lastModified);
					if (1 != is.executeUpdate()) {
						throw new IllegalStateException("could not insert into resultparam table");
					}
				} catch (IOException ex) {
					logger.log(Level.SEVERE, "zensus-web-logo conversion failed", ex);
					throw new SQLException(ex.getMessage(), ex.getCause());
				}
			}
			rs.setString(1, aSrcName);
			rs.executeUpdate();
		}
	}

	protected static PropertyConverter createPublishedLookup(Connection aConnection, SqlDialect aDialect) {
		return new PublishedEvalLookup(aConnection, aDialect);
	}

	protected static PropertyConverter createUnpublishedLookup(Connection aConnection, SqlDialect aDialect) {
		return new UnpublishedEvalLookup(aConnection, aDialect);
	}

	protected static PropertyConverter createStorageLookup(Connection aConnection, SqlDialect aDialect) {
		return new StorageEvalLookup(aConnection, aDialect);
	}
}
