/*
 * Produces the label text for a summary row or question: the row text or localized label, polarity
 * scales rewritten as "left pole (score) – right pole (score)", numeric sub-questions prefixed
 * with their category question, and scale legends such as " (1 = low, 2 = high)" appended, one
 * more for a linked question's scale. The html flag decides whether the label passes through
 * SummaryEntry.formatText, with multiline choosing its mode. On the first call whose question's
 * form does not offer the language, the field switches to the canonical language and stays there
 * for later calls.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.List;

import one.util.streamex.StreamEx;

public class SummaryFormatter implements Formatter
{
	private final boolean html;
	private final boolean multiline;
	private String emptyText = "";
	private Language language;

	public SummaryFormatter(boolean html, boolean allmulti, String emptytext, Language substitute)
	{
		this.html = html;
		this.multiline = allmulti;
		emptyText = emptytext;
		language = substitute;
	}

	
	@Override
	public String format(Object value)
	{
		QuestionItem2 item = null;
		QuestionItem2 linked = null;
		Frage f;

		if (value instanceof QuestionItem2)
		{
			item = (QuestionItem2) value;
			f = item.getQuestion();
			linked = item.getLink();
		}
		else if (value instanceof Frage)
			f = (Frage) value;
		else
			return emptyText;

		if (f == null)
			return emptyText;

		if (language == null || !f.getForm().getMainSurvey().contains(language))
			language = Language.CANONICAL_LANGUAGE;

		StringBuilder display = new StringBuilder();

		String text;
		if (item != null)
			text = item.getText();
		else
			text = f.getLabel(language);

		if (f.hasPolarityProfile())
		{
			AnswerRange range = f.getScale();
			if (!Stuff.isNullOrEmpty(range.getTitle(language)))
			{
				display.append(range.getTitle(language));
				display.append(" | ");
			}
			text = formatPolarity(text, range);
		}
		if (f.isNumber())
		{
			Frage mainQuestion = f.getCategorizedQuestion();
			// The category question's label uses the chosen language, while this question's own
			// label always comes from the canonical language.
			if (mainQuestion != null)
				text = mainQuestion.getLabel(language) + ": " + f.getLabel(Language.CANONICAL_LANGUAGE);
		}
		if (html)
			text = formatText(text);
		display.append(text);
		// Legends only follow scales without a polarity profile; the linked question's legend is
		// marked as second.
		if (f.isScaled() && !f.hasPolarityProfile())
		{
			AnswerRange range = f.getScale();
			if (range != null)
				display.append(formatRange(range, f.getDualMarker(), false));
			if (linked != null)
			{
				Frage f2 = linked.getQuestion();
				if (f2 != null && f2.getScale() != null)
				{
					display.append(formatRange(f2.getScale(), f2.getDualMarker(), true));
				}
			}
		}
		return display.toString();
	}

	protected String formatText(String text)
	{
		return SummaryEntry.formatText(text, multiline);
	}

	/**
	 * Starts with the scale title or the default dual-marker text, then adds either a numbered
	 * option list, used only if every option has text, or without options a min/max line, shown
	 * only when the endpoints differ from "1" and the step count. Nothing collected gives "". For
	 * the SECOND marker, html output puts a line break before the parenthesis and a second legend
	 * gets a leading " /"; a zero-width non-joiner precedes the closing parenthesis.
	 */
	private String formatRange(AnswerRange scale, ItemOrder marker, boolean second)
	{
		StringBuilder display = new StringBuilder();
		String title = scale.getTitle(language);
		if (!Stuff.isBlank(title, true))
		{
			display.append(title);
		}
		else
		{
			if (marker == ItemOrder.FIRST)
				display.append(Messages.getString("questorpro.summary.dualrangemarker.first.default"));
			else if (marker == ItemOrder.SECOND)
				display.append(Messages.getString("questorpro.summary.dualrangemarker.second.default"));
		}
		List<String> values = scale.getOptionValues(language);
		if (values == null || values.isEmpty())
		{
			if (display.length() > 0)
				display.append(" | ");
			if (hasCustomRange(scale, language))
			{
				display.append("1 = ")
					.append(scale.getMinText(language))
					.append(", ")
					.append(scale.getSteps())
					.append(" = ")
					.append(scale.getMaxText(language));
			}
		}
		else if (StreamEx.of(values)
					.noneMatch(v -> Stuff.isBlank(v, true)))
		{
			if (display.length() > 0)
				display.append(" | ");
			for (int i = 0; i < values.size(); i++) {
				display.append(i + 1)
						.append(" = ")
						.append(values.get(i));
				if (i < values.size() - 1)
					display.append(", ");
			}
		}

		if (display.length() == 0)
			return "";

		display.insert(0, " (");
		if (marker == ItemOrder.SECOND)
		{
			if (html)
				display.insert(0, "<br/>");
			if (second)
				display.insert(0, " /");
		}
		display.append("\u200c");
		display.append(")");
		return display.toString();
	}

	/**
	 * Example: with 5 steps, min text "1" and max text "5" give false, so no min/max line is
	 * shown.
	 */
	private boolean hasCustomRange(AnswerRange scale, Language language)
	{
		String spacemin = "1";
		String spacemax = "" + scale.getSteps();
		String min = scale.getMinText(language);
		String max = scale.getMaxText(language);

		return !spacemin.equals(min) || !spacemax.equals(max);
	}

	/**
	 * Splits the text at a newline into the two poles, using a default label for a missing side: a
	 * leading newline keeps the default left pole, a trailing one the default right pole. Example:
	 * "cold\nhot" on a 5-step scale whose options lack text gives "cold (1) – hot (5)".
	 */
	private String formatPolarity(String text, AnswerRange scale)
	{
		StringBuilder display = new StringBuilder();
		String pole1, pole2;

		if (Stuff.isBlank(text, true))
		{
			pole1 = "linker Pol";
			pole2 = "rechter Pol";
		}
		else if (text.startsWith("\n"))
		{
			pole1 = "linker Pol";
			pole2 = text.trim();
		}
		else if (text.endsWith("\n"))
		{
			pole1 = text.trim();
			pole2 = "rechter Pol";
		}
		else
		{
			// ermittle Bezeichnungen
			pole1 = text.split("\n")[0];
			// Text without a newline inside gets the default right pole.
			pole2 = text.contains("\n") ? text.split("\n")[1] : "rechter Pol";
		}
		String pole1Score = "1";
		String pole2Score = String.valueOf(scale.getSteps());

		List<String> values = scale.getOptionValues(language);
		// Option labels replace the scores 1 and steps only when options exist and every option
		// has text.
		if (!values.isEmpty() && StreamEx.of(values)
				.allMatch(Stuff::hasText))
		{
			pole1Score = values.get(0);
			pole2Score = values.get(values.size() - 1);
		}
		display.append(pole1)
				.append(" (")
				.append(pole1Score)
				.append("\u200c")
				.append(")")
				.append(" \u2013 ");
		display.append(pole2)
				.append(" (")
				.append(pole2Score)
				.append("\u200c")
				.append(")");
		
		return display.toString();
	}
}
