/*
 * Last page of the email wizard, built as HTML. The short summary names the recipient group, the
 * chosen course or courses, and how many addresses are valid and invalid. The details text is
 * produced inside a progress task and shows two tables of addresses plus a preview of each
 * personalised message. Both texts read the mailer in data.mailer, so it must already hold the
 * split participant lists.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.apache.commons.text.StringEscapeUtils;

public class EmailSummaryStep extends AbstractSummaryStep<AccessEmailData> {

	private static final Logger logger = Logger.getLogger(EmailSummaryStep.class.getName());

	@Override
	public String getSummaryText() {
		StringBuilder result = new StringBuilder("<html>");

		result.append("<p>E-Mail senden an<br>");
		result.append(data.answerState.getDescription());
		result.append("<br/>");

		// data.va is set when a single course was chosen.
		if (data.va != null) {
			result.append("Gewählte ").append(Course.getTermName()).append(": ");
			result.append(data.va.getName15());
			result.append("<br>");
		}

		// With a course list, the distinct selected surveys of all valid recipients are collected,
		// so a course chosen by several participants appears once.
		if (data.vaList != null && data.mailer.getItems() != null) {
			List<Course> allCourses = StreamEx.of(data.mailer.getItems()).map(Participant::getSelectedSurveys)
					.flatMap(Collection::stream).distinct().toList();

			result.append("Gewählte ").append(Course.getTermNamePlural()).append(":<br/>");

			for (Course c : allCourses) {
				result.append(c.getName15());
				result.append("<br>");
			}

			result.append("<br>");
		}

		result.append("gültige E-Mail-Adressen: ");
		result.append(data.mailer.getItems().size());
		result.append("<br>");
		result.append("ungültige E-Mail-Adressen: ");
		result.append(data.mailer.getWithoutEmail().size());

		result.append("</html>");
		return result.toString();
	}

	@Override
	protected boolean showsDetails() {
		return true;
	}

	@Override
	protected String buildDetailsText(ActionTask t) {
		// Progress is reported before the address tables are built.
		t.fireProgress(5, "Erzeuge detaillierte Zusammenfassung", "E-Mail-Adressen");
		StringBuffer result = new StringBuffer("<html>");

		List<Participant> fails = data.mailer.getWithoutEmail();
		List<Participant> recipients = data.mailer.getItems();

		if (!fails.isEmpty()) {
			result.append(HtmlTags.wrapBold("Ungültige E-Mail-Adressen:"));

			result.append("<table border=\"1\">");
			for (Participant participant : fails) {

				String email = participant.getEmailAddress();

				// A blank address would leave an empty cell, so an escaped placeholder is shown
				// instead; the entities render as angle brackets.
				if (Stuff.isBlank(email, true)) {
					email = "&lt;keine E-Mail-Adresse eingetragen&gt;";
				}

				appendRow(result, participant.toString(), email);
			}
			result.append("</table>");
			result.append("<br/>");
		}

		if (!recipients.isEmpty()) {
			result.append(HtmlTags.wrapBold("Gültige E-Mail-Adressen:"));

			result.append("<table border=\"1\">");
			for (Participant participant : recipients) {
				appendRow(result, participant.toString(), participant.getEmailAddress());
			}
			result.append("</table>");
		}

		List<Participant> mails = data.mailer.getItems();
		int last = mails.size();
		int originalSize = last;

		// More than 500 messages triggers this notice and the skip below.
		if (last > 500) {
			result.append(HtmlTags.wrapParagraph(HtmlTags.wrapBold(
					"Es werden nur die ersten und letzten 250 E-Mails angezeigt.")));
		}

		for (int i = 0; i < last; i++) {
			t.fireProgress(100.0 * i / Math.min(500, last), 10, 99, "Erzeuge detaillierte Zusammenfassung", "E-Mails");
			Participant p = mails.get(i);

			// The body and the subject are filled in for each participant separately, so the
			// preview matches what that person receives.
			String body = data.mailer.fillTemplate(p, data.body);

			String subject = data.mailer.fillRecipientTemplate(p, data.subject);

			result.append("<p>");
			result.append(HtmlTags.wrapBold("Nachricht #" + (i + 1)));
			result.append("<br/>");
			result.append(HtmlTags.wrapBold("An: " + data.mailer.formatEmail(p)));
			result.append("<br/>");
			result.append(HtmlTags.wrapBold("Betreff: " + StringEscapeUtils.escapeXml11(subject)));
			result.append("<br/>");
			// Escaping comes first so that the inserted line-break tags are not escaped as well.
			result.append(StringEscapeUtils.escapeXml11(body).replaceAll("\n", "<br/>"));

			result.append("</p>");

			// skip to the last 250 mails
			if (originalSize > 500 && (i + 1) >= 250 && i + 1 < last - 250) {
				// With 1000 messages, after index 249 (the 250th) i becomes 749 and the loop
				// increment moves it to 750, so messages 751 to 1000 follow. With 501 messages, i
				// jumps from 249 to 250 and then 251, so index 250 is left out and exactly 250
				// plus 250 are shown.
				i = last - 251;
			}
		}

		result.append("</html>");

		return result.toString();
	}

}
