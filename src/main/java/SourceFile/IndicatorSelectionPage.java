/*
 * Wizard step for picking indicators. onEnter loads indicators grouped by question group, flattens
 * them into data.indicators in sorted group order and records each indicator's group.
 * getErrorMessage2 checks the current selection. getAction stores the selection and regroups it
 * into data.indicatorsByGroup using the map built in onEnter, so onEnter must run before
 * getAction.
 */
package SourceFile;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class IndicatorSelectionPage extends WizardStep<EvalResultSettings> {
	/**
	 * Starts as an empty TreeMap, so a first entry with a result type other than EVALRESULT_QM
	 * shows no indicators.
	 */
	private SortedMap<FragenkatalogQuestionCatalog, List<Indicator>> groupedIndicators = new TreeMap<>();
	private IndicatorTable indicatorSelector = new IndicatorTable(null, true);
	private HashMap<Indicator, FragenkatalogQuestionCatalog> indicatorToGroup;

	public IndicatorSelectionPage() {
	}

	@Override
	public Component createComponent() {
		return indicatorSelector.getComponent();
	}

	@Override
	public String getErrorMessage2() {
		// Checks the full list loaded in onEnter, not the selection.
		if(data.indicators.isEmpty())
			return "Keine Indikatoren gefunden.";
		// Indicators are counted by distinct key, and up to 25 keys are allowed. With 30 distinct
		// keys selected, the message asks the user to deselect 5.
		int count = IndicatorGroup.countDistinctKeys(indicatorSelector.getSelectedIndicators());
		if(count == 0)
			return "Bitte mindestens einen Indikator wählen";
		else if(count > 25)
			return "Es sind höchstens 25 Indikatoren auf einmal auswertbar, bitte " + (count - 25) + " abwählen.";
		else
			return null;
	}

	@Override
	public ActionTask getAction() {
		data.indicators = indicatorSelector.getSelectedIndicators();
		data.indicatorsByGroup = new HashMap<>();
		for(Indicator indicator: data.indicators) {
			// The group comes from the map built in onEnter. An indicator missing from that map is
			// filed under a null key, which HashMap accepts.
			FragenkatalogQuestionCatalog group = indicatorToGroup.get(indicator);
			List<Indicator> groupIndicators = data.indicatorsByGroup.get(group);
			if(groupIndicators == null) {
				groupIndicators = new ArrayList<>();
				data.indicatorsByGroup.put(group, groupIndicators);
			}
			groupIndicators.add(indicator);
		}
		return null;
	}

	@Override
	public String getTitle() {
		return "Indikatoren wählen";
	}

	@Override
	public void onEnter() {
		super.onEnter();
		Evaluation evaluation = Application.getDatabase();
		// Only EVALRESULT_QM fills groupedIndicators; for other types the previous value stays,
		// and on first entry it is empty.
		switch(data.resultType) {
			case EVALRESULT_QM:
				groupedIndicators = IndicatorOverview.mapQuestionsByGroup(evaluation);
				break;
		}

		// The list and the group map are rebuilt on each entry, so returning to this page does not
		// add indicators twice.
		data.indicators = new ArrayList<>();
		indicatorToGroup = new HashMap<>();
		ArrayList<FragenkatalogQuestionCatalog> groups = new ArrayList<>();
		for(Map.Entry<FragenkatalogQuestionCatalog, List<Indicator>> item: groupedIndicators.entrySet()) {
			groups.add(item.getKey());
		}
		// Groups are sorted by their natural ordering, so data.indicators lists all indicators of
		// one group before those of the next.
		Collections.sort(groups);
		for(FragenkatalogQuestionCatalog group: groups) {
			List<Indicator> indicatorsInGroup = groupedIndicators.get(group);
			data.indicators.addAll(indicatorsInGroup);
			for(Indicator indicator: indicatorsInGroup) {
				indicatorToGroup.put(indicator, group);
			}
		}
		indicatorSelector.setIndicators(groupedIndicators);
	}
}
