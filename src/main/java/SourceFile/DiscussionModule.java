/*
 * Adds a short German catalog about discussions in a course: one subheading followed by four
 * scaled statements that share one answer scale. The title, summary and description are constant
 * strings.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.util.HashMap;

public class DiscussionModule extends QuestionCatalog {
	@Override
	int addQuestions(final QuestionBlock3 target, int order) {
		Frage.createSubHeading("Fragen zu Referaten", target, order++, Boolean.FALSE);
		Language lang=Language.getLanguage("de");
		AnswerRangeType range=AnswerRangeType.SCALED;
		AnswerRange scale=AnswerRange.create(target.getCatalog().getId(), range, lang, "trifft kaum zu", "trifft vollkommen zu", null, Integer.valueOf(7), Integer.valueOf(0), AnswerRangeOptimum.LEFT, new HashMap<ScaleAnswer,String>());
		addScaleItem("Ich beteilige mich mit Wortbeiträgen.", scale, target, order++);
		addScaleItem("Beim Einbringen meiner Beiträge fühle ich mich frei.", scale, target, order++);
		addScaleItem("Es finden ausreichend Diskussionen statt.", scale, target, order++);
		addScaleItem("Die Diskussionen in der Veranstaltung sind produktiv.", scale, target, order++);
		return order;
	}


	@Override
	public String getTitle() {
		return "Fragen zu Diskussionen";
	}

	@Override
	public String getSummary() {
		return "Fragen zu Diskussionen";
	}

	@Override
	public String getDescription() {
		return "Dieser Katalog stellt Fragen zu Diskussionen in der Veranstaltung";
	}
}
