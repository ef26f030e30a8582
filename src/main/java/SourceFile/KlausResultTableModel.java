/*
 * Table model for exam results that keeps one Course per row, sorted by ResultComparator2. It
 * builds the full set of available columns once, based on enabled features and active questions.
 * It then narrows and orders that set by the saved column configuration, inserting question
 * columns at a remembered position. Columns call back into getRow, findFrage and the static status
 * helpers to fill their cells. Toggling the question display flags, or calling rebuildColumns,
 * drops the cached columns so the next getColumns rebuilds them.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableCellRenderer;

/**
 * Model der Klausurergebnistabelle
 */
public class KlausResultTableModel extends ParticipantsTableModel {

	private static final Logger LOG = Logger.getLogger(KlausResultTableModel.class.getName()); //$NON-NLS-1$
	/**
	 * Renderer used for cells whose participant id fails isParticipantIdInvalid.
	 */
	static final TableCellRenderer ERROR_RENDERER = new FormattingCellRenderer(Color.BLACK, new Color(197, 110, 110), null, false);
	/**
	 * Mappers passed to ScoreCache point sums: positive values kept, negative values kept, and a
	 * count of zeros.
	 */
	static final IndexMapper POSITIVE_FILTER = new PositiveClamp();
	static final IndexMapper NEGATIVE_FILTER = new NegativeClamp();
	static final IndexMapper ZERO_FILTER = new ZeroIndicator();
	/**
	 * Shared by all model instances; each constructor registers it with ExamStructurePerspective.
	 */
	static final NumberCellRenderer CELL_RENDERER = new NumberCellRenderer();
	private static final Comparator<? super Course> RESULT_ORDER = new ResultComparator2();
	/**
	 * Exam model that GradeColumn uses to work out grades; taken from KlausApplication at
	 * construction.
	 */
	FragenkatalogQuestionCatalog gradeCalculator;
	/**
	 * When set, replaces each row's own permutation number in findFrage.
	 */
	private Integer groupId;
	/**
	 * Question highlighted by SelectedQuestionRenderer; setting it fires no table event.
	 */
	Frage selectedFrage;
	private boolean showQuestionNumbers = true;
	private boolean showQuestionLabels = true;

	public KlausResultTableModel(List<Course> list, boolean showQuestionNumbers, boolean showQuestionLabels) {
		super(list);
		gradeCalculator = KlausApplication.getExamModel();
		this.showQuestionNumbers = showQuestionNumbers;
		this.showQuestionLabels = showQuestionLabels;

		ExamStructurePerspective.addListener(CELL_RENDERER);
	}

	@Override
	protected String getConfigName() {
		return "de.talvano.zensus.gui.views.TableModelKlausResult";
	}

	@Override
	public Course getParticipant(int rowIndex) {
		return getRow(rowIndex);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	protected Course getRow(int rowIndex) {
		return rows.get(rowIndex);
	}

	@Override
	void setRows(Collection<Course> list) {
		rows.clear();
		rows.addAll(list);
		// Sorting on every replacement puts invalid ids first, then scan errors, then the default
		// participant order.
		Collections.sort(rows, RESULT_ORDER);
		fireTableDataChanged();
	}

	@Override
	public void rebuildColumns() {
		// getColumns only builds its array while columns is null, so clearing it makes the next
		// call rebuild from the current questions and features.
		columns = null; // forces the columns to be recreated
		applyConfiguration();
		// Fired after the filtered array is in place, so the view reads the rebuilt columns.
		fireTableStructureChanged();
	}

	@Override
	public void applyConfiguration() {
		// Saved settings are resolved against the current column set; only their names are used
		// from here on.
		ArrayList<ColumnSetting> savedSettings = config.resolveColumns(getColumns(), getSavedConfig());
		ArrayList<String> savedOrder = new ArrayList<>();

		for (ColumnSetting setting : savedSettings) {
			savedOrder.add(setting.getName());
		}

		// The first purely numeric name marks where the question-number columns sat. For example,
		// saved names [Status, Alias, 1, 2, Points] give pos 2.
		int pos = -1;

		for (int i = 0; i < savedOrder.size(); i++) {
			try {
				Integer.parseInt(savedOrder.get(i));
				pos = i;
				break;
			} catch (NumberFormatException e) {
				// NOP
			}
		}

		// With no numeric name, the remembered position from config is used, or 0 when none is
		// stored. A found position is stored for later runs.
		if (pos < 0) {
			final Integer stored = Config.getInteger("klausresult.qindex"); //$NON-NLS-1$
			pos = (stored != null)
					? stored.intValue()
					: 0;
		} else {
			Config.setInteger("klausresult.qindex", pos, true); //$NON-NLS-1$
		}

		// suppress old questions by removing any numeric labels
		for (Iterator<String> it = savedOrder.iterator(); it.hasNext();) {
			try {
				// Strips a leading formatLabel(null) prefix, so both plain numbers and formatted
				// question labels reduce to an integer. All of them are removed and regenerated
				// below from the current question lists.
				String regex = "^" + ExamStructurePerspective.formatLabel((Integer) null); //$NON-NLS-1$
				String currentName = it.next();
				currentName = currentName.replaceFirst(regex, ""); //$NON-NLS-1$
				Integer.parseInt(currentName);
				it.remove();
			} catch (NumberFormatException e) {
				// OK, this element stays
			}
		}

		// Clamped because the removals can leave fewer names than the stored position. For
		// example, pos 7 with 5 remaining names becomes 5, which appends at the end.
		pos = Math.min(pos, savedOrder.size());

		if (showQuestionNumbers) {
			Vector<Frage> fragen = KlausApplication.getActiveQuestions();

			for (int i = 0; i < fragen.size(); i++) {
				// Question numbers go in as "1" to "n" from pos; pos then moves past them so the
				// labels follow directly.
				savedOrder.add(pos + i, String.valueOf(i + 1));
			}

			pos += fragen.size();
		}

		if (showQuestionLabels) {
			Vector<Frage> fragen1 = ExamStructurePerspective.activateView();

			for (int i = 0; i < fragen1.size(); i++) {
				// formatLabel(i + 1) is the same text QuestionPointsColumn returns as its header,
				// so these names match in the filter below.
				savedOrder.add(pos + i, ExamStructurePerspective.formatLabel(Integer.valueOf(i + 1)));
			}
		}

		// create filtered array
		ArrayList<TableColumn2> filteredList = new ArrayList<>();

		// Keeps the columns whose header collates equal to a name, in name order. Names without a
		// matching column are dropped.
		for (String aSavedOrder : savedOrder) {
			for (TableColumn2 registeredColumn : getColumns()) {
				if (Messages.equalsCollated(registeredColumn.getName3(), aSavedOrder)) {
					filteredList.add(registeredColumn);
				}
			}
		}

		// The filtered array replaces the cache, so getColumns returns it until the next rebuild.
		columns = new TableColumn2[filteredList.size()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = filteredList.get(i);
		}
	}

	/**
	 * Ziel: Fragenzuordnung
	 *
	 * @param row
	 *            row of the cell
	 * @param visibleColumnIndex
	 *            index of the visible column
	 * @return the question shown in the cell or null
	 */
	public Frage getFrageAt(int row, int visibleColumnIndex) {
		if (LOG.isLoggable(Level.FINE)) {
			LOG.log(Level.FINE, "Fetching frage for col:" + visibleColumnIndex + " row " + row); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Negative row or column indices yield no question.
		if (row < 0 || visibleColumnIndex < 0) {
			return null;
		}

		Course c = getRow(row);

		if (visibleColumnIndex < 0) {
			return null;
		}

		// Question-points columns map to their question for this row's group. The participant id
		// column maps to the first question only under two-sheet printing. Every other column maps
		// to null.
		if (columns[visibleColumnIndex] instanceof QuestionPointsColumn2) {
			return findFrage(c, ((QuestionPointsColumn2) columns[visibleColumnIndex]).index);
		} else if (columns[visibleColumnIndex] instanceof ParticipantIdColumn && KlausApplication.isTwoSheetPrint()) {
			return KlausApplication.getQuestionByIndex(0);
		} else {
			return null;
		}
	}

	/**
	 * Finds the question at the given position, taking the participant's group into account when the exam is grouped.
	 */
	Frage findFrage(Course c, int index) {
		// The group-specific lookup applies only to grouped exams without the online portal
		// feature; otherwise index goes straight into the active question list.
		if (KlausApplication.getExamModel().isGrouped() && !Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
			Integer gid;

			// A groupId set on the model takes precedence over the row's permutation number.
			if (groupId != null) {
				gid = groupId;
			} else {
				gid = KlausApplication.parsePermutationNumber(c);
			}

			if (gid != null && gid.intValue() >= 0) {
				List<Frage> fragen = KlausApplication.getExamModel().getQuestionsByGroup(gid);
				// Only numbered questions of the group are counted, so index 2 returns the third
				// numbered question. Running past the end yields null.
				int i = -1;

				for (Frage frage : fragen) {
					if (QuestionNumbering.isNumbered(frage)) {
						i++;

						if (i == index) {
							return frage;
						}
					}
				}

				return null;
			} else {
				// A missing or negative group falls back to the active question list, where an
				// index past its end makes get throw.
				return KlausApplication.getActiveQuestions().get(index);
			}
		} else {
			return KlausApplication.getActiveQuestions().get(index);
		}
	}

	@Override
	public TableColumn2<?>[] getColumns() {
		// Built only while the cache is null; rebuildColumns and applyConfiguration replace it.
		if (columns == null) {
			ArrayList<TableColumn2<?>> col = new ArrayList<>();

			// status
			if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
				col.add(new ResultStatusColumn(this));
			} else {
				col.add(new ScanStatusColumn(this));
				col.add(new QuestionnaireIdColumn(this));
			}

			col.add(new AliasColumn4(this));
			col.add(new ParticipantIdColumn(this));
			col.add(new LastNameColumn6(this));
			col.add(new FirstNameColumn5(this));
			if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
				// NOP
			} else {
				col.add(new PermutationColumn3(this));
			}

			// One QuestionPointsColumn2 per active question, indexed from 0.
			int questionCount = KlausApplication.getActiveQuestions().size();

			// dynamic list of questions
			for (int i = 0; i < questionCount; i++) {
				col.add(new QuestionPointsColumn2(this, i));
			}

			// questionCount is reused for the exam-structure view, whose QuestionPointsColumn
			// instances report themselves as not visible.
			questionCount = ExamStructurePerspective.activateView().size();

			if (Config.getBoolean("dynamicgrade")) { //$NON-NLS-1$
				col.add(new DynamicGradeColumn(this));
			}

			for (int i = 0; i < questionCount; i++) {
				col.add(new QuestionPointsColumn(this, i));
			}

			col.add(new PointsColumn2(this));
			col.add(new PositivePointsColumn(this));
			col.add(new NegativePointsColumn(this));
			col.add(new ZeroPointsQuestionCountColumn(this));
			col.add(new GradeColumn(this));

			if (ScoreCache.hasKoQuestion()) {
				col.add(new PassedColumn(this));
			}

			addCategoryColumns(col);

			// Online portal mode adds timing and access columns; otherwise scan and print columns
			// are added.
			if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
				col.add(new BeginTimeColumn(this));
				col.add(new CapturedTimeColumn(this));
				col.add(new TokenColumn(this));
				col.add(new BlockedColumn(this));
				col.add(new AdditionalMinutesColumn(this));
			} else {
				col.add(new ScanTimeColumn(this));
				col.add(new ScanPagesColumn(this));
				col.add(new PrintedPagesColumn(this));
				col.add(new ScanFilesColumn(this));
			}

			col.add(new RefereeColumn(this));
			addExtraFieldColumns(col);

			columns = col.toArray(new TableColumn2[col.size()]);
		}

		return columns;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
		// A data change is fired because findFrage, and cells that rely on it, depend on the
		// group.
		fireTableDataChanged();
	}

	public void setSelectedFrage(Frage selectedFrage) {
		this.selectedFrage = selectedFrage;
	}

	@Override
	protected List<Course> getItems() {
		return rows;
	}

	public void setShowQuestionNumbers(boolean value) {
		// Only an actual change triggers the rebuild of all columns.
		if (showQuestionNumbers != value) {
			showQuestionNumbers = value;
			rebuildColumns();
		}
	}

	public void setShowQuestionLabels(boolean value) {
		if (showQuestionLabels != value) {
			showQuestionLabels = value;
			rebuildColumns();
		}
	}

	/**
	 * Returns the capture time if exactly one raw record exists for the course, otherwise null.
	 */
	public static Timestamp getCapturedTime(Course course) {
		List ids = VoteRepository.findRawIdsWithoutToken(course);
		// Zero or several raw records give null; with exactly one, the time comes from the single
		// loaded vote entry.
		if (ids.size() == 1) {
			Map.Entry firstEntry = (Map.Entry) VoteRepository.loadVoteMap(ids).entrySet().iterator().next();
			return ((SurveyParticipation) firstEntry.getValue()).getTimeRep();
		} else {
			return null;
		}
	}

	protected void addExtraFieldColumns(ArrayList<TableColumn2<?>> col) {
		// No extra field columns in online mode or with two-sheet printing.
		if (KlausApplication.isOnlineMode() || KlausApplication.isTwoSheetPrint()) {
			// NOP
		} else {
			// Free attributes 1 to 10 are probed; only those with a non-empty configured header
			// become columns.
			for (int i = 1; i <= 10; i++) {
				ExtraFieldColumn2 c = new ExtraFieldColumn2(this, i);
				if (!Stuff.isEmpty(c.getName3())) {
					col.add(c);
				}
			}
		}
	}

	protected void addCategoryColumns(ArrayList<TableColumn2<?>> col) {
		List<QuestionBlock3> cats = ExamStructurePerspective.deactivateView();
		// Score columns appear only when deactivateView returns more than one entry, and only for
		// entries with a non-empty header.
		if (cats.size() > 1) {
			for (QuestionBlock3 c : cats) {
				QuestionScoreColumn column = new QuestionScoreColumn(this, c);
				if (!Stuff.isEmpty(column.getName3())) {
					col.add(column);
				}
			}
		}
	}

	/**
	 * Checks whether the participant id is missing or ambiguous when two-sheet printing is active.
	 */
	public static boolean isParticipantIdInvalid(Course c) {
		if (!KlausApplication.isTwoSheetPrint()) {
			return false;
		}

		String pid = c.getKvvId();

		if (Stuff.isEmpty(pid)) {
			return true;
		}

		// A DuplicateKeyException means the id matches several courses. Any other outcome,
		// including no match, counts as valid.
		try {
			Course.findByNr(pid);
			return false;
		} catch (DuplicateKeyException e) {
			return true;
		}
	}

	/**
	 * Returns the scan status text, or "OK"/"ERROR" when used for sorting.
	 */
	public static String getScanStatus(Course p, boolean forSorting) {
		if (KlausApplication.hasPdfFormFirstParticipant()) {
			return getOnlineScanStatus(p, forSorting);
		}

		int printCount = 0;

		// Online mode counts a print-ready exam as one printed copy; otherwise the number of
		// results in the default language is used.
		if (KlausApplication.isOnlineMode()) {
			FragenkatalogQuestionCatalog model = KlausApplication.getExamModel();

			if (model.isPrintReady()) {
				printCount = 1;
			}
		} else {
			printCount = p.getResultCount(Language.getDefaultLanguage());
		}

		// Unprinted rows, and below them unscanned rows, sort as OK.
		if (printCount == 0) {
			if (forSorting) {
				return "OK"; //$NON-NLS-1$
			} else {
				return Messages.getString("tmodelklausresult.scanstatus.not.printed"); //$NON-NLS-1$
			}
		}

		int index = p.getRawDataMap().size();

		if (index == 0) {
			if (forSorting) {
				return "OK"; //$NON-NLS-1$
			} else {
				return Messages.getString("tmodelklausresult.scanstatus.not.scanned"); //$NON-NLS-1$
			}
		}

		// Fewer scans than prints is the only ERROR case; for example, 2 printed and 1 scanned
		// gives ERROR, while 2 and 2 gives OK.
		if (index < printCount) {
			if (forSorting) {
				return "ERROR"; //$NON-NLS-1$
			} else {
				return Messages.getString("tmodelklausresult.scanstatus.printed.ne.scanned", printCount, //$NON-NLS-1$
						index);
			}
		} else {
			if (forSorting) {
				return "OK"; //$NON-NLS-1$
			} else {
				return Messages.getString("tmodelklausresult.scanstatus.ok"); //$NON-NLS-1$
			}
		}
	}

	private static String getOnlineScanStatus(Course p, boolean forSorting) {
		// Status "Eingelesen" bzw. "Nicht eingelesen"
		FragenkatalogQuestionCatalog model = KlausApplication.getExamModel();
		// Used when the first participant has a PDF form; the text returned does not depend on
		// forSorting.
		if (!model.isPrintReady()) {
			return Messages.getString("tmodelklausresult.scanstatus.not.printed"); //$NON-NLS-1$
		}

		int index = p.getRawDataMap().size();

		if (index > 0) {
			return "Eingelesen";
		} else {
			return "Nicht Eingelesen";
		}
	}

	@Override
	public Object getRowObject(int row) {
		return getParticipant(row);
	}
}
