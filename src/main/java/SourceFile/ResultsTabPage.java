/*
 * Perspective for evaluation reports, with six tabs each reached through a toggle button:
 * overview, announcement, histogram, personal results, sample solution and distractor analysis.
 * The tabs are built once in the constructor and given the configured background. getSubtitle
 * checks the lock, exam errors, answers, the grading key and missing free-text points in that
 * order, and returns the first problem it finds.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

public class ResultsTabPage extends ToggleButtonPerspective {
	private AbstractView tabGroups[][];
	private NoPrintDialog gradingKeyAction;

	public ResultsTabPage() {
		super();

		SampleSolutionTab sampleSolutionTab = new SampleSolutionTab();
		PersonalResultPanel statsTab = new PersonalResultPanel();
		ChartPrintPanel histoTab = new ChartPrintPanel();
		ResultAnnouncementTab announcementTab = new ResultAnnouncementTab();
		InternalOverviewPanel overviewTab = new InternalOverviewPanel();
		DistractorAnalysisTab distractorAnalysisTab = new DistractorAnalysisTab();
		// The order here must match getButtonKey's index mapping, because button keys are chosen
		// by position.
		tabGroups = new AbstractView[][] { { overviewTab }, { announcementTab },  { histoTab }, {statsTab }, { sampleSolutionTab }, {distractorAnalysisTab } };
		for (AbstractView[] group : tabGroups) {
			for( AbstractView tab: group) {
				tab.setBackground( Application.getConfig().getBackgroundColor() );
				// In Swing, a component's background colour is only painted when it is opaque.
				tab.setOpaque( true );
			}
		}
	}

	@Override
	protected AbstractView[][] getViewGroups() {
		return tabGroups;
	}

	@Override
	protected int getButtonCount() {
		return tabGroups.length;
	}

	@Override
	protected String getHeaderText() {
		return null;
	}

	@Override
	protected String getButtonKey( int index ) {
		// Any index from 5 upward falls through to the distractor key; for example, index 2 gives
		// the histogram key.
		String kk = 
				index==0 ? "but_internal_overview" :
			index==1 ?	"but_result_announcement" : index==2 ? "but_histogram" :
				index==3 ? "but_personal_results": index==4 ? "but_sample_solution" : "but_distractors";
		return kk;
	}
	
	@Override
	public String getKey() {
		return "klaus_icon_auswertung";
	}

	@Override
	public String getShortTitle() {
		return getTitle();
	}

	@Override
	public String getDescription() {
		return Messages.getString( "klausresult.ti.text" );
	}

	@Override
	public String getTitle() {
		return Messages.getString( "klausresult.ti.text" );
	}

	@Override
	public void refresh() {
		super.refresh();
		ScoreCache.clearCache();
	}

	@Override
	public String getDescription2() {
		if (! KlausApplication.areExamResultsAvailable()) {
			return Messages.getString( "klausreport.er.noresultaccess" );
		} else {
			return super.getDescription2();
		}
	}
	
	@Override
	public String getSubtitle() {
		if (KlausApplication.isReportsPerspectiveLocked() && !KlausApplication.addLockedPerspective(getShortTitle())) {
			return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER";
		}
		String erm = KlausApplication.checkExamErrors();
		if (erm != null) {
			return erm;
		} else if (!KlausApplication.hasAnswersForAnyParticipant()) {
			return Messages.getString( "klausreport.er.noactivationnoresults" );
		} else if (GradingSchema.isGradingKeyInvalid()) {
			// The dialog action is created once and reused. It runs each time an invalid key is
			// found, and the returned locked-perspective text then keeps the page closed without
			// an error dialog.
			if (gradingKeyAction == null) {
				gradingKeyAction = new NoPrintDialog( Messages.getString( "klausreport.er.ti.grading.key.invalid" ), Messages.getString( "klausreport.er.grading.key.invalid" ), GradeSchemaPerspective.class );
			}
			ActionRunner.execute( gradingKeyAction );
			return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER";
		} else if (Initializer.isFeatureAllowed( Feature.ONLINE_PORTAL ) && !FreeTextScoringPanel2.loadAnswersByQuestion().isEmpty()) {
			return Messages.getString( "klausreport.er.noactivationmissingftpoints" );
		}
		// A null return lets the perspective open.
		return null;
	}

}
