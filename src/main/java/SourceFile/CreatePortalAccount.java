/*
 * Migration that creates the portalaccount table, the sequence portalaccountseq and the
 * portalaccountatt table of attribute values per account. migrate creates them in that order
 * through the dialect. The attribute table's foreign key needs portalaccount to exist first.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CreatePortalAccount extends Migration {
    @Override
	public String getName() {
		return "create_portal_account";
	}

    @Override
	public Date getDate() {
		// This date orders the migration among the others.
		return new GregorianCalendar(2018, Calendar.AUGUST, 7, 10 , 0).getTime();
	}

    @Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		// Login is unique across all rows, so two accounts cannot share a login even under
		// different fachid values; fachid must name an existing fach row.
		executeUpdate3(connection,dialect, "CREATE TABLE portalaccount ("+
				"  id INT NOT NULL,"+
				"  fachid INT NOT NULL," +
				"  login VARCHAR(20) NOT NULL,"+
				"  passwordrep VARCHAR(120) NOT NULL,"+
				"  displayname VARCHAR(100) NOT NULL,"+
				"   emailaddress VARCHAR(150) NOT NULL,"+
				"   accounttype VARCHAR(20) NOT NULL,"+
				"  CONSTRAINT portalaccount_pkey PRIMARY KEY(id),"+
				"  CONSTRAINT portalaccount_login_unique UNIQUE (login),"+
                "  CONSTRAINT portalaccount_fach_ref FOREIGN KEY (fachid) REFERENCES fach(id))");
		dialect.createSequenceStartingAtOne(connection, "portalaccountseq");
		// The key (id, attid) allows at most one value per attribute id for each account, and att
		// may be null.
		executeUpdate3(connection, dialect,
			"CREATE TABLE portalaccountatt ("+
			"  id INT NOT NULL," +
			"  attid VARCHAR(20) NOT NULL,"+
			"  att VARCHAR(max)," +
			"  CONSTRAINT portalaccountatt_pkey PRIMARY KEY(id,attid),"+
            "  CONSTRAINT portalaccountatt_portalaccount_ref FOREIGN KEY (id) REFERENCES portalaccount(id))");
	}
    
    
}
