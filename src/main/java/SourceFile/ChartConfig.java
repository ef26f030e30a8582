/*
 * Holds one chart's settings in mutable fields and converts lists of them to and from a JSON text
 * through DiagramSettings, with a question stored by its record id and colours stored as hex
 * texts. getColor resolves the colour to draw for each part of the chart. It prefers a stored
 * colour and falls back to generated defaults.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import one.util.streamex.IntStreamEx;
import one.util.streamex.StreamEx;

/**
 * One chart of the result page: the question it shows, its kind and the colours of its slices or
 * bars, stored as hex texts.
 */
public class ChartConfig {

	private Frage question;
	private ChartType2 chartType;
	private List<String> colors;

	/**
	 * @param colors see {@link #setColors(List)}; all arguments may be null for a chart not set up
	 *            yet
	 */
	public ChartConfig(Frage question, ChartType2 chartType, List<String> colors) {
		this.question = question;
		this.chartType = chartType;
		setColors(colors);
	}

	/**
	 * Reads the configurations written by {@link #serialize(List)}: the JSON array of
	 * {@link DiagramSettings} (question id, chart type, colours).
	 */
	public static List<ChartConfig> parse(String json) {
		return StreamEx.of(DiagramSettings.fromJsonArray(json)).map(ChartConfig::fromSettings).toList();
	}

	/** The stored form of the configurations, see {@link #parse(String)}. */
	public static String serialize(List<ChartConfig> configs) {
		return DiagramSettings.toJsonArray(StreamEx.of(configs).map(ChartConfig::toSettings).toList());
	}

	private static ChartConfig fromSettings(DiagramSettings settings) {
		List<String> colors = null;
		// Settings with no colours give null, the same state as a chart without colours, so
		// getColorCount is 0 either way.
		if (settings.getColorCount() > 0) {
			colors = IntStreamEx.range(settings.getColorCount()).mapToObj(settings::getColorSpec).toList();
		}
		return new ChartConfig(settings.getQuestion(), settings.getType(), colors);
	}

	private DiagramSettings toSettings() {
		// A chart without a question is written with a null id.
		return new DiagramSettings(question == null ? null : question.getRecordId(), chartType, colors);
	}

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
		// The list is copied, so later changes to the caller's list do not alter the chart.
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
			// An index past the list, or a text that yields no colour, falls through to the
			// defaults.
			Color color = Stuff.parseColor(colors.get(index));
			if (color != null) {
				return color;
			}
		}
		if (count > 7) {
			// With eight or more parts the hue is spread evenly by index, so with 10 parts, part 3
			// gets hue 0.3. Saturation and brightness stay fixed at 0.55 and 0.9.
			return Color.getHSBColor(index / (float) count, 0.55f, 0.9f);
		}
		// For up to seven parts the language palette picks the colour by index.
		return Language.getColor(index);
	}
}
