/*
 * Builds the upload tile: feature-gated option controls, an upload button and an archive button,
 * kept in step with the database and the processing status. refresh loads stored margins, cropping
 * and size limit into the controls, while saveSettings and reload write them back;
 * UploadActionListener reads the package-visible controls when the button is pressed. Cropping and
 * extra margins exclude each other through updateFilterState, driven by the checkbox and spinner
 * listeners. Stapel mode binds an upload to one course chosen from the eligible courses, which are
 * loaded through a callback the first time refresh runs.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.StreamEx;

public class UploadTilePanel extends AbstractTilePanel {

	private static final Logger LOGGER = Logger.getLogger(UploadTilePanel.class.getName());

	private JLabel optionsLabel;

	private ListenedCheckBox stapelCheckBox;

	private EmptyAwareComboBox<Course> eventCombo;

	private JLabel eventLabel;

	private SpinnerField topMarginSpinner;

	private SpinnerField bottomMarginSpinner;

	/**
	 * True until loadEvents first runs; that first call only starts course loading.
	 */
	private boolean firstLoad = true;

	/**
	 * Null unless the filter-questions feature is allowed; UploadActionListener passes its state
	 * to setMapped.
	 */
	ListenedCheckBox filterCheckBox;

	EmptyAwareComboBox<EmptySheetHandling> emptyHandlingCombo;

	/**
	 * Cropping option; null when isPseudonymSupported returns false. Its state is saved as the
	 * crop flag and passed to setOverwriteEnabled.
	 */
	ListenedCheckBox pseudonymCheckBox;

	/**
	 * Always created and filled with every ImageSizeLimit, even when not shown; the upload reads
	 * its selection as the size limit.
	 */
	AutoSizeComboBox compressionCombo;

	/**
	 * Null hides the size-limit row, leaves NONE selected and skips loading and saving the stored
	 * limit.
	 */
	private ImageSizeLimit compressionMode;

	private ActionButton archiveButton;

	private ActionButton uploadButton;

	private PaperCleanupDialog archiveOptions;

	/**
	 * May be null; BindingCheckDialog calls it after an upload finishes.
	 */
	ActionFinishedListener listener;

	public static final Color HIGHLIGHT_COLOR = new Color(195, 233, 249);

	public UploadTilePanel(ImageSizeLimit compressionMode, ActionFinishedListener listener) {
		this.compressionMode = compressionMode;
		this.listener = listener;
	}

	@Override
	public String getShortTitle() {
		return "Daten hochladen";
	}

	@Override
	protected JComponent createContent() {
		// wrapAfter(1) puts each component on its own row unless a split joins the next n; hidden
		// components, such as optionsLabel, collapse together with their gaps.
		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1).hideMode(2).fillX(), new AC().align("center"));

		optionsLabel = SwingHelpers.addFontLabel(panel, Messages.getString("generic.ti.options", new Object[] {}), true, UiConstants.TITLE_BOLD_FONT);
		if (Initializer.isFeatureAllowed(Feature.FILTER_QUESTIONS)) {
			filterCheckBox = GuiFactory.createOptionBox("Wegen Frageblock-Filterung irrelevante Antworten l\u00f6schen");
			panel.add(filterCheckBox, new CC().split(2));

			panel.add(GuiFactory.createButton("Gefilterte Antworten l\u00f6schen", "Wenn Ihr Fragebogen Fragebl\u00f6cke enth\u00e4lt, die durch Filterfragen oder Filterformeln gefiltert werden, " + "und diese Option aktiviert ist, dann werden beim \u00dcbertragen der Frageb\u00f6gen Antworten " + "aus Fragebl\u00f6cken, die aufgrund der gegebenen Antworten nicht relevant sind, gel\u00f6scht."));
		}

		// Always shown; its selected EmptySheetHandling becomes the action's mapping config.
		emptyHandlingCombo = new EmptyAwareComboBox<>(null, null, null);
		emptyHandlingCombo.setItemArray(EmptySheetHandling.values(), false);
		panel.add(emptyHandlingCombo, new CC().split(2));

		panel.add(GuiFactory.createButton("Behandlung von leeren Frageb\u00f6gen", "<p>Wenn ein Papierfragebogen keine Antworten enth\u00e4lt, gibt es zwei M\u00f6glichkeiten, " + "diesen Fall zu behandeln:</p>" + "<p><b>" + EmptySheetHandling.IGNORE.toString() + "</b><br>" + "Mit dieser Option wird der Fragebogen ignoriert und nicht als Bewertung eingef\u00fcgt.</p>" + "<p><b>" + EmptySheetHandling.INSERT_AS_EMPTY_RESULT.toString() + "</b><br>" + "Mit dieser Option wird der Fragebogen als eine leere Bewertung eingef\u00fcgt" + (Initializer.isQuestorPro() ? " und, wenn der Fragebogen einem pseudonymen oder bekannten Befragten zugeordnet ist, das entsprechende Pseudonym als verwendet markiert, so dass keine Bewertung mehr f\u00fcr dieses Pseudonym abgegeben werden kann" : "") + ".</p>"));

		// Stapel controls exist only with generic questionnaires, so stapelCheckBox and eventCombo
		// stay null otherwise and each later use checks stapelCheckBox first.
		if (Initializer.isFeatureAllowed(Feature.GENERIC_QUESTIONNAIRES)) {
			createStapelControls();
			panel.add(stapelCheckBox, new CC().split(2));

			panel.add(createStapelInfo());
			panel.add(eventLabel);
			panel.add(eventCombo, new CC().growX().minWidth("10"));
		}
		if (isPseudonymSupported()) {
			pseudonymCheckBox = GuiFactory.createOptionBox(ScanResolution.freetextAnswerCrop.getDescription());
			panel.add(pseudonymCheckBox, new CC().split(2));
			panel.add(GuiFactory.createButton(ScanResolution.freetextAnswerCrop.getDescription(), ScanResolution.freetextAnswerCrop.getTooltip()));
			// Checking passes true, which disables both margin spinners; unchecking passes null,
			// which enables every control and clears the tooltips.
			pseudonymCheckBox.addItemListener(event -> updateFilterState(event.getStateChange() == ItemEvent.SELECTED ? true : null));
		}

		// Both spinners are created even without the extra-border feature, because saveSettings,
		// refresh and the enable logic use them unconditionally; each ranges from 0 to its
		// setting's maximum.
		topMarginSpinner = GuiFactory.createNumberSpinner(0, ScanResolution.freetextAnswerExtraBorder.getMaxValue().intValue(), null);
		bottomMarginSpinner = GuiFactory.createNumberSpinner(0, ScanResolution.otherAnswerExtraBorder.getMaxValue().intValue(), null);

		if (Initializer.isFeatureAllowed(Feature.PAPER_FREETEXT_ANSWERS_EXTRA_BORDER)) {
			JLabel topMarginLabel = GuiFactory.createLabel2(ScanResolution.freetextAnswerExtraBorder.getDescription());
			JLabel topMarginUnitLabel = GuiFactory.createLabel2("mm");
			JSpinner topMarginUnwrapped = topMarginSpinner.getSpinner();
			panel.add(topMarginLabel, new CC().split(3).gapAfter("rel"));
			panel.add(topMarginUnwrapped, new CC().gapAfter("rel"));
			panel.add(topMarginUnitLabel);
			// Any nonzero margin passes false, which disables cropping; both back at 0 passes
			// null. Example: top 2, bottom 0 gives false.
			topMarginSpinner.setListener(event -> updateFilterState((topMarginSpinner.getInt() == 0 && bottomMarginSpinner.getInt() == 0) ? null : false));

			JLabel bottomMarginLabel = GuiFactory.createLabel2(ScanResolution.otherAnswerExtraBorder.getDescription());
			JLabel bottomMarginUnitLabel = GuiFactory.createLabel2("mm");
			JSpinner bottomMarginUnwrapped = bottomMarginSpinner.getSpinner();
			panel.add(bottomMarginLabel, new CC().split(3).gapAfter("rel"));
			panel.add(bottomMarginUnwrapped, new CC().gapAfter("rel"));
			panel.add(bottomMarginUnitLabel);
			bottomMarginSpinner.setListener(event -> updateFilterState((topMarginSpinner.getInt() == 0 && bottomMarginSpinner.getInt() == 0) ? null : false));
		}

		// The maximum size is pinned to the preferred size taken before any item is added.
		compressionCombo = GuiFactory.createActionBox((ValueChangeListener) null, ImageSizeLimit.COMPRESSED.label);
		compressionCombo.setMaximumSize(compressionCombo.getPreferredSize());
		for (ImageSizeLimit mode : ImageSizeLimit.values()) {
			compressionCombo.addItem(mode);
		}
		// Without a mode the combo stays off the panel but selects NONE, so uploads pass NONE's 0
		// bytes.
		if (compressionMode == null) {
			compressionCombo.setSelectedItem(ImageSizeLimit.NONE);
		} else {
			compressionCombo.setSelectedItem(compressionMode);
			panel.add(GuiFactory.createLabel2(ScanResolution.imageUploadMaxSize.getDescription()), new CC().split(3));
			panel.add(compressionCombo);
			panel.add(GuiFactory.createButton("TIFFs in der Datenbank", ScanResolution.imageUploadMaxSize.getTooltip()));
		}

		// Empty label used as a spacer up to 130 high.
		panel.add(new JLabel(), new CC().grow().maxHeight("130"));
		SwingHelpers.addFontLabel(panel, getStartText(), true, UiConstants.TITLE_BOLD_FONT);
		panel.add(GuiFactory.createLabel2(getReadyText()));

		uploadButton = GuiFactory.createButton(getUploadButtonText());
		uploadButton.addActionListener(new UploadActionListener(this));
		panel.add(uploadButton);

		archiveOptions = new PaperCleanupDialog(true);
		archiveButton = GuiFactory.createActionButton2(archiveOptions);
		panel.add(new JLabel(), new CC().grow().maxHeight("130"));
		SwingHelpers.addFontLabel(panel, "Archivieren", true, UiConstants.TITLE_BOLD_FONT);
		panel.add(GuiFactory.createLabel2("Hier k\u00f6nnen Sie die Scan- und Erkennungsdateien archivieren."));
		panel.add(GuiFactory.createLabel2("Danach k\u00f6nnen Sie, ohne Konflikte bef\u00fcrchten zu m\u00fcssen, den n\u00e4chsten Scan- und Erkennungsvorgang starten."));
		panel.add(archiveButton);

		return panel;
	}

	protected boolean isPseudonymSupported() {
		return true;
	}

	/**
	 * Called before every upload and from reload. Writes both margins; the crop flag only when the
	 * checkbox exists.
	 */
	void saveSettings() {
		Evaluation evaluation = Application.getDatabase();

		ScanResolution.freetextAnswerExtraBorder.saveValue(evaluation, topMarginSpinner.getInt());
		ScanResolution.otherAnswerExtraBorder.saveValue(evaluation, bottomMarginSpinner.getInt());

		if (pseudonymCheckBox != null) {
			ScanResolution.freetextAnswerCrop.saveEnabled((TextStore) evaluation, pseudonymCheckBox.isSelected());
		}
	}

	private void enableFields() {
		if (pseudonymCheckBox != null)
			pseudonymCheckBox.setEnabled(true);
		topMarginSpinner.getSpinner().setEnabled(true);
		bottomMarginSpinner.getSpinner().setEnabled(true);
	}

	/**
	 * Cropping and an extra border exclude each other: null enables everything,
	 * true means cropping is active, false means an extra border is set.
	 */
	private void updateFilterState(Boolean enabled) {
		if (enabled == null) {
			enableFields();
			updateTooltips(null);
			return;
		}

		// True enables the checkbox and disables the spinners; false does the reverse; the
		// tooltips then explain the blocked controls.
		if (pseudonymCheckBox != null)
			pseudonymCheckBox.setEnabled(enabled);
		topMarginSpinner.getSpinner().setEnabled(!enabled);
		bottomMarginSpinner.getSpinner().setEnabled(!enabled);
		updateTooltips(enabled);
	}

	/**
	 * Null clears all three tooltips; true explains on both spinners that answer images are
	 * cropped vertically; false explains on the checkbox that an extra border is set.
	 */
	private void updateTooltips(Boolean enabled) {
		String tipA = null;
		String tipB = null;
		String tipC = null;
		if (enabled == null) {
			// default
		} else if (enabled) {
			tipB = "Ein extra Rand um Freitextantworten ist nicht m\u00f6glich, weil die Antwortbilder vertikal beschnitten werden.";
			tipC = "Ein extra Rand um Sonstiges-Antworten ist nicht m\u00f6glich, weil die Antwortbilder vertikal beschnitten werden.";
		} else {
			tipA = "Ein Beschneiden der Antwortbilder ist nicht m\u00f6glich, weil ein extra Rand angegeben ist.";
		}
		if (pseudonymCheckBox != null)
			pseudonymCheckBox.setToolTipText(tipA);
		topMarginSpinner.setToolTipText(tipB);
		bottomMarginSpinner.setToolTipText(tipC);
	}

	/**
	 * These texts can be overridden; BindingCheckDialog also uses the upload button, single-sheet
	 * and done texts.
	 */
	protected String getUploadButtonText() {
		return "Hochladen starten";
	}

	protected String getStartText() {
		return "Hochladevorgang starten";
	}

	protected String getSingleSheetText() {
		return "Als Einzelseiten hochladen";
	}

	protected String getReadyText() {
		return "Der Hochladevorgang kann nun gestartet werden.";
	}

	protected String getDoneText() {
		return "Hochladen abgeschlossen";
	}

	@Override
	public void updateLabels() {
		super.updateLabels();

		// Upload controls are enabled only when at least one item is at READY_FOR_UPLOAD.
		boolean uploadReady = Application.getProcessingStatus().getCount(ProcessingStage.READY_FOR_UPLOAD) > 0;
		uploadButton.setEnabled(uploadReady);
		compressionCombo.setEnabled(uploadReady);
		if (stapelCheckBox != null) {
			stapelCheckBox.setEnabled(uploadReady);
			// The course combo follows the checkbox's enabled and selected states, so disabling
			// uploads also disables it.
			setStapelEnabled(stapelCheckBox.isEnabled() && stapelCheckBox.isSelected());
		}
		// A null problem enables archiving and clears the tooltip; otherwise the problem text
		// explains the disabled button.
		String problem = archiveOptions.checkPreconditions();
		archiveButton.setEnabled(problem == null);
		archiveButton.setToolTipText(problem);
	}

	private static Component createStapelInfo() {
		return GuiFactory.createButton("Stapelverarbeitung", "<html><h2>Stapelverfahren und automatisches Verfahren</h2>"

				+ "Standardm\u00e4\u00dfig wird das <i>automatische Verfahren</i> genutzt, d.h. einer eingescannten Seite wird anhand des "

				+ "aufgedruckten Barcodes die richtige Veranstaltung zugewiesen.<p>"

				+ "Falls Sie generische Frageb\u00f6gen nutzen, aber gerade das passende Deckblatt nicht zur Hand haben, m\u00fcssen Sie das "

				+ "<i>Stapelverfahren</i> aktivieren und im Men\u00fc unter dieser Ankreuzbox festlegen, welcher Veranstaltung "

				+ "(es werden nur die angezeigt, f\u00fcr die ein Deckblatt erzeugt wurde) die gerade erkannten "

				+ "Bewertungen zugeordnet werden sollen.</html>");
	}

	private void createStapelControls() {
		stapelCheckBox = GuiFactory.createOptionBox("Stapelverfahren aktivieren");
		eventLabel = GuiFactory.createLabel2("Veranstaltung w\u00e4hlen:");
		eventCombo = new EmptyAwareComboBox<>(null, "<bitte w\u00e4hlen>", "Keine Veranstaltung mit gedrucktem Deckblatt vorhanden");
		eventCombo.setEnabled(false);
		eventCombo.setItemFormatter(Course.fullNameFormatter);
		eventCombo.setMaximumSize(eventCombo.getPreferredSize());

		eventLabel.setForeground(UiConstants.DISABLED_GREY);

		// User clicks persist the choice under upload.activatestapel and enable or disable the
		// course combo.
		stapelCheckBox.addActionListener(event -> {
			boolean selected = stapelCheckBox.isSelected();
			Config.setBoolean("upload.activatestapel", selected);
			setStapelEnabled(selected);
		});

		// For a Swing check box, setSelected fires no action event, so restoring the saved state
		// neither rewrites the setting nor enables the combo; updateLabels and loadEvents do that
		// later.
		stapelCheckBox.setSelected(Config.getBoolean("upload.activatestapel"));
	}

	private void setStapelEnabled(boolean selected) {
		eventCombo.setEnabled(selected);
		if (selected) {
			eventLabel.setForeground(Color.BLACK);
		} else {
			eventLabel.setForeground(UiConstants.DISABLED_GREY);
		}
	}

	@Override
	public String getTitle() {
		return getShortTitle();
	}

	@Override
	public String getDescription() {
		return "Korrekte B\u00f6gen in das System hochladen";
	}

	@Override
	public String getKey() {
		return "zpaper_main_butt_upload";
	}

	@Override
	public void refresh() {
		super.refresh();

		Evaluation evaluation = Application.getDatabase();
		// Margins and the crop flag come from the current database each time the tile refreshes.
		topMarginSpinner.setValue(ScanResolution.freetextAnswerExtraBorder.loadValue((TextStore) evaluation));
		bottomMarginSpinner.setValue(ScanResolution.otherAnswerExtraBorder.loadValue((TextStore) evaluation));
		// Cleared first so the checkbox ends selected only when the stored crop flag is enabled.
		if (pseudonymCheckBox != null)
			pseudonymCheckBox.setSelected(false);
		// Stored cropping takes precedence and disables the margins even if they are nonzero;
		// otherwise nonzero margins disable cropping.
		if (pseudonymCheckBox != null && ScanResolution.freetextAnswerCrop.isEnabledIn((TextStore) evaluation)) {
			pseudonymCheckBox.setSelected(true);
			updateFilterState(true);
		} else if (topMarginSpinner.getInt() != 0 || bottomMarginSpinner.getInt() != 0) {
			updateFilterState(false);
		}

		if (compressionMode != null) {
			for (ImageSizeLimit mode : ImageSizeLimit.values()) {
				// The stored limit is matched as a decimal byte string, e.g. 102400 selects
				// COMPRESSED; with no match the selection stays.
				if (Long.toString(mode.getBytes()).equals(ScanResolution.imageUploadMaxSize.loadValue(evaluation))) {
					compressionCombo.setSelectedItem(mode);
					break;
				}
			}
		}
		// The options heading shows when the size limit, the stapel controls or the margin
		// controls are available.
		boolean visible = compressionMode != null || Initializer.isFeatureAllowed(Feature.GENERIC_QUESTIONNAIRES) || Initializer.isFeatureAllowed(Feature.PAPER_FREETEXT_ANSWERS_EXTRA_BORDER);
		optionsLabel.setVisible(visible);
		if (stapelCheckBox != null)
			loadEvents();
	}

	/**
	 * The first call only triggers loading of the courses and comes back here
	 * once they are available.
	 */
	private void loadEvents() {
		Evaluation evaluation = Application.getDatabase();
		if (firstLoad) {
			firstLoad = false;
			// firstLoad is cleared before the callback is registered, so the callback's call skips
			// this branch and fills the combo.
			Course.turboLoad(evaluation, this::loadEvents);
			return;
		}

		// Keeps only eligible courses, sorted by id number then name, and clears the selection so
		// stapel mode needs a fresh choice.
		List<Course> events = StreamEx.of(evaluation.getCourses()).remove(Course.IS_ELIGIBLE.negate()).toList();
		events.sort(new ItemComparator());
		eventCombo.setItemsList(events, true);
		eventCombo.setSelectedItem(null);

		setStapelEnabled(stapelCheckBox.isEnabled() && stapelCheckBox.isSelected());
	}

	@Override
	public void reload() {
		if (compressionMode != null) {
			// Stores the chosen limit's bytes as a decimal string, the form refresh matches; e.g.
			// ALL is stored as 5242880.
			ScanResolution.imageUploadMaxSize.saveValue(Application.getDatabase(), Long.toString(((ImageSizeLimit) compressionCombo.getSelectedItem()).getBytes()));
		}
		saveSettings();
		super.reload();
	}

	/**
	 * @see SourceFile.AbstractTilePanel#getSubtitle()
	 */
	@Override
	public String getSubtitle() {
		// A validation error from the processing status replaces the default subtitle.
		String status = Application.getProcessingStatus().getValidationError();
		if (status != null) {
			return status;
		}
		return super.getSubtitle();
	}

	/**
	 * Returns false only in stapel mode without a chosen course, after showing an error; otherwise
	 * sets the chosen course, or null when stapel mode is off, and returns true.
	 */
	boolean applyStapelEvent(UploadAction action) {
		if (stapelCheckBox != null && stapelCheckBox.isSelected()) {
			Course course = eventCombo.getSelectedValue();
			if (course != null) {
				action.setProject(course);
			} else {
				GuiFactory.showErrorDialog("Keine Veranstaltung gew\u00e4hlt, Stapelverfahren nicht m\u00f6glich.");
				return false;
			}
		} else {
			action.setProject((Course) null);
		}
		return true;
	}
}
