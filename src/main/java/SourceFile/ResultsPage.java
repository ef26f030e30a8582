/*
 * Perspective showing the results table as a single tab. getSubtitle decides whether the page may
 * open: a non-null return blocks it. The locked-perspective text blocks it without an error
 * dialog, while exam errors and missing data give messages.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import javax.swing.JComponent;
import javax.swing.border.Border;

public class ResultsPage extends ViewPerspective {

	public ResultsPage() {
		super();
	}

	@Override
	public String getShortTitle() {
		return Messages.getString( "klausmain.bt.results" );
	}

	@Override
	protected JComponent createContent() {
		JComponent panel = super.createContent();
		panel.setBackground( Application.getConfig().getBackgroundColor() );
		return panel;
	}

	@Override
	protected Border createDefaultBorder() {
		return null;
	}
	
	@Override
	public void refresh() {
		// Disposing first makes each refresh start from released components instead of updating
		// the old ones.
		dispose();
		super.refresh();
	}

	@Override
	public String getDescription() {
		return null;
	}

	/**
	 * @return the key for this perspective
	 */
	@Override
	public String getKey() {
		return "klaus_icon_ergebnistabelle";
	}

	@Override
	public String getTitle() {
		return Messages.getString( "klausresult.ti" );
	}

	private AbstractView[][] tabs;

	@Override
	protected AbstractView[][] getViewGroups() {
		// Created once, so the same ResultsView2 instance is reused across refreshes.
		if (tabs == null) {
			AbstractView v1 = new ResultsView2();
			tabs = new AbstractView[][] { { v1 }};
		}
		return tabs;
	}
	
	@Override
	public String getSubtitle() {
		// Sentinel: blocks silently while locked by the results lock.
		if (KlausApplication.isResultsPerspectiveLocked() && !KlausApplication.addLockedPerspective(getShortTitle())) {
			return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER";
		}
		String erm = KlausApplication.checkExamErrors();
		if (erm != null) {
			return erm;
		} else if (Initializer.isFeatureAllowed( Feature.ONLINE_PORTAL )) {
			// With the online portal feature, only a remote database lets the page open; missing
			// free-text points only raise a dialog and do not block.
			if (!Application.getDatabase().isRemote()) {
				return Messages.getString( "klausresult.er.noactivationnoresults" );
			} else if (!FreeTextScoringPanel2.loadAnswersByQuestion().isEmpty()) {
				// free text points are still missing: warn, but do not block
				ComponentFactory.showTitledDialog( Messages.getString( "klausresult.freetext.points.missing.title" ), Messages.getString( "klausresult.freetext.points.missing.text" ) );
			}
		} else {
			// Without the portal feature, a local database also needs at least one stored answer
			// record.
			if (!AnswerDao.anyExist() && !Application.getDatabase().isRemote()) {
				return Messages.getString( "klausresult.er.noactivationnoquestionnaires" );
			}
		}
		return super.getSubtitle();
	}
}
