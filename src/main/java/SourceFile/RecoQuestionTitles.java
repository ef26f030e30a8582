/*
 * Builds short display labels for recognized questions and question blocks from database data.
 * Both methods look up the record by id, fall back to fixed placeholder texts when it is missing
 * or has no text, cut the text to 35 characters and strip markup.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.paper.RecoQuestionBlockData;
import de.talvano.zensus.paper.RecoQuestionData;

import java.util.List;

public class RecoQuestionTitles implements RecoQuestionLabelProvider
{
	@Override
	public String questionLabel(final RecoQuestionData rq, final int iQuestionBlockId)
	{
		final String qid = rq.getId();

		// Ids -2 and -3 get fixed labels without a database lookup.
		if (qid.equals("-2"))
			return "Übungsgruppenleitungswahlfrage";
		if (qid.equals("-3"))
			return "Lehrendenwahlfrage";

		final int iQuestionId = rq.getQuestionId();

		if (!Frage.existsId(iQuestionId))
			return "<Frage nicht mehr vorhanden>";

		final Frage frage = Frage.loadFromDB2(iQuestionId);
		final String text = frage.getLabel(Language.CANONICAL_LANGUAGE);

		if (Stuff.isEmpty(text, true))
			return "<Kein Fragetext>";

		// The person's display name is appended after the 35-character cut, so the label can be
		// longer; markup is stripped only at the end.
		String sShort = Stuff.abbreviate(text, 35);

		if (rq.getPersonId() != null)
		{
			final Person p = Person.getById(rq.getPersonId());
			sShort += " (" + p.getDisplayName() + ")";
		}

		return MarkupFormatter.stripAllMarkup(sShort);
	}

	@Override
	public String blockLabel(final RecoQuestionBlockData rq, final int iQuestionBlockId)
	{
		// The block id must parse as an integer, or parseInt throws NumberFormatException.
		final QuestionBlock3 block = QuestionBlock3.load(Integer.parseInt(rq.getId()));
		if (block == null)
			return "<Frageblock nicht mehr vorhnden>";

		String name = block.getName11();
		if (Stuff.isEmpty(name, true))
		{
			// Ohne Blocktitel den Text einer Ueberschriftsfrage am Blockanfang verwenden
			final List<QuestionBlockChild> children = block.getChildren();
			if (children != null && !children.isEmpty())
			{
				final QuestionBlockChild qbchild = children.get(0);
				final Frage frage = qbchild.getQuestion();

				if (frage != null && frage.isSubHeading())
					name = frage.getLabel(Language.CANONICAL_LANGUAGE);
			}
			if (Stuff.isEmpty(name, true))
				return "<Kein Frageblock-Titel>";
		}

		return MarkupFormatter.stripAllMarkup(Stuff.abbreviate(name, 35));
	}
}
