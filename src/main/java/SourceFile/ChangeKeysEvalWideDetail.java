/*
 * Renames stored resource keys for the eval-wide detail report. migrate hands renameKeyrep,
 * inherited from WebmessageMigration, one pair of legacy short key and namespaced key per call;
 * getName and getDate give this migration's identifier and timestamp. The calls run in a fixed
 * sequence on the one connection, and a SQLException from any call ends the method, so pairs
 * listed after the failing one are not applied. The new keys fall into four prefixes,
 * eval_wide_detail, eval_wide_detail_detail, eval_wide_detail_profile and
 * eval_wide_detail_indicator_profile, grouped in that order in the list.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

import static java.util.Calendar.FEBRUARY;

/**
 * Migration for resource bundle key normalisation
 * eval_wide_detail:...
 */
public class ChangeKeysEvalWideDetail extends WebmessageMigration {
	/**
	 * @see Migration#getName()
	 */
	@Override
	public String getName() {
		// A constant literal, so every call returns the same identifier; it follows the
		// change_keys_ naming shared by the other key migrations in this package.
		return "change_keys_eval_wide_detail";
	}

	/**
	 * @see Migration#getDate()
	 */
	@Override
	public Date getDate() {
		// GregorianCalendar takes a zero-based month, so the FEBRUARY constant (value 1) is used
		// instead of a bare number; the fields are read in the JVM's default time zone, so the
		// resulting Date instant differs between hosts set to different zones.
		return new GregorianCalendar(2023, FEBRUARY, 28, 10, 45).getTime();
	}

	/**
	 * @see Migration#migrate(Connection, SqlDialect, MigrationContext)
	 */
	@Override
	public void migrate(Connection conn, SqlDialect sd, MigrationContext ctx) throws SQLException {
		// Each old key is paired with exactly one new key, and no new key in this list reappears
		// later as an old key, so the order of the distinct pairs does not change the outcome.
		renameKeyrep(conn, sd, "ewrRend",			"eval_wide_detail:renderer");
		renameKeyrep(conn, sd, "dtlCmpScop",		"eval_wide_detail:comparison_scope");
		renameKeyrep(conn, sd, "ewrHdFt",			"eval_wide_detail:show_header");
		renameKeyrep(conn, sd, "erwHeader",			"eval_wide_detail:header_text");
		renameKeyrep(conn, sd, "erwHeaderSpVA",		"eval_wide_detail:specific_courses_header_text");
		renameKeyrep(conn, sd, "erwHeaderSVa",		"eval_wide_detail:single_course_header_text");
		renameKeyrep(conn, sd, "ewrResVl",			"eval_wide_detail:document_heading");
		renameKeyrep(conn, sd, "ewrResSVa",			"eval_wide_detail:single_course_heading");
		renameKeyrep(conn, sd, "ewrResSpVA",		"eval_wide_detail:specific_courses_heading");
		renameKeyrep(conn, sd, "ewrAnschr",			"eval_wide_detail:document_intro_text");
		renameKeyrep(conn, sd, "ewrEndCom",			"eval_wide_detail:document_outro_text");
		renameKeyrep(conn, sd, "ewrPrimCol",		"eval_wide_detail:mean_primary_color");
		renameKeyrep(conn, sd, "ewrShowQuest",		"eval_wide_detail:show_normal_questions");
		renameKeyrep(conn, sd, "ewrShowOthAns",		"eval_wide_detail:show_other_answers");
		renameKeyrep(conn, sd, "ewrShowFTA",		"eval_wide_detail:show_freetext_answers");
		renameKeyrep(conn, sd, "ewrTxtTxts",		"eval_wide_detail:show_comments_headings");
		renameKeyrep(conn, sd, "ewrPrivCm",			"eval_wide_detail:show_non_public_comments");
		renameKeyrep(conn, sd, "ewrShowTut",		"eval_wide_detail:show_tutorials");
		renameKeyrep(conn, sd, "ewrDetCtHd",		"eval_wide_detail:show_catalog_title_headings");
		renameKeyrep(conn, sd, "ewrExpl",			"eval_wide_detail:show_explanations");
		renameKeyrep(conn, sd, "ewrIndHeaA",		"eval_wide_detail:heading_before_histogram");
		renameKeyrep(conn, sd, "ewrHeadFS",			"eval_wide_detail:layout_header_footer_font_size");
		renameKeyrep(conn, sd, "ewrDHingFS",		"eval_wide_detail:layout_document_heading_font_size");
		renameKeyrep(conn, sd, "ewrHeingFS",		"eval_wide_detail:layout_heading_font_size");
		renameKeyrep(conn, sd, "ewrSHingFS",		"eval_wide_detail:layout_subheading_font_size");
		renameKeyrep(conn, sd, "ewrBaseFS",			"eval_wide_detail:layout_text_base_font_size");
		renameKeyrep(conn, sd, "ewrBaseGFS",		"eval_wide_detail:layout_histogram_font_size");
		renameKeyrep(conn, sd, "ewrLSpace",			"eval_wide_detail:layout_line_spacing");
		renameKeyrep(conn, sd, "ewdFilPat",			"eval_wide_detail:filename_pattern");
		// From here through histogram_show_standard_dev the new keys use the
		// eval_wide_detail_detail prefix, covering the histogram options.
		renameKeyrep(conn, sd, "ewrFillCol",		"eval_wide_detail_detail:histogram_fill_color");
		renameKeyrep(conn, sd, "ewrHatchFill",		"eval_wide_detail_detail:histogram_use_hatch_filling");
		renameKeyrep(conn, sd, "ewrBorder",			"eval_wide_detail_detail:histogram_draw_outlines");
		renameKeyrep(conn, sd, "ewrShowN",			"eval_wide_detail_detail:histogram_show_num_answers");
		renameKeyrep(conn, sd, "ewrShowNz",			"eval_wide_detail_detail:histogram_show_num_refuses");
		renameKeyrep(conn, sd, "ewrShowPer",		"eval_wide_detail_detail:histogram_show_percent");
		renameKeyrep(conn, sd, "ewrImg",			"eval_wide_detail_detail:histogram_show_images");
		renameKeyrep(conn, sd, "ewrDisFork",		"eval_wide_detail_detail:histogram_show_standard_dev");
		// The next eight pairs move profile settings under eval_wide_detail_profile; each old key
		// is passed to renameKeyrep as a literal, exactly as spelled here.
		renameKeyrep(conn, sd, "wrDisNum",			"eval_wide_detail_profile:show_mean_value");
		renameKeyrep(conn, sd, "ewrProfileDisFork",	"eval_wide_detail_profile:show_standard_dev");
		renameKeyrep(conn, sd, "dtlProPrim",		"eval_wide_detail_profile:mean_style");
		renameKeyrep(conn, sd, "tlProSec",			"eval_wide_detail_profile:comparison_scope_style");
		renameKeyrep(conn, sd, "ewrProfSub",		"eval_wide_detail_profile:show_subheadings");
		renameKeyrep(conn, sd, "ewrDisTab",			"eval_wide_detail_profile:show_table");
		renameKeyrep(conn, sd, "ewrAvgTxt",			"eval_wide_detail_profile:table_col_heading_mean");
		renameKeyrep(conn, sd, "ewrStdDTxt",		"eval_wide_detail_profile:table_col_heading_standard_dev");
		// The remaining twenty pairs move the indicator profile settings under
		// eval_wide_detail_indicator_profile, ending with the table header texts, the legend and
		// the arrow setting.
		renameKeyrep(conn, sd, "ewrIndi",			"eval_wide_detail_indicator_profile:show_profile");
		renameKeyrep(conn, sd, "ewrIGroup",			"eval_wide_detail_indicator_profile:group_by_grouping_key");
		renameKeyrep(conn, sd, "ewrIndScop",		"eval_wide_detail_indicator_profile:comparison_scope");
		renameKeyrep(conn, sd, "ewrIPPrim",			"eval_wide_detail_indicator_profile:mean_style");
		renameKeyrep(conn, sd, "ewrIPSec",			"eval_wide_detail_indicator_profile:comparison_scope_style");
		renameKeyrep(conn, sd, "ewrIndSMeanVal",	"eval_wide_detail_indicator_profile:show_mean_as_value");
		renameKeyrep(conn, sd, "ewrIndSRefMeanVal",	"eval_wide_detail_indicator_profile:show_comparison_scope");
		renameKeyrep(conn, sd, "ewrIndSStdDev",		"eval_wide_detail_indicator_profile:show_standard_dev");
		renameKeyrep(conn, sd, "ewrIndSRefStdDev",	"eval_wide_detail_indicator_profile:show_comparison_scope_dev");
		renameKeyrep(conn, sd, "ewrIndSStdDevVal",	"eval_wide_detail_indicator_profile:show_standard_dev_value");
		renameKeyrep(conn, sd, "ewrIndSRefStdDevVal","eval_wide_detail_indicator_profile:show_comparison_scope_dev_value");
		renameKeyrep(conn, sd, "ewrIndSVisDevVal",	"eval_wide_detail_indicator_profile:show_comparison_scope_dev_vis");
		renameKeyrep(conn, sd, "ewrIndIHea",		"eval_wide_detail_indicator_profile:header_col_indicator");
		renameKeyrep(conn, sd, "ewrIndVHea",		"eval_wide_detail_indicator_profile:header_col_mean");
		renameKeyrep(conn, sd, "ewrIndSHea",		"eval_wide_detail_indicator_profile:header_col_standard_dev");
		renameKeyrep(conn, sd, "ewrIndRefMeanHea",	"eval_wide_detail_indicator_profile:header_col_comparison_scope");
		renameKeyrep(conn, sd, "ewrIndRefStddevHea","eval_wide_detail_indicator_profile:header_col_comparison_scope_dev");
		renameKeyrep(conn, sd, "ewrIndDevHea",		"eval_wide_detail_indicator_profile:header_col_comparison_scope_dev_vis");
		renameKeyrep(conn, sd, "ewrIndAftTxt",		"eval_wide_detail_indicator_profile:legend_after_profile");
		renameKeyrep(conn, sd, "ewrIndBetS",		"eval_wide_detail_indicator_profile:better_arrow");
	}
}
