/*
 * Edits one chart configuration through a question box, a chart-type box and a panel of color
 * choosers. load keeps the given ChartConfig, then fills both boxes and selects their values. Both
 * boxes share one callback, which rebuilds the color choosers for the current question and type
 * and relays out the owner's chart list. save writes the question, the type and the chooser colors
 * back into that same ChartConfig and returns it, so load must run before save.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ChartEditor extends ScrollablePanel {

	private final AutoSizeComboBox questionBox;

	private final AutoSizeComboBox chartTypeBox;

	private final ScrollablePanel colorPanel;

	/**
	 * Holds one chooser per pie slice, or a single one for bars; save reads their colors in this
	 * order.
	 */
	private final List<ColorChooserPanel> colorChoosers = new ArrayList<>();
	/**
	 * Set by load, then changed in place by rebuildSlices and save.
	 */
	private ChartConfig config;
	final ChartsPanel owner;

	public ChartEditor(ChartsPanel owner, int index) {
		super(new LC().wrapAfter(2));
		this.owner = owner;
		// The header numbers charts from 1, so index 0 shows as #1.
		add(ComponentFactory.createLabel(HtmlTags.wrapHtml(HtmlTags.wrapH3("Diagramm #%d".formatted(index + 1)))), new CC().spanX());
		CC left = new CC().sizeGroupX("labels").alignY("top");
		add(ComponentFactory.createLabel("Frage"), left);
		questionBox = new AutoSizeComboBox(this::onQuestionChanged);
		// Any item that is not a Frage, such as the null entry that leads the list, shows the
		// prompt; question labels are stripped of markup and shortened to 80 characters.
		questionBox.setItemFormatter(item -> {
			if (item instanceof Frage f) {
				String strippedText = MarkupFormatter.stripAllMarkup(f.getLabel(Language.CANONICAL_LANGUAGE));
				return Stuff.abbreviate(strippedText, 80);
			}
			return "(Bitte wählen)";
		});
		add(questionBox, new CC().growX());

		add(ComponentFactory.createLabel("Diagramm"), left);
		// Uses the same callback as the question box, so changing the chart type also rebuilds the
		// color choosers.
		chartTypeBox = new AutoSizeComboBox(this::onQuestionChanged, ChartType2.values());
		add(chartTypeBox);

		add(ComponentFactory.createLabel("Farben"), left);
		colorPanel = new ScrollablePanel(new LC().wrapAfter(1));
		add(colorPanel);
	}

	private void onQuestionChanged() {
		// The choosers are rebuilt first, then the enclosing chart list is revalidated and
		// repainted so the new rows appear.
		rebuildSlices(config, (Frage) questionBox.getSelectedItem());
		owner.chartPanel.revalidate();
		owner.chartPanel.repaint();
	}

	void load(ChartConfig config, List<Frage> questions) {
		// Assigned before the boxes are filled and selected, so any callback those calls trigger
		// already sees this config.
		this.config = config;
		questionBox.addItems(questions);
		Frage question = config.getQuestion();
		// A null question or chart type leaves that box's selection as it is after the items are
		// added.
		if (question != null) {
			questionBox.setSelectedItem(question);
		}
		ChartType2 chartType = config.getChartType();
		if (chartType != null) {
			chartTypeBox.setSelectedItem(chartType);
		}
	}

	private void rebuildSlices(ChartConfig config, @Nullable Frage question) {
		// Without a question the type box is disabled and the color panel stays empty.
		chartTypeBox.setEnabled(question != null);
		colorPanel.removeAll();
		if (question == null) {
			return;
		}

		colorChoosers.clear();
		if (chartTypeBox.getSelectedItem() == ChartType2.PIE) {
			List<String> options = answerLabels(question);

			// Stored colors are dropped when their count differs from the number of answers; for
			// example, three saved colors against a five-option question are discarded before the
			// five choosers read their colors.
			if (options.size() != config.getColorCount()) {
				config.setColors((List<String>) null);
			}

			for (int i = 0; i < options.size(); i++) {
				ColorChooserPanel chooser = new ColorChooserPanel();
				colorChoosers.add(chooser);
				Color color = config.getColor(i, options.size());
				chooser.setLabelAndColor(options.get(i), color);
			}
		}
		if (chartTypeBox.getSelectedItem() == ChartType2.BARS) {
			// Bars use a single chooser, and a stored list that does not hold exactly one color is
			// discarded first.
			if (config.getColorCount() != 1) {
				config.setColors((List<String>) null);
			}
			ColorChooserPanel chooser = new ColorChooserPanel();
			colorChoosers.add(chooser);
			chooser.setLabelAndColor("Balken", config.getColor(0, 0));
		}
		// A chart type other than pie or bars arrives here with no choosers, which leaves the
		// color panel empty.
		colorChoosers.forEach(colorPanel::add);
	}

	/**
	 * Only multiple-choice and scaled questions have labels here; ChartsPanel offers only those
	 * types, and any other type throws.
	 */
	private List<String> answerLabels(@NotNull Frage question) {
		if (question.isMcChoice()) {
			return question.getRenderedValues(Language.CANONICAL_LANGUAGE);
		}
		if (question.isScaled()) {
			return question.getScale().buildOptionValues(Language.CANONICAL_LANGUAGE, true);
		}
		throw new IllegalStateException("not implemented for " + question.getType().getName());
	}

	ChartConfig save() {
		config.setQuestion((Frage) questionBox.getSelectedItem());
		config.setChartType((ChartType2) chartTypeBox.getSelectedItem());
		// An unset chooser becomes an empty string, so each saved color keeps the same index as
		// its slice.
		List<String> colors = StreamEx.of(colorChoosers)
				.map(ColorChooserPanel::getColor)
				.map(c -> {
					if (c == null) {
						return "";
					}
					return Stuff.colorToHex(c);
				})
				.toList();
		config.setColors(colors);
		return config;
	}

}
