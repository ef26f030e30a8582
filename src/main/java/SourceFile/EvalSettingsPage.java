/*
 * Shows the parameter table for the chosen evaluation result type and checks the entered settings
 * before the wizard moves on. createComponent picks a settings source from data.resultType and
 * wraps it in a ContentDialog, and onEnter refreshes that view once it exists. getErrorMessage2
 * reads the indicator selection and the options stored in the database, and returns a German
 * message for the first conflict it finds, or null. The step runs no task of its own.
 */
package SourceFile;

import java.awt.Component;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import net.miginfocom.layout.CC;

class EvalSettingsPage extends WizardStep<EvalResultSettings> {

	private Dialog dialog;

	EvalSettingsPage(Dialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Null until createComponent runs; onEnter checks this, so entering the step before the view
	 * exists does nothing.
	 */
	private ParamSettingsView settingsView;

	@Override
	public Component createComponent() {
		AbstractResultSource source;
		// Each result type maps to the singleton source whose parameters the table edits; an enum
		// constant without a case here reaches the default and throws.
		switch (data.resultType) {
		case EVALRESULT_DETAIL_ALL:
			source = WideDetailSettings.getInstance();
			break;
		case EVALRESULT_QM:
			source = IndicatorOverview.getInstance();
			break;
		case EVALRESULT_RANKING:
			source = RankingReport.getInstance();
			break;
		case EVALRESULT_FREETEXTS_BY_VA:
			source = FreeTextReportSettings.getInstance();
			break;
		default:
			throw new IllegalStateException("unknown result type");
		}
		settingsView = new ContentDialog(dialog, null, source);
		// The view is initialised, filled from the stored values and laid out, in that order,
		// before it is handed to the wizard.
		settingsView.initialize();
		settingsView.loadValues();
		settingsView.updateLayout();
		return settingsView;
	}

	@Override
	public void onEnter() {
		if (settingsView != null) {
			settingsView.refresh();
		}
	}

	@Override
	public CC getLayoutConstraints() {
		// Keeps the inherited constraints and adds a minimum width of 700.
		return super.getLayoutConstraints().minWidth("700");
	}

	@Override
	public ActionTask getAction() {
		// Null: this step only edits settings and contributes no task.
		return null;
	}

	@Override
	public String getTitle() {
		return "Auswertungseinstellungen ändern";
	}

	@Override
	public String getErrorMessage2() {
		// Only the indicator overview and the free-text report are checked; every other type
		// passes with null. The overview allows at most 25 columns, and count is what the messages
		// report as the columns needed once grouping merges indicators.
		if (data.resultType == EvalResultType.EVALRESULT_QM) {
			int count = data.countDistinctIndicators();
			Evaluation db = Application.getDatabase();
			if (!IndicatorOverview.isGroupingEnabled(db)) {
				// Example with grouping off: 30 selected indicators that merge into 20 columns get
				// the hint to turn grouping on or deselect 5, while 30 that still need 28 columns
				// get only the message to deselect 5.
				if (data.indicators.size() > 25
						&& count <= 25) {
					return "Im Indikatorüberblick können maximal 25 Indikatoren\n"
							+ "dargestellt werden, im Moment sind aber "
							+ data.indicators.size()
							+ " ausgewählt.\nWenn Sie die Option \"Nach Gruppierungsschlüssel zusammenfassen\" auf \"ja\" setzen,\n"
							+ "lassen sich die gewählten Indikatoren darstellen.\n"
							+ "Alternativ können Sie einen Schritt zurück gehen und dort\n"
							+ (data.indicators.size() - 25)
							+ " Indikatoren abwählen.";
				} else if (data.indicators.size() > 25) {
					return "Im Indikatorüberblick können maximal 25 Indikatoren\n"
							+ "dargestellt werden, im Moment sind aber "
							+ data.indicators.size()
							+ " ausgewählt.\nBitte gehen Sie einen Schritt zurück und wählen Sie dort\n"
							+ (data.indicators.size() - 25)
							+ " Indikatoren ab.";
				}
			} else if (count > 25) {
				return "Im Indikatorüberblick können maximal 25 Indikatoren\n"
						+ "dargestellt werden, im Moment wären aber für die "
						+ data.indicators.size()
						+ " gewählten\n"
						+ "Indikatoren trotz der Option \"Nach Gruppierungsschlüssel zusammenfassen\"\n"
						+ count
						+ " Spalten notwendig.\n"
						+ "Bitte gehen Sie einen Schritt zurück und wählen Sie dort genügend viele Indikatoren ab.";
			}
			// The stack diagram checks run only when its option is on and the mode is neither the
			// complete evaluation nor a specific selection. They require the plain reference value
			// option, a grouping key that is not blank after trimming, and at least one selected
			// indicator with that key.
			if ((data.groupMode != GroupMode.GROUP_COMPLETE_EVAL)
					&& (data.groupMode != GroupMode.GROUP_CHOOSE_SPECIFIC)
					&& StackDiagramSettings.stackDiaOption
							.getBoolean((TextStore) db)) {
				if (IndicatorOverview.referenceValueOption
						.getEnum((TextStore) db) != ReferenceValueType.VAL_REF_VALUE) {
					return "Damit die Stapelverteilung erstellt werden kann, muss bei "
							+ "\""
							+ IndicatorOverview.referenceValueOption
									.getDescription()
							+ "\"\n"
							+ "der Wert \""
							+ ReferenceValueType.VAL_REF_VALUE
									.getDisplayName()
							+ "\" gewählt sein.\n"
							+ "Bitte ändern Sie das oder wählen Sie die Stapelverteilung ab.";
				} else {
					String s2check = IndicatorGroup
							.normalizeKey(StackDiagramSettings.indicatorKeyOption
									.readValue(db));
					if (Messages.equalsCollated("", s2check.trim())) {
						return "Damit die Stapelverteilung erstellt werden kann, müssen Sie den "
								+ "Gruppierungsschlüssel des Indikators eingeben,\n"
								+ "der der Auswertung zugrundeliegt. Aktuell ist diese Einstellung leer, bitte tragen Sie\n"
								+ "dort den gewünschten Gruppierungsschlüssel ein oder wählen Sie die Stapelverteilung ab.";
					} else {
						// Collects the selected indicators whose key matches the normalized one
						// loosely; the raw list is cast back to Indicator below.
						List list = new ArrayList();
						for (Indicator item : data.indicators) {
							if (Messages.equalsLoosely(
									IndicatorGroup.getIndicatorKey(item),
									s2check)) {
								list.add(item);
							}
						}
						if (list.isEmpty()) {
							return "Damit die Stapelverteilung erstellt werden kann, müssen Sie den "
									+ "Gruppierungsschlüssel des Indikators eingeben,\n"
									+ "der der Auswertung zugrundeliegt. Aktuell ist dort \""
									+ s2check
									+ "\" eingestellt; im vorigen\n"
									+ "Schritt haben Sie aber keinen Indikator gewählt, der diesen Gruppierungsschlüssel hat.\n"
									+ "Bitte tragen Sie den gewünschten Gruppierungsschlüssel ein oder\n"
									+ "wählen Sie die Stapelverteilung ab.";
						} else {
							// The first match supplies the reference value and maximum deviation
							// that every match must approximately equal; a null in either is
							// reported on the first pass, before any comparison.
							Double refVal = ((Indicator) list.get(0))
									.getRefValue();
							Double maxDiff = ((Indicator) list.get(0)).getMaxDiff();
							for (Indicator item : (List<Indicator>) list) {
								if ((refVal == null) || (maxDiff == null)) {
									return "Damit die Stapelverteilung erstellt werden kann, muss der Indikator "
											+ "einen Referenzwert haben.\n"
											+ "Das ist im Moment nicht der Fall, bitte vergeben Sie im"
											+ " Katalogdesigner einen Referenzwert.";
								}
								if (!(Indicator.approxEquals(refVal
										.doubleValue(), item.getRefValue()) && Indicator
										.approxEquals(maxDiff.doubleValue(), item
												.getMaxDiff()))) {
									return "Sie haben mehrere Indikatoren mit dem Gruppierungsschlüssel \""
											+ s2check
											+ "\"\n ausgewählt. Diese können in der Stapelverteilung gemeinsam\n"
											+ "ausgewertet werden, aber nur, wenn Referenzwert und maximale Abweichung\n"
											+ "gleich sind. Das ist derzeit nicht der Fall. Bitte ändern Sie das im\n"
											+ "Katalogdesigner, wählen Sie im vorigen Schritt andere Indikatoren oder\n"
											+ "wählen Sie die Stapelverteilung ab.";
								}
							}
						}
					}
				}
			}
		} else if (data.resultType == EvalResultType.EVALRESULT_FREETEXTS_BY_VA) {
			Evaluation ev = Application.getDatabase();
			boolean includeFix = FreeTextReportSettings.includeOtherAnswers
					.getBoolean((TextStore) ev);
			FreeTextSelection fts = FreeTextReportSettings.selectedFreeTextQuestions
					.getEnum((TextStore) ev);
			// A free-text report needs at least one source: either other answers are included or
			// the free-text selection is not NONE.
			if (!includeFix && (fts == FreeTextSelection.NONE)) {
				return "Sie müssen entweder Freitextfragen oder Sonstiges-Anworten berücksichtigen, um einen\n"
						+ "Freitextreport zu erzeugen. Bitte ändern Sie die Einstellungen in dieser Tabelle.";
			}
		}
		return null;
	}
}
