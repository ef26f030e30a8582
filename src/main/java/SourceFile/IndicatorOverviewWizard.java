/*
 * Produces the indicator overview through a wizard whose model starts with the overview result
 * type and the complete-evaluation grouping. The steps run from indicator selection to the
 * evaluation settings, then an optional language page, then the output settings. getAction reads
 * the database, builds the reports through IndicatorOverview, and hands them with the output
 * options to one ResultDocumentTask that is reused across calls.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Der Indikatorüberblickwizard
 */
public class IndicatorOverviewWizard extends ImportStepBase<EvalResultSettings> {

	@Override
	public String getName() {
		return "Indikatorüberblick erzeugen";
	}

	protected EvalResultSettings createSettings() {
		EvalResultSettings result = new EvalResultSettings(
				ParamSource.DB_PARAM);
		result.resultType = EvalResultType.EVALRESULT_QM;
		result.groupMode = GroupMode.GROUP_COMPLETE_EVAL;
		return result;
	}

	private ResultDocumentTask documentTask;

	private final EvalSettingsPage settingsPage;

	private final LanguageSelectionPage languagePage;

	private final OutputSettingsPage<EvalResultSettings> outputPage;

	private final IndicatorSelectionPage indicatorPage;

	IndicatorOverviewWizard() {
		super("Indikatorüberblick erzeugen");
		// The wizard itself is passed as the dialog that owns the settings table.
		settingsPage = new EvalSettingsPage(this);
		languagePage = new LanguageSelectionPage();
		outputPage = new OutputSettingsPage<>();
		indicatorPage = new IndicatorSelectionPage();
	}

	@Override
	protected WizardStep<EvalResultSettings> nextStep() {
		if (currentStep == indicatorPage) {
			return settingsPage;
		} else if (currentStep == settingsPage) {
			// The language page appears when the result type's first flag (the one supportsPdf
			// returns) is set or questionnaire translation is allowed; otherwise the settings lead
			// straight to output.
			if (model.resultType.isFlagOne()
					|| Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
				return languagePage;
			} else {
				return outputPage;
			}
		} else if (currentStep == languagePage) {
			return outputPage;
		}
		// Only the output page gets here, and there hasNextStep is false.
		throw new IllegalStateException("unknown step");
	}

	@Override
	protected WizardStep<EvalResultSettings> firstStep() {
		return indicatorPage;
	}

	@Override
	protected boolean hasNextStep() {
		return currentStep != outputPage;
	}

	@Override
	protected boolean isLastStep() {
		return currentStep == outputPage;
	}

	@Override
	public ActionTask getAction() {
		// Created on the first call and reconfigured on each later one.
		if (documentTask == null) {
			documentTask = new ResultDocumentTask();
		}
		Language language = model.evalLanguage;
		// Without a chosen language the canonical one is used for the reports and the file names.
		if (language == null) {
			language = Language.CANONICAL_LANGUAGE;
		}
		List<EvaluationSet> reports = null;
		LimitReachedException cause = null;
		try {
			Evaluation db = Application.getDatabase();
			BaseEvalData counts = BaseEvalData.create(db);
			switch (model.resultType) {
			case EVALRESULT_QM:
				reports = buildReports(db, language, counts);
				break;
			default:
				throw new IllegalStateException(
						"illegal resultType for Questor: " + model.resultType);
			}
		} catch (LimitReachedException e) {
			cause = e;
		}

		documentTask.configure(model.fileNamePattern,
				reports, cause,
				new TemplateFileNamer(model.getFileNamePattern(), language),
				model.outputFormats, Character.valueOf(model.csvSeparator),
				Character.valueOf(model.csvQuote),
				Character.valueOf(model.csvDecimal), language);
		return documentTask;
	}

	@Override
	protected WizardModel createModel() {
		return createSettings();
	}

	private List<EvaluationSet> buildReports(Evaluation evaluation,
			@NotNull Language language,
			@NotNull BaseEvalData voteCounts) throws LimitReachedException {
		IndicatorOverview qmReport = IndicatorOverview.getInstance();
		// A specific selection uses the chosen report templates; every other mode is turned into
		// an event scope first.
		if (model.groupMode == GroupMode.GROUP_CHOOSE_SPECIFIC) {
			return qmReport.createSelectedReport(evaluation,
					model.indicators, model.reportTemplates,
					language, voteCounts,
					model.reportSections);
		} else {
			return qmReport.createReports(evaluation, model.indicators,
					scopeFor(model.groupMode), language, voteCounts,
					model.reportSections);
		}
	}

	private static EventScope scopeFor(GroupMode mode) {
		// Only the complete evaluation and the three custom modes map to a scope; modes such as
		// GROUP_BY_CATEGORY throw.
		switch (mode) {
		case GROUP_BY_CUSTOM1:
			return EventScope.CUSTOM1;
		case GROUP_BY_CUSTOM2:
			return EventScope.CUSTOM2;
		case GROUP_BY_CUSTOM3:
			return EventScope.CUSTOM3;
		case GROUP_COMPLETE_EVAL:
			return EventScope.EVAL;
		default:
			throw new IllegalStateException("unknown grouping " + mode);
		}
	}
}
