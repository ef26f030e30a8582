/*
 * Builds one HTML report of stored evaluations as a background task and keeps it in the
 * package-visible field result, which EvaluationViewDialog reads when it is shown. The report has
 * two layouts. When both questionnaires and pseudonyms are set, it is grouped per pseudonym with
 * an index of in-page links. Otherwise, when only raw data is set, it has one section per raw
 * record. A setter must therefore run before execute, and the dialog opened by the finished
 * listener only sees what execute stored.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.util.List;
import java.util.logging.Logger;

public class EvaluationExporter extends ActionTask {
	private static final Logger logger = Logger.getLogger(EvaluationExporter.class.getName());

	private List<Course > questionnaires;
	private List<Participant > pseudonyms;
	private List<SurveyParticipation > rawData;

	/**
	 * HTML built by the last execute; it is the empty string when neither input was set.
	 */
	String result;

	public EvaluationExporter() {
		// The dialog is created once, with this exporter as its owner, so later runs reuse it.
		final EvaluationViewDialog viewDialog = new EvaluationViewDialog(this);
		final EvaluationViewDialog dialog = viewDialog;
		// The dialog is started through the finished listener, so onShow should read result only
		// after execute has filled it.
		setFinishedListener(() -> ActionRunner.execute(dialog));
	}


	@Override
	public void execute() {
		StringBuilder sb = new StringBuilder();

		// Pseudonym mode wins when both inputs are set. Raw data is used only when one of the two
		// pseudonym lists is null.
		if (questionnaires != null && pseudonyms != null) {
			// pseudonyms
			appendPseudonymEvaluations(sb);
		} else if (rawData != null) {
			// raw data
			appendRawEvaluations(sb);
		}

		result = sb.toString();

	}

	/**
	 * Appends an H1 "ID n" heading plus the rendered summary for each raw record that passes the
	 * optional vote-count filter and renders to non-empty HTML.
	 */
	private void appendRawEvaluations(StringBuilder sb) {
		VoteCountChecker voteCountChecker = null;
		// The checker exists only when Initializer.isQuestorPro() is true; otherwise no record is
		// filtered out.
		if (Initializer.isQuestorPro()) {
			voteCountChecker = VoteCountChecker.forAnswers(rawData);
		}

		int i = 0;
		int max = rawData.size();

		for (SurveyParticipation questionnaire : rawData) {
			checkCanceled();

			int rawId = questionnaire.getId();
			// The counter advances for every record, including ones skipped below, so the progress
			// reaches max exactly.
			fireProgress(i++, max, "Lese Bewertungen", "Rohdaten-ID: " + rawId);

			if (voteCountChecker != null && !voteCountChecker.filterAnswer(questionnaire)) {
				continue;
			}

			Course course = questionnaire.getSurvey();

			String html = SummaryEntry.renderSummary(rawId, DataSourceType.DEFAULT, null, course, false, false);
			// A record whose summary is empty gets no heading either, so it leaves no trace in the
			// report.
			if (!Stuff.isEmpty(html)) {
				sb.append(HtmlTags.wrapH1("ID " + rawId));
				sb.append(html);
			}
		}

		if (voteCountChecker != null) {
			// The checker message is inserted at offset 0, so it ends up above every record
			// section.
			sb.insert(0, voteCountChecker.buildMessage());
		}

	}

	/**
	 * For each pseudonym, builds a comma-separated index of links to its questionnaires and one
	 * section per questionnaire that has raw IDs, then appends both under an H1 with the
	 * pseudonym.
	 */
	private void appendPseudonymEvaluations(StringBuilder sb) {
		// The summed vote counts from both sources serve as the progress maximum.
		int work = VoteRepository.countVotes(pseudonyms, questionnaires) + ExtraSources.countVotes(pseudonyms, questionnaires);
		int i = 0;

		for (Participant pseudonym : pseudonyms) {
			String pseudonymText = pseudonym.getDisplayName(pseudonym.getProject());
			// index collects the link list and sb3 collects the sections; both are local so a
			// pseudonym without data can be dropped whole.
			StringBuilder index = new StringBuilder();
			StringBuilder sb3 = new StringBuilder();

			for (Course questionnaire : questionnaires) {
				checkCanceled();
				fireProgress(i++, work, "Lese Bewertungen", "Pseudonym: " + pseudonymText + ", " + Course.getTermName() + ": " + questionnaire.getName15());

				List<Integer> rawIds = VoteRepository.findRawIdList(pseudonym, questionnaire);
				// The list returned by the repository is extended in place with the pseudonym's
				// own raw IDs, so both sources are rendered.
				rawIds.addAll(pseudonym.getPseudonym().getRawIds(questionnaire));

				boolean first = true;

				for (Integer rawId: rawIds) {
				    // Only the first raw ID of a questionnaire adds an index link and an anchored
				    // H2; later IDs are separated by a line break under the same heading.
				    if (first) {
						first = false;
						// A comma goes in only from the second link on, so the index never starts
						// with a separator.
						if (index.length() > 0) {
							index.append(", ");
						}
						// Anchor name joins the questionnaire ID and participant ID, e.g. 12 and 7
						// give "s12_7", so each pseudonym/questionnaire pair gets its own target;
						// the dialog strips the "#" from the link and scrolls to this name.
						String questionName = "s" + questionnaire.getIdChecked() + "_" + pseudonym.getParticipantId();
						index.append(HtmlTags.link("#" + questionName, questionnaire.getName15()));
						sb3.append(HtmlTags.wrapH2(HtmlTags.anchor(questionName, questionnaire.getName15()) + ", ID: " + rawId));
					} else {
				        sb3.append("<br/>");
					}

					sb3.append(SummaryEntry.renderSummary(rawId, DataSourceType.DEFAULT, null, questionnaire, false, false));
				}
			}

			// A pseudonym with no raw IDs in any questionnaire produces no heading and no index.
			if (sb3.length() > 0) {
				sb.append(HtmlTags.wrapH1(pseudonym.toString()));
				sb.append(index);
				sb.append(sb3);
			}
		}

	}

	@Override
	public boolean cancelable() {
		// Cancel requests take effect at the checkCanceled calls inside both loops.
		return true;
	}

	@Override
	public String getName() {
		return "Bewertungen auslesen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	public void setQuestionnairesAndPseudonyms(List<Course > questionnaires, List<Participant > pseudonyms) {
		this.questionnaires = questionnaires;
		this.pseudonyms = pseudonyms;
	}

	public void setRawData(List<SurveyParticipation > rawData) {
		this.rawData = rawData;
	}

}
