/*
 * Holds a fixed palette of named colours and seven chart setting presets built from it. The static
 * block first fills colorMap, then fills each SettingsBuilder with values looked up through
 * colorOf and calls seal on it; the palette has to be filled first because colorOf reads colorMap
 * at that moment. Every preset also stores the questionnaire default title and subtitle, read once
 * during class initialisation. Each options getter just returns build() of its preset, so callers
 * choose a chart look by choosing a getter and never touch the builders.
 */
package SourceFile;

import java.awt.Color;
import java.util.HashMap;

public class ChartStyles {

	/**
	 * Lookup from dotted string keys to colours; colorOf returns null for any key never put here,
	 * as HashMap.get does.
	 */
	private static HashMap<String, Color> colorMap = new HashMap<>();

	/**
	 * Grey-fill preset with both forks off; the only preset whose main fill is the neutral
	 * histogram.rest colour.
	 */
	private static final SettingsBuilder defaultChartStyle = new SettingsBuilder();

	/**
	 * Blue first-subset fill, only the primary fork drawn (in the darker blue) and HISTO_PRINT_N
	 * on.
	 */
	private static final SettingsBuilder primaryChartStyle = new SettingsBuilder();
	/**
	 * Same fill and HISTO_PRINT_N flag as primaryChartStyle, but no fork drawn and no fork colour
	 * set.
	 */
	private static final SettingsBuilder primaryPlainStyle = new SettingsBuilder();
	/**
	 * Primary fork in dark blue, plus a secondary fork in histogram.rest.fork grey and a secondary
	 * profile line in histogram.rest grey.
	 */
	private static final SettingsBuilder primaryAndSecondaryStyle = new SettingsBuilder();
	/**
	 * Like primaryAndSecondaryStyle, but the second group uses the orange second-subset colours
	 * instead of the greys.
	 */
	private static final SettingsBuilder twoGroupStyle = new SettingsBuilder();

	/**
	 * Sets only the primary profile line colour, jitter and the date texts.
	 */
	private static final SettingsBuilder scatterStyle = new SettingsBuilder();
	/**
	 * Carries nothing but the date texts.
	 */
	private static final SettingsBuilder plainStyle = new SettingsBuilder();

	static {
		// Base colours are reused under several keys, so changing one here recolours every key
		// that shares it; forkDark, for example, feeds status.screencaption.fg,
		// histogram.first.fork, h2.fg and button.text.
		Color subsetBlue = new Color(0x649BCD);
		Color forkDark = new Color(0x3D7CB6);
		Color subsetLight = new Color(0xF36F16);
		Color forkOrange = new Color(0xFF6900);
		Color borderGray = new Color(0xE0E0E0);
		colorMap.put("schlauberger.text.bg", Color.WHITE);
		colorMap.put("schlauberger.border", borderGray);
		colorMap.put("main.content.bg", new Color(0xf6f6f6));
		colorMap.put("status.bg", new Color(0xe9e9e9));
		colorMap.put("status.screencaption.fg", forkDark);

		colorMap.put("histogram.first.subset", subsetBlue);
		colorMap.put("histogram.second.subset", subsetLight);
		colorMap.put("histogram.rest", new Color(0xCCCCCC));

		colorMap.put("histogram.first.fork", forkDark);
		colorMap.put("histogram.second.fork", forkOrange);
		colorMap.put("histogram.rest.fork", new Color(0x999999));

		colorMap.put("question.bg", Color.WHITE);
		colorMap.put("question.border", borderGray);
		colorMap.put("question.highlight.border", forkOrange);

		colorMap.put("key.bg", Color.WHITE);
		colorMap.put("key.border", borderGray);

		colorMap.put("h1.bg", subsetBlue);
		colorMap.put("h1.fg", Color.WHITE);
		colorMap.put("h2.fg", forkDark);

		colorMap.put("button.text", forkDark);
		colorMap.put("link.text", new Color(0x306698));

		// From here on colorOf reads the map filled above; if these lines ran before the colorMap
		// puts, every lookup would come back null.
		defaultChartStyle.put(ColorKey.DETAIL_FILL_COLOR, colorOf("histogram.rest"));
		defaultChartStyle.put(ColorKey.DRAW_PRIMARY_FORK, false);
		defaultChartStyle.put(ColorKey.PROFILE_SECONDARY_LINE_COLOR, colorOf("histogram.rest"));
		defaultChartStyle.put(ColorKey.DRAW_SECONDARY_FORK, false);
		defaultChartStyle.put(ColorKey.HISTO_DRAW_OUTLINES, false);
		defaultChartStyle.put(ColorKey.HISTO_DRAW_OUTLINES, false);
		// The five histogram presets all set DETAIL_MAX_VISUALIZE_ANSWERS to 15; scatterStyle and
		// plainStyle leave it unset.
		defaultChartStyle.put(ColorKey.DETAIL_MAX_VISUALIZE_ANSWERS, 15);
		// Title and subtitle are fetched when the class initialises; each preset keeps whatever
		// those calls returned at that time.
		defaultChartStyle.put(ColorKey.DATE_TEXT_DAYS, Questionnaire2.getDefaultTitle());
		defaultChartStyle.put(ColorKey.DATE_TEXT_MONTHS, Questionnaire2.getDefaultSubtitle());
		// Each preset is sealed right after its last put, and nothing in this class puts to it
		// afterwards; the getters only call build.
		defaultChartStyle.seal();

		primaryChartStyle.put(ColorKey.DETAIL_FILL_COLOR, colorOf("histogram.first.subset"));
		primaryChartStyle.put(ColorKey.DRAW_PRIMARY_FORK, true);
		primaryChartStyle.put(ColorKey.DRAW_SECONDARY_FORK, false);
		primaryChartStyle.put(ColorKey.HISTO_DRAW_OUTLINES, false);
		primaryChartStyle.put(ColorKey.PRIMARY_FORK_COLOR, colorOf("histogram.first.fork"));
		primaryChartStyle.put(ColorKey.HISTO_PRINT_N, true);
		primaryChartStyle.put(ColorKey.HISTO_TOPRIGHT_COLOR, colorOf("histogram.first.subset"));
		primaryChartStyle.put(ColorKey.DETAIL_MAX_VISUALIZE_ANSWERS, 15);
		primaryChartStyle.put(ColorKey.DATE_TEXT_DAYS, Questionnaire2.getDefaultTitle());
		primaryChartStyle.put(ColorKey.DATE_TEXT_MONTHS, Questionnaire2.getDefaultSubtitle());
		primaryChartStyle.seal();

		primaryPlainStyle.put(ColorKey.DETAIL_FILL_COLOR, colorOf("histogram.first.subset"));
		primaryPlainStyle.put(ColorKey.DRAW_PRIMARY_FORK, false);
		primaryPlainStyle.put(ColorKey.DRAW_SECONDARY_FORK, false);
		primaryPlainStyle.put(ColorKey.HISTO_DRAW_OUTLINES, false);
		primaryPlainStyle.put(ColorKey.HISTO_PRINT_N, true);
		primaryPlainStyle.put(ColorKey.HISTO_TOPRIGHT_COLOR, colorOf("histogram.first.subset"));
		primaryPlainStyle.put(ColorKey.DETAIL_MAX_VISUALIZE_ANSWERS, 15);
		primaryPlainStyle.put(ColorKey.DATE_TEXT_DAYS, Questionnaire2.getDefaultTitle());
		primaryPlainStyle.put(ColorKey.DATE_TEXT_MONTHS, Questionnaire2.getDefaultSubtitle());
		primaryPlainStyle.seal();

		primaryAndSecondaryStyle.put(ColorKey.DETAIL_FILL_COLOR, colorOf("histogram.first.subset"));
		primaryAndSecondaryStyle.put(ColorKey.PROFILE_SECONDARY_LINE_COLOR, colorOf("histogram.rest"));
		primaryAndSecondaryStyle.put(ColorKey.DRAW_PRIMARY_FORK, true);
		primaryAndSecondaryStyle.put(ColorKey.DRAW_SECONDARY_FORK, true);
		primaryAndSecondaryStyle.put(ColorKey.HISTO_DRAW_OUTLINES, false);
		primaryAndSecondaryStyle.put(ColorKey.PRIMARY_FORK_COLOR, colorOf("histogram.first.fork"));
		primaryAndSecondaryStyle.put(ColorKey.SECONDARY_FORK_COLOR, colorOf("histogram.rest.fork"));
		primaryAndSecondaryStyle.put(ColorKey.HISTO_TOPRIGHT_COLOR, colorOf("histogram.first.subset"));
		primaryAndSecondaryStyle.put(ColorKey.DETAIL_MAX_VISUALIZE_ANSWERS, 15);
		primaryAndSecondaryStyle.put(ColorKey.DATE_TEXT_DAYS, Questionnaire2.getDefaultTitle());
		primaryAndSecondaryStyle.put(ColorKey.DATE_TEXT_MONTHS, Questionnaire2.getDefaultSubtitle());
		primaryAndSecondaryStyle.seal();

		twoGroupStyle.put(ColorKey.DETAIL_FILL_COLOR, colorOf("histogram.first.subset"));
		twoGroupStyle.put(ColorKey.PROFILE_SECONDARY_LINE_COLOR, colorOf("histogram.second.subset"));
		twoGroupStyle.put(ColorKey.DRAW_PRIMARY_FORK, true);
		twoGroupStyle.put(ColorKey.DRAW_SECONDARY_FORK, true);
		twoGroupStyle.put(ColorKey.HISTO_DRAW_OUTLINES, false);
		twoGroupStyle.put(ColorKey.PRIMARY_FORK_COLOR, colorOf("histogram.first.fork"));
		twoGroupStyle.put(ColorKey.SECONDARY_FORK_COLOR, colorOf("histogram.second.fork"));
		twoGroupStyle.put(ColorKey.HISTO_TOPRIGHT_COLOR, colorOf("histogram.first.subset"));
		twoGroupStyle.put(ColorKey.DETAIL_MAX_VISUALIZE_ANSWERS, 15);
		twoGroupStyle.put(ColorKey.DATE_TEXT_DAYS, Questionnaire2.getDefaultTitle());
		twoGroupStyle.put(ColorKey.DATE_TEXT_MONTHS, Questionnaire2.getDefaultSubtitle());
		twoGroupStyle.seal();

		scatterStyle.put(ColorKey.PROFILE_PRIMARY_LINE_COLOR, colorOf("histogram.first.subset"));
		scatterStyle.put(ColorKey.SCATTER_DO_JITTER, true);
		scatterStyle.put(ColorKey.DATE_TEXT_DAYS, Questionnaire2.getDefaultTitle());
		scatterStyle.put(ColorKey.DATE_TEXT_MONTHS, Questionnaire2.getDefaultSubtitle());
		scatterStyle.seal();

		plainStyle.put(ColorKey.DATE_TEXT_DAYS, Questionnaire2.getDefaultTitle());
		plainStyle.put(ColorKey.DATE_TEXT_MONTHS, Questionnaire2.getDefaultSubtitle());
		plainStyle.seal();
	}

	/**
	 * Looks up a palette colour by its exact key; an unknown key yields null rather than an
	 * exception.
	 */
	public static Color colorOf(String key) {
		return colorMap.get(key);
	}

	/**
	 * Each getter below returns build() of one sealed preset; whether a fresh SettingsMap comes
	 * back each call is up to SettingsBuilder.build.
	 */
	public static SettingsMap getDefaultChartOptions() {
		return defaultChartStyle.build();
	}

	public static SettingsMap getPrimaryChartOptions() {
		return primaryChartStyle.build();
	}

	public static SettingsMap getPrimaryPlainOptions() {
		return primaryPlainStyle.build();
	}

	public static SettingsMap getPrimaryAndSecondaryOptions() {
		return primaryAndSecondaryStyle.build();
	}

	public static SettingsMap getTwoGroupOptions() {
		return twoGroupStyle.build();
	}

	public static SettingsMap getScatterOptions() {
		return scatterStyle.build();
	}

	public static SettingsMap getPlainOptions() {
		return plainStyle.build();
	}
}
