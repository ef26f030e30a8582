/*
 * Removes duplicate resultparam rows that share evalid, lang, idx and keyrep, keeping one copy per
 * key, then rebuilds the primary key over those four columns. It returns early if the dialect
 * lacks alter-column-type support or if no duplicates exist. One row per duplicated key is copied
 * to a temporary table, all rows of those keys are deleted, and the copies are inserted back. The
 * order matters: copying must come before deleting, and the new key constraint only succeeds once
 * the duplicates are gone.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class FixResultParamsMigration extends Migration {
  @Override
  public String getName() {
    return "fixresultparams";
  }

  @Override
  public Date getDate() {
		return new GregorianCalendar(2015, Calendar.JUNE, 4, 21, 10).getTime();
  };

	@Override
  public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		if (!dialect.supportsAlterColumnType()) {
			return;
		}
		
		// Lists only the keys that occur more than once; unique rows are never touched.
		ResultSet rs = executeQuery3(connection, dialect, "SELECT evalid,lang,idx,keyrep FROM resultparam GROUP BY evalid,lang,idx,keyrep HAVING COUNT(*) > 1");
		// This first next() both tests for duplicates and positions the cursor. The do-while below
		// then reads that row before advancing.
		if (!rs.next()) {
			return;
		}

		executeUpdate3(connection, dialect, 
				"CREATE TABLE tmpresultparam (" + 
						"  keyrep      VARCHAR(100) NOT NULL," + 
						"  lang        VARCHAR(2)   NOT NULL," + 
						"  idx         INT          NOT NULL," + 
						"  value       VARCHAR      NOT NULL," + 
						"  evalid      INT          NOT NULL," + 
						"  mimetype    VARCHAR(30)," + 
						"  binaryvalue BYTEA)");
		
		// LIMIT 1 without ORDER BY keeps an arbitrary one of the duplicates, with its value,
		// mimetype and binaryvalue.
		PreparedStatement insertTmp = prepare(connection, dialect,
				"INSERT INTO tmpresultparam (keyrep,lang,idx,value,evalid,mimetype,binaryvalue) " + 
      				"  SELECT keyrep,lang,idx,value,evalid,mimetype,binaryvalue " + 
      				"    FROM resultparam " + 
      				"    WHERE evalid=? AND lang=? AND idx=? AND keyrep=? LIMIT 1");
		
		// The keys are kept so the deletes can run after the result set has been fully read.
		List<ResultParamKey> keys = new ArrayList<>();
		do {
			ResultParamKey k = new ResultParamKey(rs);
			keys.add(k);
			
			insertTmp.setInt   (1, k.evalId);
			insertTmp.setString(2, k.lang);
			insertTmp.setInt   (3, k.index);
			insertTmp.setString(4, k.keyRep);
			insertTmp.executeUpdate();
			
		} while (rs.next());

		PreparedStatement delete = prepare(connection, dialect,
				"DELETE FROM resultparam WHERE evalid=? AND lang=? AND idx=? AND keyrep=?");
		for (ResultParamKey k : keys) {
			delete.setInt   (1, k.evalId);
			delete.setString(2, k.lang);
			delete.setInt   (3, k.index);
			delete.setString(4, k.keyRep);
			delete.executeUpdate();
		}
		
		// Restores exactly one row per formerly duplicated key from the temporary table.
		executeUpdate3(connection, dialect, "INSERT INTO resultparam (keyrep,lang,idx,value,evalid,mimetype,binaryvalue) " + 
						"  SELECT keyrep,lang,idx,value,evalid,mimetype,binaryvalue " + 
						"    FROM tmpresultparam");
		
		executeUpdate3(connection, dialect, "DROP TABLE tmpresultparam");
		// The old constraint is dropped before the new composite primary key with the same name is
		// added.
		dialect.dropConstraint(connection, "resultparam", "resultparam_pkey");
		executeUpdate3(connection, dialect, "ALTER TABLE resultparam ADD CONSTRAINT resultparam_pkey PRIMARY KEY(keyrep, evalid, lang, idx)");		
	}
}
