/*
 * Renames stored resource keys shared by the general results output. migrate passes renameKeyrep,
 * inherited from WebmessageMigration, seventy-one pairs of legacy key and general_result-prefixed
 * key, one call per pair; getName and getDate supply this migration's identifier and timestamp.
 * The calls run top to bottom on the same connection, and a SQLException from any call ends the
 * method with the later pairs not applied. One new key, general_result:results_min_votes, is
 * renamed again by ChangeKeysGeneralResults3.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

import static java.util.Calendar.FEBRUARY;

/**
 * Migration for the resource bundle key normalisation
 * general_result:...
 */
public class ChangeKeysGeneralResults extends WebmessageMigration {
	/**
	 * @see Migration#getName()
	 */
	@Override
	public String getName() {
		// Constant identifier in the change_keys_ form used by the sibling key migrations; its
		// plural results differs from the singular general_result prefix of the new keys.
		return "change_keys_general_results";
	}

	/**
	 * @see Migration#getDate()
	 */
	@Override
	public Date getDate() {
		// Month is zero-based in GregorianCalendar, hence the FEBRUARY constant rather than a
		// number; hour and minute are interpreted in the default time zone of the running JVM.
		return new GregorianCalendar(2023, FEBRUARY, 22, 9, 45).getTime();
	}

	/**
	 * @see Migration#migrate(Connection, SqlDialect, MigrationContext)
	 */
	@Override
	public void migrate(
		Connection conn,
		SqlDialect sd,
		MigrationContext ctx) throws SQLException {
		// The first group covers free-text, date, other-answer and comment texts; each line passes
		// the old key first and the new key second.
		renameKeyrep(conn, sd, "headFrTxt",			"general_result:freetext_comments_heading");
		renameKeyrep(conn, sd, "nonAnsTxt",			"general_result:freetext_questions_hint_non_answered");
		renameKeyrep(conn, sd, "suppPubFt",			"general_result:freetext_questions_hint_public");
		renameKeyrep(conn, sd, "ewfNumAns",			"general_result:freetext_answers_enumerate");
		renameKeyrep(conn, sd, "ewfUniAns",			"general_result:freetext_answers_unite");
		renameKeyrep(conn, sd, "ewrMcPop",			"general_result:mc_questions_population");
		renameKeyrep(conn, sd, "dqTxtDays",			"general_result:date_questions_days");
		renameKeyrep(conn, sd, "dqTxtMonths",		"general_result:date_questions_months");
		renameKeyrep(conn, sd, "headOthAns",		"general_result:other_answers_heading");
		renameKeyrep(conn, sd, "commTempl",			"general_result:comments_template");
		renameKeyrep(conn, sd, "commEmpty",			"general_result:comments_empty_template");
		renameKeyrep(conn, sd, "erlMedAns",			"general_result:median_answer_legend");
		renameKeyrep(conn, sd, "markMedAns",		"general_result:median_answer_mark");
		renameKeyrep(conn, sd, "compAlg",			"general_result:answers_display_algorithm");
		renameKeyrep(conn, sd, "ansNotVis",			"general_result:answers_not_visible_hint");
		// From here the keys for histogram layout and its legend texts follow, grouped under the
		// histogram_ part of the new names.
		renameKeyrep(conn, sd, "numScal",			"general_result:histogram_num_scale");
		renameKeyrep(conn, sd, "queTxtPos",			"general_result:histogramm_text_position_pdf");
		renameKeyrep(conn, sd, "rpbEF",				"general_result:histogram_border_empty_fields");
		renameKeyrep(conn, sd, "erlBlubber",		"general_result:histogram_legend_circles");
		renameKeyrep(conn, sd, "erlBalken",			"general_result:histogram_legend_bars");
		renameKeyrep(conn, sd, "glegSize",			"general_result:histogram_legend_size");
		renameKeyrep(conn, sd, "glegPos",			"general_result:histogram_legend_position");
		renameKeyrep(conn, sd, "glegMV",			"general_result:histogram_legend_mean_value");
		renameKeyrep(conn, sd, "glegStdDev",		"general_result:histogram_legend_standard_dev");
		renameKeyrep(conn, sd, "glegRG",			"general_result:histogram_legend_reference_group");
		renameKeyrep(conn, sd, "glegLSM",			"general_result:histogram_legend_left_scale_mark");
		renameKeyrep(conn, sd, "glegRSM",			"general_result:histogram_legend_right_scale_mark");
		renameKeyrep(conn, sd, "glegMBD",			"general_result:histogram_legend_scale_marks_beside");
		renameKeyrep(conn, sd, "glegSA",			"general_result:histogram_legend_scale_answer");
		renameKeyrep(conn, sd, "glegRF",			"general_result:histogram_legend_relative_freq");
		renameKeyrep(conn, sd, "glegAF",			"general_result:histogram_legend_absolute_freq");
		renameKeyrep(conn, sd, "glegN",				"general_result:histogram_legend_num_overall");
		renameKeyrep(conn, sd, "glegNZ",			"general_result:histogram_legend_num_refuse");
		renameKeyrep(conn, sd, "glegMA",			"general_result:histogram_legend_median_answer");
		renameKeyrep(conn, sd, "glegM",				"general_result:histogram_legend_median");
		renameKeyrep(conn, sd, "gleg1Q",			"general_result:histogram_legend_quartile_1");
		renameKeyrep(conn, sd, "gleg3Q",			"general_result:histogram_legend_quartile_3");
		renameKeyrep(conn, sd, "glegIQR",			"general_result:histogram_legend_quartile_inter_range");
		renameKeyrep(conn, sd, "glegIPIN",			"general_result:histogram_legend_indicator_name");
		renameKeyrep(conn, sd, "glegIPEIN",			"general_result:histogram_legend_indicator_example");
		renameKeyrep(conn, sd, "glegIPBV",			"general_result:histogram_legend_indicator_best");
		renameKeyrep(conn, sd, "glegIPWV",			"general_result:histogram_legend_indicator_worst");
		renameKeyrep(conn, sd, "glegIPRMV",			"general_result:histogram_legend_indicator_reference");
		renameKeyrep(conn, sd, "glegIPRStdDev",		"general_result:histogram_legend_indicator_standard_dev");
		renameKeyrep(conn, sd, "glegIPRDev",		"general_result:histogram_legend_reference_dev");
		// Filter hint and filter operator texts: the rfP keys map one-to-one onto the participant
		// filter variants empty, not empty, contains, begins with, ends with, equals and not
		// equal.
		renameKeyrep(conn, sd, "rfAllMatch",		"general_result:filter_hint_match_all");
		renameKeyrep(conn, sd, "rfOneMatch",		"general_result:filter_hint_match_one");
		renameKeyrep(conn, sd, "rfLang",			"general_result:filter_language");
		renameKeyrep(conn, sd, "rfAnswers",			"general_result:filter_answer");
		renameKeyrep(conn, sd, "rfDate",			"general_result:filter_date");
		renameKeyrep(conn, sd, "rfPIsNull",			"general_result:filter_participant_empty");
		renameKeyrep(conn, sd, "rfPIsNotNull",		"general_result:filter_participant_not_empty");
		renameKeyrep(conn, sd, "rfPContain",		"general_result:filter_participant_contains");
		renameKeyrep(conn, sd, "rfPBegins",			"general_result:filter_participant_begins_with");
		renameKeyrep(conn, sd, "rfPEnds",			"general_result:filter_participant_ends_with");
		renameKeyrep(conn, sd, "rfPEquals",			"general_result:filter_participant_equals");
		renameKeyrep(conn, sd, "rfPNotEquals",		"general_result:filter_participant_not_equal");
		// Export settings for the PDF logos, the DOCX and PPTX templates and the minimum vote
		// count; ChangeKeysGeneralResults3 expects exactly the new minimum-vote key produced here
		// as its own old key.
		renameKeyrep(conn, sd, "gResLogo",			"general_result:results_pdf_logo_right");
		renameKeyrep(conn, sd, "gResLogoL",			"general_result:results_pdf_logo_left");
		renameKeyrep(conn, sd, "gDocxTemplate",		"general_result:results_docx_template");
		renameKeyrep(conn, sd, "gPptxTemplate",		"general_result:results_pptx_template");
		renameKeyrep(conn, sd, "gResMinVotes",		"general_result:results_min_votes");
		// Legend toggles for the counts of answers and refusals, followed by the comparison,
		// pending, watermark and cover heading texts.
		renameKeyrep(conn, sd, "erlShowN",			"general_result:num_answers_legend");
		renameKeyrep(conn, sd, "erlShowNz",			"general_result:num_refuses_legend");
		renameKeyrep(conn, sd, "compExclud",		"general_result:comparison_excluded");
		renameKeyrep(conn, sd, "incPending",		"general_result:include_pending");
		renameKeyrep(conn, sd, "intmedTxt",			"general_result:intermediate_results_watermark");
		renameKeyrep(conn, sd, "covDozTxt",			"general_result:cover_detail_results_heading");
		renameKeyrep(conn, sd, "covTutTxt",			"general_result:cover_tutorial_results_heading");
		// Old keys need not be short camel case: these two contain dots and are passed verbatim.
		renameKeyrep(conn, sd, "grp.va.single",		"general_result:group_name_va_single");
		renameKeyrep(conn, sd, "grp.va.multi",		"general_result:group_name_va_multi");
	}
}
