/*
 * Tabbed print perspective that builds one settings page per exam layout and keeps each tab's
 * toggle button in step with that page's warning. All pages share an enable condition that is
 * always true and a clear condition that holds only while no answers exist. With ONLINE_PORTAL
 * allowed, only the non-integrated IntegratedSettingsPage is offered. Otherwise the PDF form,
 * split and matrix tabs follow it, plus the fixed answer sheet tab in the extended version.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class SettingsTabsPanel extends PrintExamPerspective {

	private JComponent header;
	private boolean compact;

	public SettingsTabsPanel(final PreviewMode variant) {
		this(variant, false);
	}

	public SettingsTabsPanel(final PreviewMode variant, final boolean compact) {
		this.compact = compact;
		final PrintCondition enableCondition = (() -> true);
		final PrintCondition clearCondition = (() -> !AnswerDao.anyExist());
		final List tabs = new ArrayList<>();
		tabs.add(new IntegratedSettingsPage(false, enableCondition, clearCondition, variant));
		if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
			setQuestionnaires(tabs);
		} else {
			tabs.add(new PdfFormSettingsPage(enableCondition, clearCondition, variant));
			tabs.add(new SplitPagePanel(false, enableCondition, clearCondition, variant));
			tabs.add(new MatrixSettingsPage(false, enableCondition, clearCondition, variant));
			if (KlausMain.isExtendedVersion()) {
				tabs.add(new FixedAnswerSheetExam(false, enableCondition, clearCondition, variant));
			}
			setQuestionnaires(tabs);
		}
	}

	@Override
	protected ScrollablePanel createSidebar() {
		// Compact mode replaces the sidebar with an empty, horizontally growing label; on Mac it
		// also uses no insets or gaps.
		if (compact) {
			final ScrollablePanel panel = new ScrollablePanel(
					DesktopIntegration.isMac() ? new LC().insetsAll("0").gridGap("0", "0")
							: new LC().insetsAll("0").gridGap("10", "5"));
			panel.add(new JLabel(), new CC().growX().pushX());
			return panel;
		}
		return super.createSidebar();
	}

	@Override
	protected JComponent createContent() {
		// Kept so that getHeader can return it; it is null until createContent has run.
		header = super.createContent();
		return header;
	}

	public JComponent getHeader() {
		return header;
	}

	/**
	 * Saves the settings of the shown tab.
	 */
	public void save() {
		final AbstractView view = getActiveView();
		// Only ResultPrintTab views have sections to save; any other active view is left as it is.
		if (view instanceof ResultPrintTab) {
			((ResultPrintTab) view).saveSections();
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		// Assumes the toggle buttons and questionnaires line up index for index. A tab with a
		// warning is disabled and shows the warning as its tooltip; otherwise it shows its regular
		// tooltip.
		for (int i = 0, n = toggleButtons.length; i < n; i++) {
			final JToggleButton tgl1 = toggleButtons[i];
			final String warning = questionnaires.get(i).getWarning();
			tgl1.setEnabled(warning == null);
			if (warning != null) {
				tgl1.setToolTipText(warning);
			} else {
				tgl1.setToolTipText(questionnaires.get(i).getTooltip());
			}
		}
	}
}
