/*
 * Settings page for the detailed evaluation export, filled from DetailEvaluationSettings for the
 * current evaluation and stored under detailResultsSetting.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Einstellungen für den Export der detaillierten Auswertungen
 */
public class DetailEvaluationSettings2 extends AbstractSettingsPage {
	public DetailEvaluationSettings2() {
		super(PortalAccountSettings.detailResultsSetting, DetailEvaluationSettings.getInstance().collectSettings(Application.getDatabase()));
	}

	@Override
	protected StateChangeListener createRowFormat() {
		return reportContext -> DetailEvaluationExporter.getInstance().getValidations(context, List.of(), reportContext);
	}

	@Override
	protected List<Setting2> getExcludedItems() {
		// The output directory is always hidden; the original-data setting is hidden as well
		// unless the PLAUSI feature is allowed.
		List<Setting2> settings = new ArrayList<>();
		settings.add(DetailEvaluationSettings.outputDirectory);
		if (! Initializer.isFeatureAllowed(Feature.PLAUSI)) {
			settings.add(DetailEvaluationSettings.originalData);
		}
		return settings;
	}

	@Override
	public String getIconName() {
		return "settings_detail_evaluation";
	}

}
