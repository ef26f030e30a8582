/*
 * Tab that lists one ChartEditor for each chart configuration of the current evaluation. refresh
 * rebuilds the editors from the database and gives each one the same list of questions. reload has
 * each editor save its config and writes the resulting list back to the database in the same
 * order.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import one.util.streamex.StreamEx;

public class ChartsPanel extends AbstractView {

	private final List<ChartEditor> charts = new ArrayList<>(5);

	/**
	 * Package-visible so that each ChartEditor can relay it out after changing its color choosers.
	 */
	final ScrollablePanel chartPanel = new ScrollablePanel(new LC().wrapAfter(1));

	@Override
	protected String isShowErrorDialog() {
		return "Diagramme";
	}

	@Override
	protected JComponent createContent() {
		return ComponentFactory.createScrollPane((Component) chartPanel);
	}

	@Override
	protected MigLayout createLayout() {
		return new MigLayout(new LC().fill().insetsAll("0").gridGap("0", "0"));
	}

	@Override
	public String getFinishError() {
		return "Diagramme";
	}

	@Override
	public String getTitleKey() {
		return "Diagramme";
	}

	@Override
	public String getIconName() {
		return "settings";
	}

	@Override
	public String getAction() {
		return "Sofortauswertungen konfigurieren";
	}

	@Override
	public void refresh() {
		// Collects the scaled or multiple-choice questions from every block, led by a null entry
		// that the editors show as the prompt to choose.
		final List<Frage> questions = StreamEx.of(Application.getDatabase().getQuestionBlocks())
				.flatMap(b -> b.getQuestions().stream())
				.filter(this::isChartable)
				.prepend((Frage) null)
				.toList();

		// The old editors are removed first, so repeated refreshes do not stack them.
		chartPanel.removeAll();
		charts.clear();
		List<ChartConfig> chartConfigs = Application.getDatabase().getChartConfigs();
		for (int i = 0; i < chartConfigs.size(); i++) {
			ChartConfig config = chartConfigs.get(i);
			ChartEditor chartEditor = new ChartEditor(this, i);
			charts.add(chartEditor);
			chartEditor.load(config, questions);
			chartPanel.add(chartEditor);
		}
	}

	private boolean isChartable(Frage q) {
		return q.isScaled() || q.isMcChoice();
	}

	@Override
	public void reload() {
		List<ChartConfig> configs = StreamEx.of(charts)
				.map(ChartEditor::save)
				.toList();
		Application.getDatabase().setChartConfigs(configs);
	}

}
