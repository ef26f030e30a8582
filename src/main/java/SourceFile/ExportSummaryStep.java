/*
 * Builds the HTML summary for the export: the chosen participant selection, then one list entry
 * per course with its name and the number of participants to export.
 */
package SourceFile;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class ExportSummaryStep extends AbstractSummaryStep<ExportData>
{
	private static final Logger logger = Logger.getLogger(ExportSummaryStep.class.getName());

	@Override
	public String getSummaryText()
	{
		StringBuffer txt = new StringBuffer("<html>");
		txt.append("<p>Daten von " + Participant.getPluralLabelAccusative() + " exportieren<br>");
		txt.append(data.exportType.toString());
		txt.append("<br/>");

		txt.append("F\u00fcr folgende " +  Course.getTermNamePlural() + ":");
		txt.append("<ul>");

		HashMap<Course, List<Participant>> itemsByParticipant = data.itemsByParticipant;
		// Relies on exportType and the course map being filled by the earlier steps; the courses
		// appear in the map's iteration order.
		for (Course course : itemsByParticipant.keySet())
		{
			txt.append("<li>");
			txt.append(Messages.getString("qp.mailwiz.finishstep.surveynamewpartcount.plural", course.getName15(),
							itemsByParticipant.get(course).size()));
			txt.append("</li>");
		}
		txt.append("</ul>");

		return txt.toString();
	}
}
