/*
 * A wizard step that lets the user choose the encoding, the delimiters and whether the first line
 * is skipped, and assign file columns to import columns while watching a preview. Entering the
 * step enqueues a CharsetDetectTask, which refills the data's header lines. When it finishes,
 * those lines are split, a column order is picked and the preview and choosers are updated on the
 * event thread. Encoding, first-line and column choices are held as SourcedValue objects, so a
 * lower-priority source such as a loaded preference never overwrites a user choice. The loading
 * flag keeps the listeners quiet while detection runs or while the code itself changes widgets.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.StreamEx;

import org.apache.commons.text.StrBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColumnAssignPanel<S extends ImportData<U, V>, U, V>
		extends
			WizardStep<S> {

	static final Logger			LOGGER	= Logger.getLogger(ColumnAssignPanel.class
												.getName());

	/**
	 * renderer for the value rows of the preview table
	 */
	static final FormattingCellRenderer	CELL_RENDERER	= new FormattingCellRenderer(true);

	/**
	 * the parent importState holding all data
	 */
	private final CsvImportTask2<S, U, V> importState;
	/**
	 * all columns available for assignment
	 */
	final List<ImportColumn<U, V>>		columns;

	/**
	 * dummy importColumn for none selection
	 */
	final ImportColumn<U, V>			noneColumn		= ImportColumn.unused();

	/**
	 * column choosers of the assign table
	 */
	final List<ColumnChooser>	choosers		= new ArrayList<>();
	final PreviewTableModel previewModel	= new PreviewTableModel(this);
	final PreviewTable previewTable;

	/**
	 * show current state to user
	 */
	private final JTextComponent		bodyHint		= new HintPane(
												"body{font-style:italic;}");

	/**
	 * currently selected columns
	 */
	private final SourcedValue<List<ImportColumn<U, V>>> savedColumns		= new SourcedValue(new ArrayList<ImportColumn<U, V>>());

	/**
	 * ignore first or not
	 */
	private final IgnoreFirstLineBox	ignoreFirstLineBox;
	private final SourcedValue<Boolean>	ignoreFirstLineState;
	/**
	 * encoding selection
	 */
	private final ValueComboBox2 encodingBox;
	private final JTextComponent		errorHint		= new HintPane(
												"body{font-style:italic;}");
	/**
	 * current encoding of the import file together with its source
	 */
	final SourcedValue<TextEncoding>			charsetState	= new SourcedValue(
												TextEncoding.getDefault());

	/**
	 * encoding and delimters
	 */
	private final CsvDelimiterPanel	charsetSelector;

	private final JTextComponent		boldHint		= new HintPane(
												"body{font-style:bold;color:red;}");
	/**
	 * Listeners act only while this is true. It is false from startDetection until the
	 * event-thread update after detection, and during programmatic updates of the encoding box.
	 */
	private final AtomicBoolean			loading			= new AtomicBoolean(
												false);

	private ScrollablePanel		panel;

	private boolean						firstRun		= true;


	public ColumnAssignPanel(final List<ImportColumn<U, V>> columns,
							 final CsvImportTask2<S, U, V> importState) {
		super();

		this.importState = importState;

		// Only importable, displayed columns can be chosen; each chooser offers these plus
		// noneColumn.
		this.columns = StreamEx.of(columns)	.filter(ImportColumn::isImportable)
																		.filter(ImportColumn::isDisplayed)
																		.toList();

		this.previewTable = new PreviewTable(this, this.previewModel);

		this.encodingBox = new ValueComboBox2();
		this.encodingBox.addItemListener(this::onStateChanged);

		this.ignoreFirstLineBox = new IgnoreFirstLineBox(this);
		this.ignoreFirstLineState = new SourcedValue<>(false);
		this.ignoreFirstLineBox.setChangeListener(this::onIgnoreFirstLineToggled);

		this.charsetSelector = new EncodingSelector(this);
		this.charsetSelector.addChangeListener(this::onEncodingChanged);

	}


	@Override
	public String getTitle() {
		return Messages.getString("importfile.it.assign.columns");
	}


	public String getHeaderText() {
		final StrBuilder ret = new StrBuilder(HtmlTags.wrapParagraph(Messages.getString("importfile.he.text")));
		final String extraHint = getExtraHint();
		// The extra paragraph is appended only when getExtraHint returns non-empty text.
		if (!Stuff.isEmpty(extraHint, true)) {
			ret.append(HtmlTags.wrapParagraph(extraHint));
		}
		return ret.toString();
	}


	@Override
	public CC getLayoutConstraints() {
		// MigLayout width as min:preferred:max.
		return new CC().push().grow().width("500:600:2000");
	}


	@Override
	public boolean isVisibleOnEnter() {
		return false;
	}


	@Override
	public Component createComponent() {

		// Built once and reused on later calls, so the widgets keep their state between visits.
		if (this.panel == null) {
			this.panel = new ScrollablePanel(new LC().wrapAfter(1));
			this.panel.setOpaque(false);

			// encoding and delimiters
			final ScrollablePanel pCharset = new ScrollablePanel();
			pCharset.setOpaque(false);
			this.charsetSelector.layoutInto(pCharset);
			this.panel.add(pCharset);

			// additional markup
			this.panel.add(this.boldHint, new CC().hideMode(2));

			this.panel.add(GuiFactory.createLabel2(Messages.getString("importfile.text.encoding")),
													new CC().gapTop("unrel").split(2));
			this.panel.add(this.encodingBox);

			this.panel.add(this.errorHint, new CC().hideMode(2));
			this.panel.add(this.ignoreFirstLineBox, new CC().gapTop("unrel"));
			this.panel.add(this.bodyHint, new CC().hideMode(2));

			addExtraComponents(this.panel);

			this.panel.add(GuiFactory.createScrollPane(this.previewTable),	new CC().grow()
																				.push()
																				.minHeight("200")
																				.maxHeight("300"));
		}

		return this.panel;
	}


	protected void addExtraComponents(final ScrollablePanel panel) {
		// noop
	}


	void startDetection() {
		// Blocks the widget listeners until onDetectionFinished turns them back on, so changes
		// made by the run itself do not start another run.
		this.loading.set(false);
		// Cleared so that the lines read in onDetectionFinished hold only what this run passes to
		// data.addHeader.
		this.data.clearHeaders();

		final ImportCsvTask task = new CharsetDetectTask(this, this.data::addHeader);
		task.setFinishedListener(this::onDetectionFinished);
		ActionRunner.enqueueAction(task);
	}


	private void onEncodingChanged() {
		// Changes made while detection runs or while widgets are updated from code are ignored.
		if (!this.loading.get()) {
			return;
		}
		final String error = this.charsetSelector.getValidationError();
		this.boldHint.setText(error);
		// A new detection starts only when the selector reports no validation error; otherwise the
		// error is shown in red.
		if (error == null) {
			startDetection();
		}
	}


	private void onIgnoreFirstLineToggled() {
		if (!this.loading.get()) {
			return;
		}
		// Stored as USER so that later guesses and loaded preferences cannot replace the user's
		// choice.
		this.ignoreFirstLineState.setValue(ValueSource.USER, this.ignoreFirstLineBox.isSelected());
		startDetection();
	}


	protected String getExtraHint() {
		return null;
	}


	@Override
	public String getErrorMessage2() {

		// 1) check if charset and delimiters are valid
		final String fieldErrors = this.charsetSelector.getValidationError();
		if (fieldErrors != null) {
			return fieldErrors;
		}

		// 2) check if required columns are selected
		final List selectedColumns = getSelectedColumns();
		// Required means a column that is not editable and not chosen by any chooser. With
		// non-editable columns A and B and only A chosen, the list is [B], which gives the
		// single-column message.
		final List<String> requiredColumns = StreamEx.of(this.columns)	.filterBy(ImportColumn::isEditable,
																							false)
																			.filterBy(selectedColumns::contains,
																						false)
																			.map(ImportColumn::getTitle)
																			.toList();

		String ret = null;
		if (requiredColumns.size() == 1) {
			ret = String.format("<p>Die Spalte \"%s\" muss im Import enthalten sein!</p>",
								requiredColumns.get(0));
		}

		else if (requiredColumns.size() > 1) {
			ret = String.format("<p>Folgende Spalten müssen im Import enthalten sein:</p>%s",
								HtmlTags.bulletList(null, requiredColumns));
		}

		return ret;
	}


	@Override
	public void onEnter() {
		// Delimiter and encoding preferences are loaded only on the first entry, before the first
		// detection, so that later visits keep the current choices.
		if (this.firstRun) {
			this.firstRun = false;
			this.charsetSelector.loadFromPreferences();
			loadEncodingPreference();
		}
		this.startDetection();
	}


	private void onDetectionFinished() {
		this.loading.set(false);
		updateEncodingHint();

		// Each header line is split with the current column and text delimiters; a line with an
		// unclosed quote is left out of the preview, the import reports it.
		final List<String[]> rows = StreamEx.of(this.data.getHeaderNames())	.map(this::splitLine)
																			.nonNull()
																			.toList();

		// With no lines there is nothing to assign, but the listeners are re-enabled so the user
		// can change the encoding or delimiters and try again.
		if (rows.isEmpty()) {
			this.bodyHint.setText("Keine Daten.");
			SwingUtilities.invokeLater(() -> this.loading.set(true));
			return;
		}

		// Runs before the first row is removed, because header matching reads the first row.
		final String hint = initSelectedColumns(rows);
		this.bodyHint.setText(hint);

		if (shouldIgnoreFirstLine()) {
			rows.remove(0);
			LOGGER.log(Level.FINE, "removed first row");
		}


		this.previewModel.setRows(rows);

		// Choosers and the table are Swing widgets, so they are updated on the event thread, and
		// the listeners are enabled only after that update is done.
		SwingUtilities.invokeLater(() -> {
			this.ignoreFirstLineBox.setSelectedSilently(this.ignoreFirstLineState.getValue());
			applyColumns(this.savedColumns.getValue());

			this.previewTable.refreshColumns();
			this.loading.set(true);
		});

	}


	protected void beforeColumnChange() {
	};

	/* --- detection --- */


	private boolean shouldIgnoreFirstLine() {
		// When the column order came from a GUESS or higher source, the first line is taken as a
		// header, unless the user has already decided otherwise.
		if (this.savedColumns.getValueFrom(ValueSource.GUESS).isPresent()) {
			this.ignoreFirstLineState.setIfAllowed(ValueSource.GUESS, true);
		}

		// The stored preference applies only while nothing above LOAD has set the value, for
		// example not after the GUESS above.
		if (this.ignoreFirstLineState.canBeSetBy(ValueSource.LOAD)) {
			final String loadedValue = readPreference("user.ign1.csvline");
			if (loadedValue != null) {
				this.ignoreFirstLineState.setValue(ValueSource.LOAD, Boolean.parseBoolean(loadedValue));
			}
		}
		return this.ignoreFirstLineState.getValue();

	}


	private void updateEncodingHint() {
		// A DETECTED encoding gets a tooltip, which disables the box below. This keeps the user
		// from choosing a USER value that could not overwrite DETECTED.
		if (this.charsetState.isSetBy(ValueSource.DETECTED)) {
			setEncodingHint("aus Datei erkannt", "Zeichensatz automatisch erkannt.");
		}
		else if (this.charsetState.isSetBy(ValueSource.GUESS)) {
			setEncodingHint(null, "Zeichensatz automatisch ermittelt. Bitte prüfen Sie das Ergebnis.");
		}
		else if (this.charsetState.isSetBy(ValueSource.LOAD)) {
			setEncodingHint(null,
							"Zuletzt verwendeter Zeichensatz geladen. Bitte prüfen Sie das Ergebnis.");
		}
		else {
			setEncodingHint((String) null, (String) null);
		}
	}


	private void setEncodingHint(final String toolTip, final String hint) {
		SwingUtilities.invokeLater(() -> {
			// The listeners are paused so that setSelectedItem does not look like a user choice to
			// onStateChanged; the previous state is restored afterwards.
			final boolean wasLoading = this.loading.getAndSet(false);

			this.encodingBox.setEnabled(toolTip == null);
			this.encodingBox.setToolTipText(toolTip);
			this.errorHint.setText(hint);
			this.encodingBox.setSelectedItem(this.charsetState.getValue());

			this.loading.set(wasLoading);
		});
	}


	/**
	 * Hook, empty here, called with the first split row before the column order is chosen.
	 */
	public void onPreviewRow(final List<ImportColumn<U, V>> columns,
							 final String[] values) {

	}

	/**
	 * calculate selected columns by a) values of the parsed file, b) preferences
	 * values
	 *
	 * @param rows
	 * @return
	 */
	@Nullable
	private String initSelectedColumns(final List<String[]> rows) {

		// The caller returns early on an empty list, so rows.get(0) below always has an element.
		if (rows != null && !rows.isEmpty()) {
			onPreviewRow(this.columns, rows.get(0));
		}

		// A user order is kept and only adjusted to the new rows.
		if (this.savedColumns.isSetBy(ValueSource.USER)) {
			ImportColumn.adjustColumns(this.savedColumns.getValue(), rows);
			return null;
		}

		// 1) import file columns
		if (this.ignoreFirstLineState.getValueFrom(ValueSource.USER)
									  .orElse(this.savedColumns.canBeSetBy(ValueSource.GUESS))) {
			// magic to detect columns found in the first line
			final List<ImportColumn<U, V>> tmp = ImportColumn.matchColumns(rows.get(0), this.columns);
			if (hasUsableOrder(tmp)) {
				ImportColumn.adjustColumns(tmp, rows);
				this.savedColumns.setValue(ValueSource.GUESS, tmp);
				return "Spaltenreihenfolge automatisch bestimmt.";
			}
		}

		// 2) try reusing columns sorting from last import
		if (this.savedColumns.canBeSetBy(ValueSource.LOAD)) {
			// Empty when there is no stored preference or no stored name matches, and such a list
			// fails hasUsableOrder, so the code falls through to the default.
			final List<ImportColumn<U, V>> tmp = loadColumns();
			ImportColumn.adjustColumns(tmp, rows);
			if (hasUsableOrder(tmp)) {
				this.savedColumns.setValue(ValueSource.LOAD, tmp);
				return "Zuletzt verwendete Spaltenreihenfolge geladen.";
			}
		}

		if (this.savedColumns.canBeSetBy(ValueSource.DEFAULT)) {
			// 3) otherwise just use the configured column order
			final List<ImportColumn<U, V>> list = new ArrayList<>(this.columns);
			ImportColumn.adjustColumns(list, rows);
			this.savedColumns.setValue(ValueSource.DEFAULT, list);
		}

		LOGGER.log(Level.SEVERE, "initSelectedCols failed");

		return null;
	}


	/**
	 * An order is usable only if at least one of its columns is importable.
	 */
	private static boolean hasUsableOrder(final List<? extends ImportColumn<?, ?>> cols) {
		return !cols.isEmpty() && StreamEx.of(cols).anyMatch(ImportColumn::isImportable);
	}


	@Nullable
	private String[] splitLine(final String row) {
		return Stuff.splitCsvLine(row, this.charsetSelector.getColumnDelimiter(),
									this.charsetSelector.getTextDelimiter());
	}


	@Override
	public ActionTask getAction() {
		// @formatter:off
		// - delimiters
		this.data.setSeparator(this.charsetSelector.getColumnDelimiter());
		this.data.setQuoteChar(this.charsetSelector.getTextDelimiter());
		this.data.setEscapeChar(this.charsetSelector.getDecimalSeparator2());
		this.charsetSelector.saveToPreferences();

		// - first line import
		final boolean skipFirst = this.ignoreFirstLineState.getValue();
		this.ignoreFirstLineState.setValue(ValueSource.USER, skipFirst);
		this.data.setSkipBlank(skipFirst);
		this.ignoreFirstLineBox.save();


		// - encoding
		final TextEncoding charset = this.charsetState.getValue();
		// A DETECTED encoding outranks USER and therefore stays DETECTED.
		this.charsetState.setIfAllowed(ValueSource.USER, charset);
		saveEncoding(charset);

		// - column assignment
		final List<ImportColumn<U, V>> colsTmp = getSelectedColumns();
		this.savedColumns.setValue(ValueSource.USER, colsTmp);
		this.data.setColumns(colsTmp);
		saveColumns(colsTmp);
		// @formatter:on

		this.importState.setReimport(true);

		return this.importState;
	}

	/*-------------------------
	 * - preferences handling -
	 -------------------------*/

	@NotNull
	String prefixedKey(final String key) {
		// Keys are qualified by the current data object, so this fails before data is set.
		Objects.requireNonNull(this.data, "can only be called after the state is known");
		return this.data.qualifiedKey(key);
	}


	private String readPreference(final String key) {
		return Config.get(prefixedKey(key));
	}


	private void saveEncoding(final TextEncoding charset) {
		Config.put(prefixedKey("user.text_encoding"), charset.getCharsetName());
	}


	private void loadEncodingPreference() {
		// try loading preference values
		final String encodingFromPref = readPreference("user.text_encoding");

		if (encodingFromPref != null) {
			final TextEncoding fromName = TextEncoding.fromCharset(Charset.forName(encodingFromPref));
			// Unknown encodings are logged and fall through to the default below.
			if (fromName != null) {
				this.charsetState.setValue(ValueSource.LOAD, fromName);
				return;
			}
			LOGGER.log(Level.SEVERE, "unknown charset in preferences: " + encodingFromPref);
		}
		this.charsetState.setValue(ValueSource.DEFAULT, TextEncoding.getDefault());
	}


	private void saveColumns(final List<ImportColumn<U, V>> columnList) {

		// Stored as titles joined by "#", for example "Name#Date", which loadColumns splits again.
		final String value = StreamEx.of(columnList)	.map(ImportColumn::getTitle)
														.joining("#");

		final String key = prefixedKey("columns");
		Config.put(key, value);
		LOGGER.log(Level.FINE, "saveColumnsToPreferences: key=" + key + ", value=" + value);
	}


	private List<ImportColumn<U, V>> loadColumns() {

		final String key = prefixedKey("columns");

		final String value = Config.get(key);

		if (value == null) {
			LOGGER.log(Level.FINE, "readColumnsFromPreferences: no pref for key " + key);
			return new ArrayList<>();
		}

		// A name with no matching column becomes noneColumn, so "Name#Foo" with no Foo column
		// loads as [Name column, none].
		final Function<String, ImportColumn<U, V>> byName = name -> StreamEx	.of(ColumnAssignPanel.this.columns)
																			.findFirst(col -> col.matchesName(name))
																			.orElse(ColumnAssignPanel.this.noneColumn);

		final List<ImportColumn<U, V>> casted = StreamEx.split(value, "#")	.map(byName)
																			.toList();

		LOGGER.log(Level.FINE,
				"readColumnsFromPreferences: " + StreamEx	.of(casted)
															.map(ImportColumn::getTitle)
															.joining(", "));

		// A list made only of none entries carries no order and is treated like a missing
		// preference.
		return casted.stream().allMatch(this.noneColumn::equals) ? new ArrayList<>() : casted;
	}


	/*------------------------------
	 * - column assignment handling -
	 ------------------------------*/

	protected List<ImportColumn<U, V>> getSelectedColumns() {
		// One entry per chooser, in table column order; an unassigned chooser gives noneColumn.
		return (List) StreamEx	.<ColumnChooser> of(ColumnAssignPanel.this.choosers)
						.sequential()
						.map(ColumnChooser::getSelected)
						.toList();
	}


	private void applyColumns(final List<ImportColumn<U, V>> colsTmp) {

		// The chooser count, and with it the table's column count, is made to equal the list
		// length before the values are applied by index.
		while (colsTmp.size() > this.choosers.size()) {// fix table structure
			this.choosers.add(new ColumnChooser(this));
		}

		while (colsTmp.size() < this.choosers.size()) {// fix table structure
			this.choosers.remove(this.choosers.size() - 1);
		}

		for (int i = 0; i < this.choosers.size(); i++) {
			final ColumnChooser chooser = this.choosers.get(i);
			// A chooser the user is working with is left alone. The loose title comparison avoids
			// re-selecting a column that is already shown.
			if (!chooser.isUserSelecting()) {
				final ImportColumn<U, V> newCol = colsTmp.get(i);
				if (!Messages.equalsLoosely(chooser.getSelected().getTitle(), newCol.getTitle())) {
					chooser.setSelected(newCol);
				}
			}
		}
	}


	private void onStateChanged(final ItemEvent e) {
		// A combo change fires both DESELECTED and SELECTED events; only the selection is handled,
		// and only outside detection runs.
		if (!this.loading.get() || e.getStateChange() != ItemEvent.SELECTED) {
			return;
		}

		final TextEncoding change = this.encodingBox.getSelectedValue();
		this.charsetState.setValue(ValueSource.USER, change);
		startDetection();
	}

	protected void afterColumnChange() {
	}

}
