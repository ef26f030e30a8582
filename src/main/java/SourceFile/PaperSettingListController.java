/*
 * Builds and drives the list of paper questionnaire settings shown next to the settings editor,
 * together with its toolbar. The constructor wires a vetoable selection model, a selection
 * listener and a right-click handler to the list. getToolbarItems then creates each button with an
 * action listener and an applicability checker, and every one of them holds this controller as its
 * owner. These helpers share its state: host is saved to before actions, vetoed records whether
 * the editor refused the last selection change, and selectionEnabled lets programmatic selection
 * changes pass without a veto or refresh. reloadSettings and listWithDefaults fill the model for a
 * questionnaire kind.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class PaperSettingListController {
	static final Logger logger = Logger.getLogger(PaperSettingListController.class.getName());

	protected static final ImageIcon evalIcon = IconLoader.loadIconSized(
			"pqsevaldefault", SwingHelpers.TINY_ICON_SIZE);

	protected static final ImageIcon areaIcon = IconLoader.loadIconSized(
			"pqsareadefault", SwingHelpers.TINY_ICON_SIZE);

	private JPanel panel;

	/**
	 * Swing list showing the model; its selected values feed the toolbar checks and the button
	 * actions.
	 */
	FormattedList<PaperSettings2, PaperSettingListModel> list;

	NewPaperSettingDialog newDialog;

	PaperSettingListModel model;

	private FormField[] toolbarItems;

	/**
	 * The button listeners reuse these single task and dialog instances on every click.
	 */
	ClearSettingsTask clearAction = new ClearSettingsTask(this);

	DuplicateSettingsTask duplicateAction = new DuplicateSettingsTask(this);

	PaperQuestionnaireXmlExporter exportAction = new PaperQuestionnaireXmlExporter();

	PaperQuestionnaireImportDialog importAction = new PaperQuestionnaireImportDialog();

	/**
	 * Settings editor. Most listeners call its saveToQuestionnaire before acting, and the veto
	 * guard reads its getErrorMessage.
	 */
	PaperQuestionnaireSettingsEditor host;

	/**
	 * Set by the veto guard when the editor reports an error. While it is true, setSettings and
	 * right clicks do nothing, and the selection listener skips the model refresh.
	 */
	boolean vetoed;

	/**
	 * When false, the veto guard allows any change and the selection listener ignores events. Code
	 * that changes the selection itself clears it for the duration.
	 */
	boolean selectionEnabled = true;

	/**
	 * Kind of questionnaire the list is for. It must be set before getToolbarItems, because the
	 * preview job and the set-as-standard button depend on it.
	 */
	QuestionnaireKind settingType;

	public PaperSettingListController(final PaperQuestionnaireSettingsEditor host,
			final PaperSettingListData modelData) {
		this.host = host;
		model = new PaperSettingListModel();
		model.setData(modelData);

		list = new FormattedList<PaperSettings2, PaperSettingListModel>(model);
		list.setCellRenderer(new PaperSettingCellRenderer());

		// Selection changes go through the veto guard first, which can veto them while the editor
		// reports an error.
		VetoableListSelectionModel selectionModel = new VetoableListSelectionModel();
		selectionModel.addVetoListener(new SelectionVetoGuard(this));
		list.setSelectionModel(selectionModel);
		list.addListSelectionListener(new SelectionChangeListener(this));

		panel = new ScrollablePanel(new LC().minWidth(String.valueOf(250)).wrapAfter(1).insetsAll(
				"0"));

		JScrollPane pane = GuiFactory.createScrollPane();
		pane.setViewportView(list);

		panel.add(pane, new CC().grow().push());

		addMouseHandler();

		// The dialog's submit listener adds the created setting to this list and selects it.
		newDialog = new NewPaperSettingDialog();
		newDialog.setSubmitListener(new NewSettingSubmitListener(this));

	}

	public void setSettingType(final QuestionnaireKind settingType) {
		this.settingType = settingType;
	}

	void refreshItems() {
		updateItems(true);
	}

	/**
	 * With verify, each toolbar item recomputes its enabled state from the current selection
	 * through its checker; without verify, every item is disabled. Before getToolbarItems has
	 * built the items, nothing happens.
	 */
	public void updateItems(final boolean verify) {
		if (toolbarItems != null) {
			if (verify) {
				final List<PaperSettings2> selected = getSelectedSettings();
				for (FormField item : toolbarItems) {
					item.updateEnabledStateFromDependency(selected);
				}
			} else {
				for (FormField item : toolbarItems) {
					item.setEnabled2(false);
				}
			}
		}
	}

	protected void enableSelection() {
		selectionEnabled = true;

	}

	protected void disableSelection() {
		selectionEnabled = false;
	}

	public JComponent getPanel() {
		return panel;
	}

	public void setSettings(final List<PaperSettings2> settings) {
		// While the editor has vetoed a selection change, the list keeps its current content.
		if (vetoed) {
			return;
		}
		list.clearSelection();
		model.setSettings(settings);
	}

	public FormField[] getToolbarItems() {
		// Built once and cached. Later calls return the same array, so settingType or project
		// changes after the first call do not change the buttons.
		if (toolbarItems == null) {
			final ArrayList<FormField> items = new ArrayList<FormField>();
			items.add(createNewItem());
			items.add(FormField.SMALL_GAP);
			items.add(createImportItem());
			items.add(createExportItem());
			items.add(FormField.SMALL_GAP);
			items.add(createDuplicateItem());
			items.add(createClearItem());
			items.add(FormField.SMALL_GAP);
			items.add(createPreviewItem());
			items.add(FormField.SMALL_GAP);
			// The set-as-standard button exists only for normal questionnaires outside the root
			// project.
			if (this.settingType == QuestionnaireKind.NORMAL
					&& !Application.getProject().equals(Area2.getRoot())) {
				items.add(createSetAsStandardItem());
			}

			// The set-default button is left out while the special mode is active.
			if (!Application.isSpecialModeActive()) {
				items.add(createSetDefaultItem());
			}

			toolbarItems = items.toArray(new FormField[items.size()]);
		}

		return toolbarItems;
	}

	private IconButton2 createSetAsStandardItem() {

		IconButton2 but = new IconButton2("tb_set_as_standard", Messages.getString(
				"pqsettings.set.as.default.tt"));

		but.addActionListener(new SetAsDefaultActionListener(this));

		but.setApplicabilityChecker(new SetAsDefaultAvailabilityCheck(this));
		return but;
	}

	private IconButton2 createNewItem() {

		IconButton2 but = new IconButton2("tb_new_paper_questionnaire_setting",
				"neue Papierfragebogeneinstellung");
		but.addActionListener(new NewSettingActionListener(this));
		return but;
	}

	private IconButton2 createExportItem() {

		IconButton2 but = new IconButton2("tb_export",
				"Papierfragebogeneinstellung(en) in Datei exportieren");
		but.addActionListener(new ExportActionListener(this));
		but.setApplicabilityChecker(new ExportAvailabilityCheck(this));
		return but;
	}

	private IconButton2 createImportItem() {

		importAction.setTargetList(this);

		IconButton2 but = new IconButton2("tb_import",
				"Papierfragebogeneinstellung aus Datei importieren");
		but.addActionListener(new ImportActionListener(this));
		but.setApplicabilityChecker(new AlwaysApplicableCheck(this));
		return but;
	}

	void showContextMenu(final Point point) {
		final List<PaperSettings2> selected = getContextSettings();
		final List<ValueAccessor<List<PaperSettings2>>> actions = getContextActions();
		if (actions != null && !actions.isEmpty()) {
			GuiFactory.showContextMenu(actions, selected, point, list);
		}
	}

	private List<PaperSettings2> getContextSettings() {

		return null;
	}

	private List<ValueAccessor<List<PaperSettings2>>> getContextActions() {
		final List<ValueAccessor<List<PaperSettings2>>> actions = new ArrayList<ValueAccessor<List<PaperSettings2>>>(
				3);
		return actions;
	}

	private void addMouseHandler() {
		list.addMouseListener(new RightClickListener(this));

	}

	/**
	 * locationToIndex gives -1 for an empty list, and then nothing is selected. The row index is
	 * returned in either case.
	 */
	int selectRowAt(final MouseEvent e) {
		int row = list.locationToIndex(e.getPoint());
		if (row >= 0) {
			list.setSelectedIndex(row);
		}
		return row;
	}

	/**
	 * True only when the clicked row belongs to the current, possibly multiple, selection, which
	 * lets a right click on a selected row keep the whole selection.
	 */
	boolean isRowSelectedAt(final MouseEvent e) {
		int row = list.locationToIndex(e.getPoint());
		if (row >= 0) {
			int[] selected = list.getSelectedIndices();
			if (selected == null) {
				return false;
			}
			for (int col : selected) {
				if (col == row) {
					return true;
				}
			}
		}
		return false;
	}

	public void selectSetting(final PaperSettings2 pqSettings) {
		selectSettings(Arrays.asList(pqSettings));
	}

	/**
	 * Finds each given setting in the model by an equal, non-null setting id, not by identity, and
	 * selects those rows. For example, with model ids [4, 7, 9] and given ids 9 and 5, active
	 * becomes [2, 4]; the 4 is count + 1, which lies outside the list.
	 */
	public void selectSettings(final List<PaperSettings2> pqSettings) {
		disableSelection();

		LogUtil.logList(pqSettings, logger, "pqSettings");
		int[] active = new int[pqSettings.size()];
		int instance = -1;

		List<PaperSettings2> settings = getSettings();
		int count = settings.size();
		for (PaperSettings2 temp : pqSettings) {
			for (int x = 0; x < count; x++) {
				Integer instanceIndex = settings.get(x).getSettingId();
				Integer check = temp.getSettingId();
				if (instanceIndex != null && check != null && instanceIndex.equals(check)) {
					// Matches fill active from the front, so the slots of unmatched settings are
					// always at the end.
					instance++;
					active[instance] = x;
					break;
				}
			}
		}

		// point unmatched slots past the end of the list
		int posMasked = count + 1;
		for (int i = instance + 1; i < active.length; i++) {
			active[i] = posMasked;
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Setting active:");
			int index = 0;
			for (int i : active) {
				logger.log(Level.FINE, "#" + (index++) + ": " + i);
			}
		}

		// Selection handling is on only while setSelectedIndices runs, so the veto guard and the
		// selection listener see this change but not the scrolling and repaint after it.
		enableSelection();
		list.setSelectedIndices(active);
		disableSelection();
		if (active.length > 0) {
			list.ensureIndexIsVisible(active[0]);
		}
		list.revalidate();
		list.repaint();

		// Re-enabled at the end so that later user clicks are handled again.
		enableSelection();
		model.refresh();
	}

	public List<PaperSettings2> getSettings() {
		return model.getSettings();
	}

	public List<PaperSettings2> getSelectedSettings() {
		LinkedList<PaperSettings2> ret = new LinkedList<PaperSettings2>();
		// An empty model yields an empty list, even if the Swing list still reports selected
		// values.
		if (getSettings().isEmpty()) {
			return ret;
		}
		for (PaperSettings2 selected : list.getSelectedValuesList()) {
			// The prompt row genericDefault, which listWithDefaults adds, is never returned as a
			// selected setting.
			if (selected != null && selected != PaperSettings2.genericDefault) {
				ret.add(selected);
			}
		}
		return ret;
	}

	public PaperSettings2 getSelectedSetting() {
		final List<PaperSettings2> selectedSettings = getSelectedSettings();
		// Null unless exactly one setting remains after getSelectedSettings has dropped the prompt
		// row and nulls.
		if (selectedSettings.size() != 1) {
			return null;
		}
		return selectedSettings.get(0);
	}

	private IconButton2 createClearItem() {
		IconButton2 but = new IconButton2("tb_clear", "Einstellung(en) löschen");
		but.addActionListener(new ClearActionListener(this));

		but.setApplicabilityChecker(new ClearAvailabilityCheck(this));
		return but;
	}

	private IconButton2 createDuplicateItem() {
		IconButton2 but = new IconButton2("tb_duplicate_item", "Einstellung(en) duplizieren");
		but.addActionListener(new DuplicateActionListener(this));
		but.setApplicabilityChecker(new DuplicateAvailabilityCheck(this));
		return but;
	}

	private IconButton2 createSetDefaultItem() {
		String tt = null;

		// The tooltip mentions a system-wide default only when the current project is the root.
		if (Application.getProject().equals(Area2.getRoot())) {
			tt = "Die Werte dieser Einstellung als systemweite Vorgabe für neue Papierfragebogeneinstellungen setzen";

		} else {
			tt = "Die Werte dieser Einstellung als Vorgabe für neue Papierfragebogeneinstellungen setzen";
		}

		IconButton2 but = new IconButton2("tb_set_default", tt);
		but.addActionListener(new SetDefaultActionListener(this));
		but.setApplicabilityChecker(new SetDefaultAvailabilityCheck(this));
		return but;
	}

	private IconButton2 createPreviewItem() {
		PaperPreviewAction job;

		// Normal questionnaires preview with a RowReader or PaperPreviewAction depending on the
		// product edition; other kinds use CodePlanSheetExport.
		if (settingType == QuestionnaireKind.NORMAL) {
			if (Initializer.isQuestorPro()) {
				job = new RowReader();
			} else {
				job = new PaperPreviewAction();
			}

		} else {
			job = new CodePlanSheetExport();
		}

		IconButton2 but = new IconButton2("tb_preview_paper_sheet_settings",
				"Vorschau erzeugen");
		but.addActionListener(new PreviewActionListener(this, job));
		but.setApplicabilityChecker(new PreviewAvailabilityCheck(this));
		return but;
	}

	/**
	 * Refills the list for the kind and keeps the previously single-selected setting selected if
	 * the new list still contains it by equals. Otherwise the first entry is selected. If
	 * setSettings was skipped because of a veto, this selection is applied to the old content.
	 */
	public void reloadSettings(final QuestionnaireKind pqKind) {
		// retrieve selected setting (for use later...)
		final PaperSettings2 current = getSelectedSetting();
		final List<PaperSettings2> settings = listWithDefaults(pqKind);

		PaperSettings2 defaultSetting = null;
		if (!settings.isEmpty()) {
			defaultSetting = settings.get(0);
		}

		setSettings(settings);

		if (current == null || !settings.contains(current)) {
			if (defaultSetting != null) {
				selectSetting(defaultSetting);
			}
		} else {
			selectSetting(current);
		}
	}

	/**
	 * The settings of the kind, followed by the prompt row and the default setting of the project
	 * (or, failing that, of the root) when there is one.
	 */
	static List<PaperSettings2> listWithDefaults(final QuestionnaireKind pqKind) {
		// Example: if the kind has settings A and B and the project has default D, the result is
		// A, B, prompt, D; with no default anywhere it stays A, B.
		final List<PaperSettings2> settings = pqKind.getTypes();

		List<PaperSettings2> fakeList = new ArrayList<PaperSettings2>();

		// search for the default setting of the project
		PaperSettings2 qcDefault = PaperSettings2.findDefaultSetting(Application.getProject(), pqKind);
		// check also global
		if (qcDefault == null && !Application.getProject().equals(Area2.getRoot())) {
			// The root's default is used only when the current project is not the root and has no
			// default of its own.
			qcDefault = PaperSettings2.findDefaultSetting(Area2.getRoot(), pqKind);
		}

		// now add found setting
		if (qcDefault != null) {
			fakeList.add(qcDefault);
		}

		// check if lists contains elements
		if (!fakeList.isEmpty()) {
			// if there are elements add the prompt and the elements
			settings.add(PaperSettings2.genericDefault);
			settings.addAll(fakeList);
		}
		return settings;
	}

	public QuestionnaireKind getSettingType() {
		return settingType;
	}
}
