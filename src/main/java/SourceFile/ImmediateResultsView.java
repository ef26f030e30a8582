/*
 * Tabbed view that groups the result-page settings and the chart editors.
 */
package SourceFile;

import java.util.List;

public class ImmediateResultsView extends TabbedView {

	private List<AbstractView> tabs;

	@Override
	public String getFinishError() {
		return "Sofortauswertungen";
	}

	@Override
	public String getAction() {
		return "Sofortauswertungen";
	}

	@Override
	public String getTitleKey() {
		return "Sofortauswertungen";
	}

	@Override
	protected String isShowErrorDialog() {
		return "Sofortauswertungen konfigurieren";
	}

	@Override
	public String getIconName() {
		return "immediate_results";
	}

	@Override
	public List<? extends AbstractView> getTabs() {
		// Created once, with the result page first and the charts second; the same immutable list
		// and tab instances are returned afterwards.
		if (tabs == null) {
			tabs = List.of(new ResultPageSection(), new ChartsPanel());
		}
		return tabs;
	}

}
