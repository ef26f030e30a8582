/*
 * Marks a fixed list of migrations as already applied by writing dbschema.mig.<name> rows into
 * properties for fachid 1. It acts only when the marker row dbschema.mig.first_after_z50 exists;
 * otherwise it returns at once. When the marker is present, it deletes the marker and inserts a
 * row carrying a timestamp text for each listed name that lacks one. Once the marker is gone,
 * later runs change nothing.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ReorderMigsMigration extends Migration {

	@Override
	public String getName() {
		return "reorder_migs";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2000, Calendar.JANUARY, 1, 0, 0).getTime();
	}

	@Override
	public void migrate(Connection aConnection, SqlDialect aDialect, MigrationContext aContext) throws SQLException {
		// This select is reused inside the insert loop to test each migration key, so it stays
		// open for the whole method.
		try (PreparedStatement ip = prepare(aConnection, aDialect, "SELECT * FROM properties WHERE keyrep=? AND fachid=1")) {
			ip.setString(1, "dbschema.mig.first_after_z50");
			try (ResultSet rs = ip.executeQuery()) {
				if (!rs.next()) {
					return; // already done
				}
			}
			// Removing the marker is what makes any later run stop at the early return above.
			try (PreparedStatement ipd = prepare(aConnection, aDialect, "DELETE FROM properties WHERE keyrep=? AND fachid=1")) {
				ipd.setString(1, "dbschema.mig.first_after_z50");
				ipd.executeUpdate();
			}
			// The list holds bare names; the dbschema.mig. prefix is added in the loop.
			final String[] migrationNames = new String[] { "add_free_columns_to_va", "add_last_modified_cols",
					"add_studip_refresh_prop", "add_text_to_indikator", "add_universaltoken_mailtemplate", "addevalidtoshortlink",
					"addfailedlogin", "addgenericpqs", "addindexes201503", "addindexes201608", "addindicatoravgtype",
					"addindicatorrefvalue", "addnotetouser", "addprocessedindex", "addqbattlang", "addrefusewidthtoanswerrange",
					"addtutortoqb", "binary_dbparam", "catid_to_questionblock", "change_answerrange_minmax",
					"change_comment_values", "change_dbparam_key_length", "change_dbparam_phRPP", "change_dekanats_dbparams",
					"change_fragebogen_stepping_values", "change_indi_arrow_steps", "change_indi_profile_value_table",
					"change_mssql_datetime_type", "change_persontitle_maxlength", "change_resultparam_value_length",
					"change_vaname_maxlength", "change_vaname_maxlength2", "change_vatypname_maxlength", "change_votes_percent_var",
					"clearance_ic", "copypagebreaks", "correctindicatorvalue", "correctindicatorvalue2", "create_auditlog",
					"create_person_mail_log", "create_portal_account", "create_token_mail_log", "createindicatorvalue",
					"degree_ext_atts", "degree_table", "fix_answer_ext_ids", "fix_answer_order", "fix_dd_var_eval",
					"fix_dropdown_mc", "fix_moved_vas_categories", "fix_non_canonical_other_answers", "fix_numq_iter_blocks",
					"fix_pending_lang", "fix_pending_lang2", "fix_pqs_defaults", "fix_rels", "fix_scaled_refuse",
					"fix_studip_persons", "hsql_var_char", "mediantext", "moodlecallback", "multi_ling_webbox", "person_extid",
					"pqs", "pqs2linkedcats", "pqs_fk", "preflang_person", "printdatetoquestionnaire", "questionid_indices",
					"remove_dbparam_glegHisto", "remove_dbparam_phSRP", "remove_default_constraints", "remove_orphan_filters",
					"shortlink_table", "suffixtitle_person", "vatyp_displayname", "vatyp_displayname_2", };
			// mark every listed migration as applied unless it is already recorded
			try (PreparedStatement ts = prepare(aConnection, aDialect, "INSERT INTO properties (keyrep,value,fachid) VALUES (?,?,1)")) {
				// Example: if dbschema.mig.pqs already exists, its row and timestamp are left
				// untouched; if dbschema.mig.fix_rels is absent, one row is inserted for it.
				for (String migrationName : migrationNames) {
					ip.setString(1, "dbschema.mig." + migrationName);
					try (ResultSet rs = ip.executeQuery()) {
						if (!rs.next()) {
							ts.setString(1, "dbschema.mig." + migrationName);
							// The stored value is the current time as formatted by Stuff.toTimestampText.
							ts.setString(2, Stuff.toTimestampText(new Date()));
							ts.executeUpdate();
						}
					}
				}
			}
		}
	}
}
