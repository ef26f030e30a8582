/*
 * Moves a long list of older short setting keys to descriptive names under the details: and
 * details_indicator: prefixes. Each pair is one inherited renameKeyrep call, with the old key
 * first and the new key second. The calls run in sequence on the shared connection and dialect,
 * and the context argument is not used. getName and getDate give the fixed identity and timestamp
 * of this step, and KeysDetailResults2Migration applies the same helper to one more key.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class KeysDetailResultsMigration extends WebmessageMigration {

	@Override
	public String getName() {
		return "change_keys_detail_results";
	}

	@Override
	public Date getDate() {
		// Built with GregorianCalendar in the JVM default time zone; Calendar.OCTOBER is the
		// zero-based month constant, so no manual month offset is needed.
		return new GregorianCalendar(2021, Calendar.OCTOBER, 18, 13, 15).getTime();
	}

	@Override
	public void migrate(Connection con, SqlDialect dialect, MigrationContext context) throws SQLException {
		// The two download_details keys keep their suffix and only change their prefix to
		// details:.
		renameKeyrep(con, dialect, "download_details:include_pending", "details:include_pending");
		renameKeyrep(con, dialect, "download_details:original_data", "details:original_data");
		// From here the doz-prefixed keys for chart look, colors and the statistics to show move
		// under details:.
		renameKeyrep(con, dialect, "dozRend", "details:visualization");
		renameKeyrep(con, dialect, "dozIndHeaA", "details:histogram_heading_text");
		renameKeyrep(con, dialect, "dozPrimCol", "details:color_primary");
		renameKeyrep(con, dialect, "dozSecCol", "details:color_secondary");
		renameKeyrep(con, dialect, "dozFillCol", "details:color_fill");
		renameKeyrep(con, dialect, "dozHatchFill", "details:hatched_filling");
		renameKeyrep(con, dialect, "dozShowN", "details:show_n");
		renameKeyrep(con, dialect, "dozShowNz", "details:show_nz");
		renameKeyrep(con, dialect, "dozHistPer", "details:show_percent");
		renameKeyrep(con, dialect, "dozStdDev", "details:show_stddev");
		renameKeyrep(con, dialect, "dozDetCtHd", "details:show_catalog_title");
		renameKeyrep(con, dialect, "dozExpl", "details:show_explanations");
		renameKeyrep(con, dialect, "dozOthAns", "details:mc_other_answers_mode");
		// dozInclFTA becomes details:freetext_answers_mode here, while KeysDetailResults2Migration
		// maps the separate key dozProInclFTA to details:freetext_answers_type, so the two new
		// keys do not collide.
		renameKeyrep(con, dialect, "dozInclFTA", "details:freetext_answers_mode");
		renameKeyrep(con, dialect, "dozTxtTxts", "details:freetext_answers_headings");
		renameKeyrep(con, dialect, "dozImg", "details:show_catalog_images");
		renameKeyrep(con, dialect, "dozBorder", "details:draw_border");
		renameKeyrep(con, dialect, "dozPdfLock", "details:lock_pdf");
		// The indicator-profile settings get their own details_indicator: prefix rather than
		// details:, so code reading these keys must use that prefix.
		renameKeyrep(con, dialect, "dozIndi", "details_indicator:indicator_profile_show");
		renameKeyrep(con, dialect, "dozIPGroup", "details_indicator:indicator_profile_group_by_key");
		renameKeyrep(con, dialect, "dozIndScop", "details_indicator:indicator_profile_comparison_scope");
		renameKeyrep(con, dialect, "dozIPPrim", "details_indicator:indicator_profile_mean_display");
		renameKeyrep(con, dialect, "dozIPSec", "details_indicator:indicator_profile_comparison_display");
		renameKeyrep(con, dialect, "dozIndSMeanVal", "details_indicator:indicator_profile_mean_value_display");
		renameKeyrep(con, dialect, "dozIndSRefMeanVal", "details_indicator:indicator_profile_comparison_value_display");
		renameKeyrep(con, dialect, "dozIndSStdDev", "details_indicator:indicator_profile_show_stddev");
		renameKeyrep(con, dialect, "dozIndSRefStdDev", "details_indicator:indicator_profile_show_comparison_stddev");
		renameKeyrep(con, dialect, "dozIndSStdDevVal", "details_indicator:indicator_profile_stddev_display");
		renameKeyrep(con, dialect, "dozIndSRefStdDevVal", "details_indicator:indicator_profile_comparison_stddev_value_display");
		renameKeyrep(con, dialect, "dozIndSVisDevVal", "details_indicator:indicator_profile_comparison_deviation_display");
		renameKeyrep(con, dialect, "dozIndHdng", "details_indicator:indicator_profile_heading_text");
		renameKeyrep(con, dialect, "dozIndAftTxt", "details_indicator:indicator_profile_end_text");
		renameKeyrep(con, dialect, "dozIndIHea", "details_indicator:indicator_profile_column_header_indicator");
		renameKeyrep(con, dialect, "dozIndVHea", "details_indicator:indicator_profile_column_header_mean");
		renameKeyrep(con, dialect, "dozIndSHea", "details_indicator:indicator_profile_column_header_stddev");
		renameKeyrep(con, dialect, "dozIndRefMeanHea", "details_indicator:indicator_profile_column_header_comparison_mean");
		renameKeyrep(con, dialect, "dozIndRefStddevHea", "details_indicator:indicator_profile_column_header_comparison_stddev");
		renameKeyrep(con, dialect, "dozIndDevHea", "details_indicator:indicator_profile_column_header_deviation");
		renameKeyrep(con, dialect, "dozIndBetS", "details_indicator:indicator_profile_better_arrow_text");
		// Font sizes, line spacing and the document's free texts return to the details: prefix.
		renameKeyrep(con, dialect, "dozHeadFS", "details:document_header_font_size");
		renameKeyrep(con, dialect, "dozDHingFS", "details:document_title_font_size");
		renameKeyrep(con, dialect, "dozHeingFS", "details:headings_font_size");
		renameKeyrep(con, dialect, "dozSHingFS", "details:subheadings_font_size");
		renameKeyrep(con, dialect, "dozBaseFS", "details:content_font_size");
		renameKeyrep(con, dialect, "dozBaseGFS", "details:graphics_font_size");
		renameKeyrep(con, dialect, "dozLSpace", "details:line_spacing");
		renameKeyrep(con, dialect, "dozAnschr", "details:introduction_text");
		renameKeyrep(con, dialect, "dozHeader", "details:document_header_text");
		// hdResVl is the only old key here without a doz or download_details prefix; it still maps
		// into details:.
		renameKeyrep(con, dialect, "hdResVl", "details:document_title_text");
		renameKeyrep(con, dialect, "dozEndCom", "details:outro_text");
		// No old key in this list starts with details: or details_indicator:, so no old key equals
		// a new one and one rename never feeds another.
		renameKeyrep(con, dialect, "dozFilPat", "details:filename_pattern");
	}
}
