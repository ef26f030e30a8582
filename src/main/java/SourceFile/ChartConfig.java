package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * One chart of the result page: the question it shows, its kind and the colours of its slices or
 * bars, stored as hex texts.
 */
public class ChartConfig {

	private Frage question;
	private ChartType2 chartType;
	private List<String> colors;

	public Frage getQuestion() {
		return question;
	}

	public void setQuestion(Frage question) {
		this.question = question;
	}

	public ChartType2 getChartType() {
		return chartType;
	}

	public void setChartType(ChartType2 chartType) {
		this.chartType = chartType;
	}

	/**
	 * @param colors the colours as hex texts, an empty text for a colour that is not set; null
	 *            removes all colours
	 */
	public void setColors(List<String> colors) {
		this.colors = colors == null ? null : new ArrayList<>(colors);
	}

	public int getColorCount() {
		return colors == null ? 0 : colors.size();
	}

	/**
	 * The stored colour at the index, or else a default one: from the language palette, or spread
	 * over the colour circle when the chart has more parts than the palette.
	 *
	 * @param count the number of parts of the chart
	 */
	public Color getColor(int index, int count) {
		if (colors != null && index < colors.size()) {
			Color color = Stuff.parseColor(colors.get(index));
			if (color != null) {
				return color;
			}
		}
		if (count > 7) {
			return Color.getHSBColor(index / (float) count, 0.55f, 0.9f);
		}
		return Language.getColor(index);
	}
}
