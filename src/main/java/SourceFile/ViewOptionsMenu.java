/*
 * Builds the view menu of display toggles, a median-or-mean choice and an entry that opens the
 * question selection dialog. Each toggle change is persisted to Config under a fixed key. Once a
 * DisplayController is set, each change is also pushed to it as a fresh DisplayOptions, after
 * which each item is enabled only if the controller supports its key. Saved state is loaded at the
 * end of construction, and setDisplayController pushes it immediately.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class ViewOptionsMenu extends JMenu {
	private final JCheckBoxMenuItem showReferenceItem, showCountItem, showNonResponseItem, showPercentItem,
			showDivergenceItem;
	private final JMenuItem selectQuestionsItem;
	private final QuestionSelectionDialog2 dialog;
	private final JRadioButtonMenuItem medianItem, meanItem;
	/**
	 * Null until setDisplayController runs; until then pushSettings does nothing, so changes are
	 * only persisted.
	 */
	private DisplayController displayController;

	public ViewOptionsMenu(QuestionSelectionDialog2 dialog) {
		super("Ansicht");
		this.dialog = dialog;
		
		showReferenceItem = new JCheckBoxMenuItem("Vergleichsgruppe anzeigen");
		showReferenceItem.setMnemonic('V');
		add(showReferenceItem);
		
		showCountItem = new JCheckBoxMenuItem("Gesamtzahl der Antworten (N) zeigen");
		showCountItem.setMnemonic('G');
		add(showCountItem);
		
		showNonResponseItem = new JCheckBoxMenuItem("Anzahl der Verweigerungen (Nz) zeigen");
		showNonResponseItem.setMnemonic('A');
		add(showNonResponseItem);
		
		showPercentItem = new JCheckBoxMenuItem("Prozentwerte zusätzlich einblenden");
		showPercentItem.setMnemonic('P');
		add(showPercentItem);
		
		showDivergenceItem = new JCheckBoxMenuItem("Richtung der Abweichung einblenden");
		showDivergenceItem.setMnemonic('R');
		add(showDivergenceItem);
		
		addSeparator();
		
		JMenuItem resultsLabelItem = new JMenuItem("Fragenresultate werden dargestellt als");
		resultsLabelItem.setEnabled(false);
		add(resultsLabelItem);
		
		medianItem = new JRadioButtonMenuItem("Median und 1./3. Quartil");
		medianItem.setMnemonic('Q');
		add(medianItem);
		
		meanItem = new JRadioButtonMenuItem("Mittelwert und Standardabweichung");
		meanItem.setMnemonic('S');
		add(meanItem);

		addSeparator();

		selectQuestionsItem = new JMenuItem(SwingHelpers.appendEllipsis("Angezeigte Fragen auswählen"));
		selectQuestionsItem.addActionListener((e) -> ActionRunner.execute(dialog));
		selectQuestionsItem.setMnemonic('F');
		add(selectQuestionsItem);

		// The button group makes the two radio items exclusive, so choosing mean deselects median
		// and fires median's item listeners; that is why only medianItem carries listeners.
		ButtonGroup group = new ButtonGroup();
		group.add(medianItem);
		group.add(meanItem);
		// Each checkbox gets two action listeners: this one pushes the full current state to the
		// controller, and the SettingToggleListener below stores the checkbox's own flag.
		ActionListener listener = e -> pushSettings();
		showReferenceItem.addActionListener(listener);
		showCountItem.addActionListener(listener);
		showNonResponseItem.addActionListener(listener);
		showPercentItem.addActionListener(listener);
		showDivergenceItem.addActionListener(listener);
		medianItem.addItemListener(e -> {
			pushSettings();
		});

		showReferenceItem.addActionListener(new SettingToggleListener(showReferenceItem, "ddShowRef"));
		showCountItem.addActionListener(new SettingToggleListener(showCountItem, "ddShowN"));
		showNonResponseItem.addActionListener(new SettingToggleListener(showNonResponseItem, "ddShowNz"));
		showPercentItem.addActionListener(new SettingToggleListener(showPercentItem, "ddShowPercent"));
		showDivergenceItem.addActionListener(new SettingToggleListener(showDivergenceItem, "ddShowDivergence"));

		// Item events fire on both selection and deselection, so this stores the label of
		// whichever radio item is now selected as the saved choice.
		medianItem.addItemListener(e -> Config.setString("ddMeanMedian", medianItem.isSelected()
				? "Median und 1./3. Quartil"
				: "Mittelwert und Standardabweichung"));

		// Runs after all listeners are attached. setSelected fires no action events, so loading
		// the checkboxes writes nothing back, and any median item event here finds no controller
		// yet.
		loadSettings();
	}

	private void loadSettings() {
		showReferenceItem.setSelected(Config.getBoolean("ddShowRef"));
		showCountItem.setSelected(Config.getBoolean("ddShowN"));
		showNonResponseItem.setSelected(Config.getBoolean("ddShowNz"));
		showPercentItem.setSelected(Config.getBoolean("ddShowPercent"));
		showDivergenceItem.setSelected(Config.getBoolean("ddShowDivergence"));
		// Only the exact mean label selects mean; any other stored value selects median.
		boolean useMean = "Mittelwert und Standardabweichung".equals(Config.getString("ddMeanMedian"));
		meanItem.setSelected(useMean);
		medianItem.setSelected(!useMean);
	}

	public void onFilterChanged(QuestionnaireFilter filter) {
		
	}

	private void pushSettings() {
		if (displayController != null) {
			DisplayOptions options = new DisplayOptions();
			options.setShowReference(showReferenceItem.isSelected());
			options.setShowCount(showCountItem.isSelected());
			options.setShowNonResponses(showNonResponseItem.isSelected());
			options.setShowPercent(showPercentItem.isSelected());
			options.setShowDivergence(!medianItem.isSelected());
			displayController.applyOptions(options);
			// Enablement is re-evaluated on every push, using the same keys that name the Config
			// settings.
			showReferenceItem.setEnabled(displayController.isSupported("ddShowRef"));
			showCountItem.setEnabled(displayController.isSupported("ddShowN"));
			showNonResponseItem.setEnabled(displayController.isSupported("ddShowNz"));
			showPercentItem.setEnabled(displayController.isSupported("ddShowPercent"));
			showDivergenceItem.setEnabled(displayController.isSupported("ddShowDivergence"));
			meanItem.setEnabled(displayController.isSupported("ddMeanMedian"));
			medianItem.setEnabled(displayController.isSupported("ddMeanMedian"));
		}
	}

	public void setDisplayController(DisplayController displayController) {
		this.displayController = displayController;
		// Pushes right away, so the new controller receives the current menu state and the items
		// are enabled to match it.
		pushSettings();
	}

	public void registerListener(RefreshListener listener) {
		dialog.setListener(listener);
	}

	public void setSelectEnabled(boolean enabled) {
		selectQuestionsItem.setEnabled(enabled);
	}
}
